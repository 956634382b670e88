/*
 * Each case builds a key from a private seed, derives the public key with generatePublic, and
 * compares it and the output of signing, verifying or extractKey with fixed hex vectors. Random
 * keys are then checked against the JDK's EdDSA and XDH providers. Type codes are used as the
 * tests pair them: 3 with the Ed25519 vectors, 4 with the Ed448 ones, and 5 and 6 with X25519 and
 * X448.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.EdECPrivateKeySpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.XECPrivateKeySpec;
import java.security.spec.XECPublicKeySpec;
import java.util.HexFormat;
import javax.crypto.KeyAgreement;
import org.junit.jupiter.api.Test;

// Ed25519 / Ed448 (RFC 8032) and X25519 / X448 (RFC 7748) through Signer and KeyPair
public class EdwardsTest
{
    static byte[] hex(String s)
    {
        return HexFormat.of().parseHex(s);
    }

    /**
     * The public key is derived from type and seed before context and prehashed are set; an empty
     * context string parses to a zero-length array.
     */
    static Signer signer(int type, byte[] seed, String context, boolean prehashed)
    {
        Signer s = new Signer();
        s.keyState.keyType = type;
        s.keyState.privateKey = seed;
        s.keyState.generatePublic();
        s.context = hex(context);
        s.prehashed = prehashed;
        return s;
    }

    // The known public key and signature; verified, then refused with one bit of S flipped
    static void signVerify(Signer s, String pub, byte[] message, String signature) throws Exception
    {
        assertArrayEquals(hex(pub), s.keyState.publicKey);
        // EdDSA signing is deterministic, so seed and message must reproduce the expected
        // signature byte for byte.
        byte[] sig = s.signMessage(message);
        assertArrayEquals(hex(signature), sig);
        assertTrue(s.verifyMessage(message, sig));
        // length - 20 falls in S, the second half: byte 44 of 64 for Ed25519 and byte 94 of 114
        // for Ed448.
        sig[sig.length - 20] ^= 1;
        assertFalse(s.verifyMessage(message, sig));
    }

    @Test
    void ed25519PlainContextPrehashed() throws Exception
    {
        // The provider is swapped only for this test and restored in finally, so later tests see
        // the one they started with.
        CryptoProvider saved = CryptoProvider.instance;
        // Signer asks the registry for its hash under a hidden name: answer SHA-512
        CryptoProvider.setInstance(new AlgorithmProvider()
        {
            @Override
            public CipherBase getKeyFactory(String name)
            {
                // Every name is answered with a new Blake2bDigest, which DigestTest checks against
                // the JDK's SHA-512.
                return new Blake2bDigest();
            }
        });
        try
        {
            // Empty message, empty context, not prehashed.
            signVerify(signer(3, hex("9d61b19deffd5a60ba844af492ec2cc44449c5697b326919703bac031cae7f60"), "", false),
                "d75a980182b10ab7d54bfed3c964073a0ee172f3daa62325af021a68f707511a", new byte[0],
                "e5564300c360ac729086e2cc806e828a84877f1eb8e5d974d873e065224901555fb8821590a33bacc61e39701cf9b46bd25bf5f0595bbe24655141438e7a100b");
            // A three-byte context over a 16-byte message.
            signVerify(signer(3, hex("0305334e381af78f141cb666f6199f57bc3495335a256a95bd2a55bf546663f6"), "666f6f", false),
                "dfc9425e4f968f7f0c29f0259cf5f9aed6851c2bb4ad8bfb860cfee0ab248292", hex("f726936d19c800494e3fdaff20b276a8"),
                "55a4cc2f70a54e04288c5f4cd1e45a7bb520b36292911876cada7323198dd87a8b36950b95130022907a7fb7c4e9b2d5f6cca685a587b4b21f4b888e4e7edb0d");
            // Prehashed: Signer is given the JDK's SHA-512 of hex 616263 as the message, not the
            // bytes themselves.
            signVerify(signer(3, hex("833fe62409237b9d62ec77587520911e9a759cec1d19755b7da901b96dca3d42"), "", true),
                "ec172b93ad5e563bf4932c70e1245034c35467ef2efd4d64ebf819683467e2bf", MessageDigest.getInstance("SHA-512").digest(hex("616263")),
                "98a70222f0b8121aa9d30f813d683f809e462b469c7ff87639499bb94e6dae4131f85042463c2a355a2003d062adf5aaa10b8c61e636062aaad11c2a26083406");
        }
        finally
        {
            CryptoProvider.instance = saved;
        }
    }

    @Test
    void ed448ContextPrehashedAndJdk() throws Exception
    {
        // Ed448 keys are 57 bytes; this case signs a one-byte message under a three-byte context.
        signVerify(signer(4, hex("c4eab05d357007c632f3dbb48489924d552b08fe0c353a0d4a1f00acda2c463afbea67c5e8d2877c5e3bc397a659949ef8021e954e0a12274e"), "666f6f", false),
            "43ba28f430cdff456ae531545f7ecd0ac834a55d9358c0372bfa0c6c6798c0866aea01eb00742802b8438ea4cb82169c235160627b4c3a9480", hex("03"),
            "d4f8f6131770dd46f40867d6fd5d5055de43541f8c5e35abbcd001b32a89f7d2151f7647f11d8ca2ae279fb842d607217fce6e042f6815ea000c85741de5c8da1144a6a1aba7f96de42505d7a7298524fda538fccbbb754f578c1cad10d54d0d5428407e85dcbc98a49155c13764e66c3c00");

        DefaultSettings2 shake256 = new DefaultSettings2();
        // Ed448 prehashing uses 64 bytes of SHAKE256, so outputBits is set to 512 before hashing
        // hex 616263.
        shake256.outputBits = 512;
        signVerify(signer(4, hex("833fe62409237b9d62ec77587520911e9a759cec1d19755b7da901b96dca3d42ef7822e0d5104127dc05d6dbefde69e3ab2cec7c867c6e2c49"), "", true),
            "259b71c19f83ef77a7abd26524cbdb3161b590a48f7d17de3ee0ba9c52beb743c09428a131d6b1b57303d90d8132c276d5ed3d5d01c0f53880", shake256.finishAll(hex("616263")),
            "822f6901f7480f3d5f562c592994d9693602875614483256505600bbc281ae381f54d6bce2ea911574932f52a4e6cadd78769375ec3ffd1b801a0d9b3f4030cd433964b6457ea39476511214f97469b57dd32dbc560a9a94d00bff07620464a3ad203df7dc7ce360c3cd3696d9d9fab90f00");

        // A random 57-byte seed takes the check past the fixed vectors.
        byte[] seed = new byte[57];
        new SecureRandom().nextBytes(seed);
        byte[] message = "message".getBytes();
        Signature jdk = Signature.getInstance("Ed448");
        // The JDK signs with the same seed; being deterministic, Signer must produce the same
        // bytes and accept the JDK's signature.
        jdk.initSign(KeyFactory.getInstance("Ed448").generatePrivate(new EdECPrivateKeySpec(NamedParameterSpec.ED448, seed)));
        jdk.update(message);
        byte[] expected = jdk.sign();
        Signer s = signer(4, seed, "", false);
        assertArrayEquals(expected, s.signMessage(message));
        assertTrue(s.verifyMessage(message, expected));
    }

    // RFC 7748 6.1 / 6.2: own public key and shared secret; the JDK agrees on both sides with a random key
    static void agree(int type, String name, String priv, String pub, String peerPriv, String peerPub, String shared) throws Exception
    {
        // own derives its public key from the vector's private key; peer carries only a public
        // key, which extractKey combines with own's private key.
        KeyPair own = new KeyPair();
        own.keyType = type;
        own.privateKey = hex(priv);
        own.generatePublic();
        assertArrayEquals(hex(pub), own.publicKey);
        KeyPair peer = new KeyPair();
        peer.keyType = type;
        peer.publicKey = hex(peerPub);
        assertArrayEquals(hex(shared), Signer.extractKey(own.privateKey, peer, false));

        // The private key is overwritten in place with random bytes, then its public key is
        // cleared and derived again from the new private key.
        new SecureRandom().nextBytes(own.privateKey);
        own.publicKey = null;
        own.generatePublic();
        // Own random private key with the vector peer's public key must give what the JDK
        // computes.
        assertArrayEquals(jdkAgree(name, own.privateKey, peer.publicKey), Signer.extractKey(own.privateKey, peer, false));
        // The other direction: the vector peer's private key with own newly derived public key
        // must give the same secret, which also checks that derived public key.
        assertArrayEquals(jdkAgree(name, hex(peerPriv), own.publicKey), Signer.extractKey(own.privateKey, peer, false));
    }

    /**
     * XECPublicKeySpec takes u as a BigInteger, while the keys here are little-endian bytes, so
     * they are reversed before BigInteger(1, u) reads them big-endian: 32 bytes 09 00 … 00 become
     * u = 9. The private key goes in as bytes, unreversed.
     */
    static byte[] jdkAgree(String name, byte[] priv, byte[] pub) throws Exception
    {
        NamedParameterSpec spec = new NamedParameterSpec(name);
        KeyFactory factory = KeyFactory.getInstance(name);
        byte[] u = new byte[pub.length];
        for (int i = 0; i < u.length; ++i) u[i] = pub[pub.length - 1 - i];
        KeyAgreement agreement = KeyAgreement.getInstance(name);
        agreement.init(factory.generatePrivate(new XECPrivateKeySpec(spec, priv)));
        agreement.doPhase(factory.generatePublic(new XECPublicKeySpec(spec, new BigInteger(1, u))), true);
        return agreement.generateSecret();
    }

    @Test
    void x25519AndX448() throws Exception
    {
        // Arguments: own private key, own public key, peer private key, peer public key, shared
        // secret.
        agree(5, "X25519", "77076d0a7318a57d3c16c17251b26645df4c2f87ebc0992ab177fba51db92c2a",
            "8520f0098930a754748b7ddcb43ef75a0dbf3a0d26381af4eba4a98eaa9b4e6a",
            "5dab087e624a8a4b79e17f8b83800ee66f3bb1292618b6fd1c2f8b27ff88e0eb",
            "de9edb7d7b7dc1b4d35b61c2ece435373f8343c85b78674dadfc7e146f882b4f",
            "4a5d9d5ba4ce2de1728e3bf480350f25e07e21c947d19e3376f09b3c1e161742");
        // X448 keys and the shared secret are 56 bytes each.
        agree(6, "X448", "9a8f4925d1519f5775cf46b04b5800d4ee9ee8bae8bc5565d498c28dd9c9baf574a9419744897391006382a6f127ab1d9ac2d8c0a598726b",
            "9b08f7cc31b7e3e67d22d5aea121074a273bd2b83de09c63faa73d2c22c5d9bbc836647241d953d40c5b12da88120d53177f80e532c41fa0",
            "1c306a7ac2a0e2e0990b294470cba339e6453772b075811d8fad0d1d6927c120bb5ee8972b0d3e21374c9c921b09d1b0366f10b65173992d",
            "3eb7a829b0cd20f5bcfc0b599b6feccf6da4627107bdb0d4f345b43027d8b972fc3e34fb4232a13ca706dcb57aec3dae07bdc1c67bf33609",
            "07fff4181ac6cc95ec1c16a94a0f74d12da232ce40a77552281d282bb60c0b56fd2464c335543936521c24403085d59a449a5037514a879d");
    }
}
