package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;
import org.junit.jupiter.api.Test;

/**
 * The RSA component (CryptoStreamTask), PKCS#1 v1.5, against the JDK's Cipher. The key is given as its
 * parts (outSpec for encrypting, inSpec for decrypting); the engine comes from the default registry (its
 * hidden name is "", which finds the RSA engine, the first entry). Keys and the JDK's padding come from a
 * seeded SHA1PRNG, so the wrong-key case is the same on every run.
 */
public class RsaComponentTest {
    /**
     * The same seed gives the same key each run, and seeds 1 and 2 give different keys.
     */
    static RSAPrivateCrtKey key(long seed) throws Exception {
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(seed);
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048, random);
        return (RSAPrivateCrtKey) g.generateKeyPair().getPrivate();
    }

    static CryptoStreamTask task(byte[] input) {
        // Each call builds a new task, so the encrypting and decrypting setups share no state.
        CryptoStreamTask task = new CryptoStreamTask(null, new Object());
        task.appendInput(input);
        return task;
    }

    static byte[] decrypt(RSAPrivateCrtKey k, byte[] ct) {
        CryptoStreamTask task = task(ct);
        // The buffers take, in order, n, e, d, p, q, d mod (p-1), d mod (q-1) and the CRT
        // coefficient; each part must go into its own buffer.
        task.inSpec.plainBuffer.setBytes(ByteArrays.toUnsignedBytes(k.getModulus()));
        task.inSpec.cipherBuffer.setBytes(ByteArrays.toUnsignedBytes(k.getPublicExponent()));
        task.inSpec.appBuffer.setBytes(ByteArrays.toUnsignedBytes(k.getPrivateExponent()));
        task.inSpec.certBuffer.setBytes(ByteArrays.toUnsignedBytes(k.getPrimeP()));
        task.inSpec.keyBuffer.setBytes(ByteArrays.toUnsignedBytes(k.getPrimeQ()));
        task.inSpec.macBuffer.setBytes(ByteArrays.toUnsignedBytes(k.getPrimeExponentP()));
        task.inSpec.ivBuffer.setBytes(ByteArrays.toUnsignedBytes(k.getPrimeExponentQ()));
        task.inSpec.sessionBuffer.setBytes(ByteArrays.toUnsignedBytes(k.getCrtCoefficient()));
        task.decryptData();
        return task.outputBytes.getBytes();
    }

    @Test
    void pkcs1EncryptDecryptAgainstJdk() throws Exception {
        RSAPrivateCrtKey k = key(1);
        PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent()));
        byte[] msg = "attack at dawn".getBytes();

        CryptoStreamTask enc = task(msg);
        // Encryption needs only n and e in the out spec.
        enc.outSpec.plainBuffer.setBytes(ByteArrays.toUnsignedBytes(k.getModulus()));
        enc.outSpec.cipherBuffer.setBytes(ByteArrays.toUnsignedBytes(k.getPublicExponent()));
        enc.encryptData();
        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(Cipher.DECRYPT_MODE, k);
        assertArrayEquals(msg, jdk.doFinal(enc.outputBytes.getBytes()));

        // A seeded padding source makes the JDK ciphertext the same on every run.
        SecureRandom padding = SecureRandom.getInstance("SHA1PRNG");
        padding.setSeed(3);
        jdk.init(Cipher.ENCRYPT_MODE, pub, padding);
        byte[] ct = jdk.doFinal(msg);
        assertArrayEquals(msg, decrypt(k, ct));

        RSAPrivateCrtKey wrong = key(2);
        // Decrypting with another key's parts must throw CodedException rather than return bytes.
        assertThrows(CodedException.class, () -> decrypt(wrong, ct));
    }
}
