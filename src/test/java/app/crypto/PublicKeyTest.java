/*
 * Cross-checks the program's RSA, DSA, ECDSA, ECDH and DH code against the JDK's providers. Each
 * test makes a key with a JDK KeyPairGenerator and copies its parts into the program's key holders
 * (CurveParams, ByteParams, KeyPair) as unsigned big-endian bytes. One side of each operation then
 * runs in the program and the other in the JDK, and a flipped byte must be refused. The static
 * CryptoProvider instance is state shared by every test: install and installSha256 replace it, and
 * restore puts back the instance captured in the field after every test.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.*;
import java.security.interfaces.*;
import java.security.spec.*;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * RSA, DSA, ECDSA, ECDH, DH and key import/export, cross-checked with the JDK. The registry names
 * the engines and the random source by hidden strings; where a path needs them the test installs
 * a provider that hands out the engine (CryptoProvider.setInstance).
 */
public class PublicKeyTest {
    static final String[] CURVES = { "secp256r1", "secp384r1", "secp521r1" };
    static final String[] HASHES = { "SHA-256", "SHA-384", "SHA-512" };
    /**
     * Captured when the test object is built; with JUnit's default of a new instance per test
     * method, this is the provider current as that test starts.
     */
    final CryptoProvider saved = CryptoProvider.instance;

    @AfterEach
    void restore() {
        // Runs after each test, failing ones included, so a provider set by install or
        // installSha256 never reaches the next test.
        CryptoProvider.setInstance(saved);
    }

    static void install(final TableSpec engine) {
        // Only getSigner and getRandomSource are overridden, so every other lookup keeps
        // AlgorithmProvider's behaviour. Every signer name yields the one engine passed in, so
        // state set on it later (adoptKey on a Signer) is what the code under test sees.
        CryptoProvider.setInstance(new AlgorithmProvider() {
            public TableSpec getSigner(String name) {
                return engine;
            }

            public RandomSource getRandomSource(String name) {
                return new RandomSource();
            }
        });
    }

    // a registry that hands out SHA-256 for every digest name
    static void installSha256() {
        CryptoProvider.setInstance(new AlgorithmProvider() {
            @Override
            public CipherBase getKeyFactory(String name) {
                // A new digest object per lookup, so no hashing state carries from one call to the
                // next.
                return new Sha256Digest();
            }
        });
    }

    static byte[] hash(String alg, byte[] data) throws Exception {
        // The JDK digest serves as the reference input to the program's signers.
        return MessageDigest.getInstance(alg).digest(data);
    }

    static byte[] unsigned(BigInteger v) {
        // Goes through ByteArrays.toUnsignedBytes, not BigInteger.toByteArray, whose
        // two's-complement output gains a leading zero byte whenever the value's top bit is set,
        // as a 1024-bit modulus always has.
        return ByteArrays.toUnsignedBytes(v);
    }

    static CurveParams rsaKey(RSAPrivateCrtKey k, boolean priv) {
        // With priv false only n and e are filled; the tests hand this public form to the
        // encrypting and verifying calls and the full CRT form to the decrypting and signing
        // calls.
        CurveParams p = new CurveParams();
        p.modulus = unsigned(k.getModulus());
        p.publicExponent = unsigned(k.getPublicExponent());
        if (priv) {
            p.privateExponent = unsigned(k.getPrivateExponent());
            p.prime1 = unsigned(k.getPrimeP());
            p.prime2 = unsigned(k.getPrimeQ());
            p.exponent1 = unsigned(k.getPrimeExponentP());
            p.exponent2 = unsigned(k.getPrimeExponentQ());
            p.crtCoefficient = unsigned(k.getCrtCoefficient());
        }
        return p;
    }

    static java.security.KeyPair jdkPair(String alg, AlgorithmParameterSpec spec, int bits) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
        // A non-null spec wins, so the EC callers' bits of 0 is never used.
        if (spec != null) {
            g.initialize(spec);
        } else {
            g.initialize(bits);
        }
        return g.generateKeyPair();
    }

    static KeyPair ecKey(int type, java.security.KeyPair jk) {
        KeyPair k = new KeyPair();
        // Every coordinate and the scalar are fitted to the curve's field size n: toByteArray can
        // give one byte more (a sign byte) or fewer (leading zeros) than n.
        int n = KeyPair.sizeOf(type);
        ECPoint w = ((ECPublicKey) jk.getPublic()).getW();
        k.keyType = type;
        // curveKeyB holds affine x, curveKeyC affine y and curveKeyA the private scalar s;
        // jdkEcPublic reads them back in the same roles.
        k.curveKeyB = KeyPair.fitToLength(w.getAffineX().toByteArray(), n);
        k.curveKeyC = KeyPair.fitToLength(w.getAffineY().toByteArray(), n);
        k.curveKeyA = KeyPair.fitToLength(((ECPrivateKey) jk.getPrivate()).getS().toByteArray(), n);
        return k;
    }

    static PublicKey jdkEcPublic(KeyPair k) throws Exception {
        // BigInteger(1, ...) reads the bytes as unsigned, so a coordinate with its top bit set
        // stays positive.
        ECPoint w = new ECPoint(new BigInteger(1, k.curveKeyB), new BigInteger(1, k.curveKeyC));
        // The curve comes from the program's table by keyType, which ties types 0, 1, 2 to the
        // order of CURVES.
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, EcCurveParams.getCurveSpec(k.keyType)));
    }

    @Test
    void rsaEncryptDecryptPkcs1AndOaep() throws Exception {
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) jdkPair("RSA", null, 1024).getPrivate();
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
        byte[] msg = "attack at dawn".getBytes();
        String[] modes = { "RSA/ECB/PKCS1Padding", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" };
        // Pass 0 is PKCS#1 v1.5 and pass 1 OAEP with SHA-1; the boolean argument picks OAEP.
        // RsaCodec.signDefault with the public key acts as the encryption the JDK decrypts, and
        // RsaCodec.sign with the private key as the decryption of the JDK's ciphertext.
        for (int i = 0; i < 2; i++) {
            Cipher jdk = Cipher.getInstance(modes[i]);
            jdk.init(Cipher.DECRYPT_MODE, k);
            assertArrayEquals(msg, jdk.doFinal(RsaCodec.signDefault(rsaKey(k, false), msg, i == 1, null, null, null)));
            jdk.init(Cipher.ENCRYPT_MODE, pub);
            byte[] ct = jdk.doFinal(msg);
            assertArrayEquals(msg, RsaCodec.sign(rsaKey(k, true), ct, i == 1, null, null, null));
        }
        // a label without a hash key is hashed with SHA-1, the default OAEP hash
        byte[] label = "label".getBytes();
        Cipher labelled = Cipher.getInstance("RSA/ECB/OAEPPadding");
        // The explicit parameters match the program's defaults (SHA-1 and MGF1-SHA-1), so only the
        // label differs from the OAEP pass above.
        labelled.init(Cipher.DECRYPT_MODE, k, new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, new PSource.PSpecified(label)));
        assertArrayEquals(msg, labelled.doFinal(RsaCodec.signDefault(rsaKey(k, false), msg, true, label, null, null)));
        labelled.init(Cipher.ENCRYPT_MODE, pub, new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, new PSource.PSpecified(label)));
        assertArrayEquals(msg, RsaCodec.sign(rsaKey(k, true), labelled.doFinal(msg), true, label, null, null));
        byte[] ct = RsaCodec.signDefault(rsaKey(k, false), msg, true, null, null, null);
        // One flipped bit in the ciphertext must fail OAEP decoding with CryptoException rather
        // than return altered bytes.
        ct[5] ^= 1;
        assertThrows(CryptoException.class, () -> RsaCodec.sign(rsaKey(k, true), ct, true, null, null, null));
    }

    @Test
    void rsaSignVerifyPkcs1AndPss() throws Exception {
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) jdkPair("RSA", null, 1024).getPrivate();
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
        byte[] msg = "pay 100".getBytes();
        byte[] h = hash("SHA-256", msg);
        Signature jdk = Signature.getInstance("SHA256withRSA");
        jdk.initSign(k);
        jdk.update(msg);
        // PKCS#1 v1.5 signing is deterministic, so the program's bytes must equal the JDK's
        // exactly.
        byte[] expected = jdk.sign();
        RsaCipher rsa = new RsaCipher();
        rsa.setKeyParameters(rsaKey(k, true));
        assertArrayEquals(expected, rsa.padSignature(h, RsaCipher.SHA256_ALT_PREFIX));
        // DigestInfo is the prefix followed by the hash; the copies assume a 19-byte prefix, the
        // DER header for SHA-256, giving 19 + 32 = 51 bytes.
        byte[] digestInfo = new byte[RsaCipher.SHA256_ALT_PREFIX.length + h.length];
        System.arraycopy(RsaCipher.SHA256_ALT_PREFIX, 0, digestInfo, 0, 19);
        System.arraycopy(h, 0, digestInfo, 19, h.length);
        assertArrayEquals(expected, RsaCodec.encryptDefault(rsaKey(k, true), digestInfo, null));
        assertTrue(RsaCodec.verify(rsaKey(k, false), expected, digestInfo, null));
        // Byte 30 lies in the hash part (bytes 19 to 50), so the digest no longer matches and
        // verify must say false.
        digestInfo[30] ^= 1;
        assertFalse(RsaCodec.verify(rsaKey(k, false), expected, digestInfo, null));

        // PSS over SHA-256 with MGF1-SHA-1 (the MGF hash name is looked up by name; SHA-1 stays)
        byte[] pss = rsa.oaepEncode(h, new Sha256Digest(), "SHA-1", 32, new SecureRandomSource());
        Signature v = Signature.getInstance("RSASSA-PSS");
        v.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, 32, 1));
        v.initVerify(pub);
        v.update(msg);
        assertTrue(v.verify(pss));
        assertTrue(rsa.verifyOaep(h, new Sha256Digest(), "SHA-1", pss, 32));
        // A flipped bit in the encoded signature must make the program's own check fail too.
        pss[7] ^= 1;
        assertFalse(rsa.verifyOaep(h, new Sha256Digest(), "SHA-1", pss, 32));
    }

    @Test
    void dsaSignVerify() throws Exception {
        // A 1024-bit DSA key, whose q the JDK makes 160 bits, so a SHA-1 hash is exactly as long
        // as q.
        java.security.KeyPair jk = jdkPair("DSA", null, 1024);
        DSAPrivateKey x = (DSAPrivateKey) jk.getPrivate();
        ByteParams key = new ByteParams();
        key.modulus = unsigned(x.getParams().getP());
        key.order = unsigned(x.getParams().getQ());
        key.generator = unsigned(x.getParams().getG());
        key.publicValue = unsigned(((DSAPublicKey) jk.getPublic()).getY());
        key.privateValue = unsigned(x.getX());
        byte[] msg = "dsa message".getBytes();
        // Installed before signing so RsaCodec.encryptDefault, given a ByteParams key, finds a DSA
        // engine in the registry.
        install(new DsaVerifier());
        byte[] sig = RsaCodec.encryptDefault(key, hash("SHA-1", msg), "");
        // The P1363 format is raw r followed by s, each as long as q, the layout the program
        // writes and reads here.
        Signature jdk = Signature.getInstance("SHA1withDSAinP1363Format");
        jdk.initVerify(jk.getPublic());
        jdk.update(msg);
        assertTrue(jdk.verify(sig));
        jdk.initSign(x);
        jdk.update(msg);
        byte[] theirs = jdk.sign();
        DsaVerifier verifier = new DsaVerifier();
        verifier.setSignature(key);
        assertTrue(verifier.verify(hash("SHA-1", msg), "", theirs));
        // Byte 3 is inside r, so the flipped signature must be refused.
        theirs[3] ^= 1;
        assertFalse(verifier.verify(hash("SHA-1", msg), "", theirs));
        // a hash shorter than q: the raw signature splits at the length of q
        byte[] shortHash = Arrays.copyOf(hash("SHA-1", msg), 16);
        assertTrue(verifier.verify(shortHash, "", RsaCodec.encryptDefault(key, shortHash, "")));
        // a hash longer than q: its leftmost bits count (FIPS 186-4 4.6)
        jdk = Signature.getInstance("SHA256withDSAinP1363Format");
        jdk.initSign(x);
        jdk.update(msg);
        // SHA-256 gives 32 bytes against q's 20, so both sides keep only the hash's leftmost bits.
        assertTrue(verifier.verify(hash("SHA-256", msg), "", jdk.sign()));
        jdk.initVerify(jk.getPublic());
        jdk.update(msg);
        assertTrue(jdk.verify(RsaCodec.encryptDefault(key, hash("SHA-256", msg), "")));
    }

    @Test
    void ecdsaSignVerifyP256P384P521() throws Exception {
        // Types 0 to 2 pair P-256, P-384 and P-521 with SHA-256, SHA-384 and SHA-512 by index.
        for (int type = 0; type < 3; type++) {
            KeyPair key = ecKey(type, jdkPair("EC", new ECGenParameterSpec(CURVES[type]), 0));
            String alg = HASHES[type].replace("-", "") + "withECDSA";
            byte[] msg = ("curve " + type).getBytes();
            byte[] h = hash(HASHES[type], msg);
            Signer signer = new Signer();
            // Installed before adoptKey, so the engine the registry hands out is the one that
            // holds the key.
            install(signer);
            signer.adoptKey(key);
            Signature jdk = Signature.getInstance(alg + "inP1363Format");
            jdk.initVerify(jdkEcPublic(key));
            jdk.update(msg);
            // The default mode gives raw r and s, checked against the JDK's P1363 verifier.
            assertTrue(jdk.verify(signer.transform(h)));
            // Mode 1 switches the output to a DER SEQUENCE, which the plain JDK algorithm name
            // expects and RsaCodec.verify also accepts.
            signer.mode = 1;
            jdk = Signature.getInstance(alg);
            jdk.initVerify(jdkEcPublic(key));
            jdk.update(msg);
            byte[] der = signer.transform(h);
            assertTrue(jdk.verify(der));
            assertTrue(RsaCodec.verify(key, der, h, null));
            // The next-to-last byte lies in the INTEGER s, so the check must fail.
            der[der.length - 2] ^= 1;
            assertFalse(signer.checkSignature(h, der));
        }
        // compat mode reduces a digest longer than the order alike when signing and verifying
        Signer compat = new Signer();
        install(compat);
        // Only the program's own sign and verify are compared here: a 64-byte SHA-512 digest
        // against P-256's 32-byte order.
        compat.adoptKey(ecKey(0, jdkPair("EC", new ECGenParameterSpec(CURVES[0]), 0)));
        compat.compatMode = true;
        compat.mode = 1;
        byte[] h512 = hash("SHA-512", "long digest".getBytes());
        assertTrue(compat.checkSignature(h512, compat.transform(h512)));
    }

    @Test
    void ecdhNamedGroupsAndKeyGeneration() throws Exception {
        // The TLS named-group numbers for secp256r1, secp384r1 and secp521r1, in the order of
        // CURVES.
        int[] groups = { 23, 24, 25 };
        for (int type = 0; type < 3; type++) {
            java.security.KeyPair peer = jdkPair("EC", new ECGenParameterSpec(CURVES[type]), 0);
            KeyPairHolder holder = new KeyPairHolder();
            install(new Signer());
            holder.setCurve(groups[type], false);
            holder.generateKeyPair(0);
            byte[] spki = peer.getPublic().getEncoded();
            // The JDK's SubjectPublicKeyInfo ends with the uncompressed point, 1 + 2n bytes (0x04,
            // X, Y); for P-256, n is 32, so the last 65 bytes.
            holder.setPeerValueBytes(Arrays.copyOfRange(spki, spki.length - 1 - 2 * KeyPair.sizeOf(type), spki.length));
            KeyPair mine = new KeyPair();
            mine.keyType = type;
            mine.decodeBytes(holder.getPublicValue());
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");
            ka.init(peer.getPrivate());
            ka.doPhase(jdkEcPublic(mine), true);
            // Both sides must derive the same ECDH secret, the x-coordinate of the shared point.
            assertArrayEquals(ka.generateSecret(), holder.getSharedSecret());
        }
    }

    @Test
    void ecdhKdfs() throws Exception {
        KeyPair a = ecKey(0, jdkPair("EC", new ECGenParameterSpec("secp256r1"), 0));
        KeyPair b = ecKey(0, jdkPair("EC", new ECGenParameterSpec("secp256r1"), 0));
        byte[] z = Signer.extractKey(a.curveKeyA, b, false);
        // The raw shared secret Z must be the same whichever side's private scalar and peer point
        // are used.
        assertArrayEquals(z, Signer.extractKey(b.curveKeyA, a, false));
        // SP 800-56A concatenation KDF: Hash(counter 1 || Z || OtherInfo)
        byte[] info = "party info".getBytes();
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // The counter is a 4-byte big-endian 1, the first and only block since 32 bytes fit one
        // SHA-256 output.
        md.update(new byte[] { 0, 0, 0, 1 });
        md.update(z);
        assertArrayEquals(md.digest(info), Signer.generateMask(z, new Sha256Digest(), 32, info));
        // TLS PRF master secret, both sides alike
        Signer sa = new Signer();
        Signer sb = new Signer();
        sa.adoptKey(a);
        sb.adoptKey(b);
        byte[] seed = new byte[64];
        byte[] label = "master secret".getBytes();
        // The KDF code 12 with label and seed yields a 48-byte master secret, the same from either
        // side, and any seed change must alter it.
        byte[] master = sa.authenticate(b, 12, label, seed, null);
        assertEquals(48, master.length);
        assertArrayEquals(master, sb.authenticate(a, 12, label, seed, null));
        seed[0] = 1;
        assertFalse(Arrays.equals(master, sb.authenticate(a, 12, label, seed, null)));
        // a plain digest of the shared secret, with no prefix or appended info
        CryptoProvider saved = CryptoProvider.instance;
        installSha256();
        try {
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(z), sa.authenticate(b, 0, null, null, null));
        } finally {
            CryptoProvider.instance = saved;
        }
    }

    @Test
    void dhAgreementWithJdk() throws Exception {
        java.security.KeyPair peer = jdkPair("DH", null, 2048);
        DHParameterSpec group = ((javax.crypto.interfaces.DHPublicKey) peer.getPublic()).getParams();
        DhKeyAgreement dh = DhKeyAgreement.createDefaultA();
        dh.prime = group.getP();
        dh.generator = group.getG();
        dh.keySize = 2048;
        dh.generateKeys();
        dh.setPeerValueBytes(unsigned(((javax.crypto.interfaces.DHPublicKey) peer.getPublic()).getY()));
        KeyAgreement ka = KeyAgreement.getInstance("DH");
        ka.init(peer.getPrivate());
        BigInteger y = new BigInteger(1, dh.getPublicValue());
        ka.doPhase(KeyFactory.getInstance("DH").generatePublic(new javax.crypto.spec.DHPublicKeySpec(y, group.getP(), group.getG())), true);
        // The JDK's DH secret is as long as p, so the program's padded form must keep its leading
        // zero bytes to match.
        assertArrayEquals(ka.generateSecret(), dh.getSharedSecretPadded());
        DhKeyAgreement bad = DhKeyAgreement.createDefaultB();
        bad.prime = group.getP();
        bad.generator = group.getG();
        bad.generateKeyPair(256);
        // A peer value of 1 would make the shared secret 1, and the program must refuse it with
        // IllegalArgumentException.
        bad.setPeerValueBytes(new byte[] { 1 });
        assertThrows(IllegalArgumentException.class, () -> bad.getSharedSecret());
    }

    @Test
    void keyImportExportAndJceClasses() throws Exception {
        java.security.KeyPair jk = jdkPair("EC", new ECGenParameterSpec("secp384r1"), 0);
        KeyPair key = ecKey(1, jk);
        // CNG blob: "ECS4", length 48, X, Y, d
        Signer signer = new Signer();
        signer.adoptKey(key);
        byte[] blob = signer.exportPublicKey(false, true);
        // The header is the magic then 48 as a little-endian 32-bit length; with X, Y and d the
        // blob is 8 + 3 * 48 bytes.
        assertArrayEquals(new byte[] { 'E', 'C', 'S', '4', 48, 0, 0, 0 }, Arrays.copyOf(blob, 8));
        Signer copy = new Signer();
        copy.importKey(blob);
        assertEquals(1, copy.keyState.keyType);
        assertArrayEquals(key.curveKeyA, copy.keyState.curveKeyA);
        byte[] pub = copy.exportPublicKey(false, false);
        assertEquals('3', pub[3]);
        // The public export differs only in its magic byte: length, X and Y (bytes 4 to 103) equal
        // the private blob's.
        assertArrayEquals(Arrays.copyOfRange(blob, 4, 8 + 96), Arrays.copyOfRange(pub, 4, pub.length));
        // uncompressed point: the tail of the JDK's SubjectPublicKeyInfo
        byte[] spki = jk.getPublic().getEncoded();
        byte[] point = key.encodePublic(false);
        // 97 bytes is 1 + 2 * 48, the uncompressed P-384 point.
        assertArrayEquals(Arrays.copyOfRange(spki, spki.length - 97, spki.length), point);
        KeyPair decoded = new KeyPair();
        decoded.keyType = 1;
        decoded.decodeBytes(point);
        assertArrayEquals(key.curveKeyC, decoded.curveKeyC);
        // curve parameters as JCE objects
        ECParameterSpec jdkSpec = ((ECPublicKey) jk.getPublic()).getParams();
        ECParameterSpec spec = EcCurveParams.getCurveSpec(1);
        assertEquals(jdkSpec.getCurve(), spec.getCurve());
        assertEquals(jdkSpec.getGenerator(), spec.getGenerator());
        assertEquals(jdkSpec.getOrder(), spec.getOrder());
        // Mapping the JDK's secp384r1 spec back gives type 1, the same numbering as CURVES.
        assertEquals(1, EcCurveParams.curveIdOf(jdkSpec));
        // RSA key completed from n, e, d, p, q: CRT exponents d mod (p-1), d mod (q-1)
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) jdkPair("RSA", null, 1024).getPrivate();
        KeyExchangeState state = new KeyExchangeState();
        state.state = 1;
        state.privateKeyParams = rsaKey(k, true);
        // The three CRT values are cleared so toPrivateKey has to rebuild them from d, p and q.
        state.privateKeyParams.exponent1 = state.privateKeyParams.exponent2 = state.privateKeyParams.crtCoefficient = null;
        CurveParams full = state.toPrivateKey();
        assertEquals(k.getPrimeExponentP(), new BigInteger(1, full.exponent1));
        assertEquals(k.getPrimeExponentQ(), new BigInteger(1, full.exponent2));
        assertEquals(k.getCrtCoefficient(), new BigInteger(1, full.crtCoefficient));
    }
}
