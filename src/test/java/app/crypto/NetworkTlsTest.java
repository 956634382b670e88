package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

// The TLS session's key derivation (the PRFs) and the cipher-suite table.
class NetworkTlsTest {
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }

    static byte[] pHash(String alg, byte[] key, byte[] seed, int n) throws Exception {
        Mac mac = Mac.getInstance(alg);
        mac.init(new SecretKeySpec(key, alg));
        byte[] out = new byte[0], a = seed;
        while (out.length < n) {
            a = mac.doFinal(a);
            mac.update(a);
            byte[] b = mac.doFinal(seed);
            out = Arrays.copyOf(out, out.length + b.length);
            System.arraycopy(b, 0, out, out.length - b.length, b.length);
        }
        return Arrays.copyOf(out, n);
    }

    @Test
    void prfPerProtocolVersion() throws Exception {
        TlsSession s = new TlsSession();
        s.version = 771;
        s.cipherSuite = 1;
        // TLS 1.2's HMAC finds its hash in the registry by a hidden name: with none found it gives no bytes, refused
        assertThrows(CryptoException.class, () -> s.computeVerifyData(new byte[48], new byte[0], new byte[0], 12));
        // install a registry that hands out SHA-256
        CryptoProvider saved = CryptoProvider.instance;
        PublicKeyTest.installSha256();
        try {
            assertEquals("e3f229ba727be17b8d122620557cd453c2aab21d07c3d495329b52d4e61edb5a6b301791e90d35c9c9a46b4e14baf9af0f"
            + "a022f7077def17abfd3797c0564bab4fbc91666e9def9b97fce34f796789baa48082d122ee42c5a72e5a5110fff70187347b66",
            HexFormat.of().formatHex(s.computeVerifyData(hex("9bbe436ba940f017b17652849a71db35"), "test label".getBytes(),
                hex("a0ba9f936cda311827a6f796ffd5198c"), 100)));
            // finished with no data, the MAC still covers the inner pad (RFC 2104)
            MessageException empty = new MessageException(hex("0b0b"));
            empty.initialize();
            Mac jdk = Mac.getInstance("HmacSHA256");
            jdk.init(new SecretKeySpec(hex("0b0b"), "HmacSHA256"));
            assertArrayEquals(jdk.doFinal(), empty.doFinal());
        } finally {
            CryptoProvider.instance = saved;
        }
        // TLS 1.0/1.1: P_MD5 over the first half of the secret XOR P_SHA1 over the second (RFC 2246 5)
        s.version = 769;
        s.cipherSuite = 0;
        byte[] secret = new byte[48];
        Arrays.fill(secret, 24, 48, (byte) 7);
        byte[] seed = "client finished0123".getBytes();
        byte[] md5 = pHash("HmacMD5", Arrays.copyOf(secret, 24), seed, 12);
        byte[] sha1 = pHash("HmacSHA1", Arrays.copyOfRange(secret, 24, 48), seed, 12);
        for (int i = 0; i < 12; i++) {
            md5[i] ^= sha1[i];
        }
        assertArrayEquals(md5, s.computeVerifyData(secret, LocaleCodes.clientFinishedLabel, "0123".getBytes(), 12));
        // SSL 3.0: MD5(secret + SHA-1("A" + secret + seed)) + MD5(secret + SHA-1("BB" + secret + seed)) ...
        s.version = 768;
        MessageDigest m = MessageDigest.getInstance("MD5"), h = MessageDigest.getInstance("SHA-1");
        byte[] a = m.digest(concat(secret, h.digest(concat("A".getBytes(), secret, seed))));
        byte[] b = m.digest(concat(secret, h.digest(concat("BB".getBytes(), secret, seed))));
        assertArrayEquals(Arrays.copyOf(concat(a, b), 20), s.computeVerifyData(secret, new byte[0], seed, 20));
    }

    static byte[] concat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] p : parts) {
            out = Arrays.copyOf(out, out.length + p.length);
            System.arraycopy(p, 0, out, out.length - p.length, p.length);
        }
        return out;
    }

    // the server's DSA signature with a q longer than 160 bits: r and s are each as long as q, and written as positive INTEGERs
    @Test
    void dsaSignatureOfServerParams() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(2048);
        java.security.KeyPair pair = generator.generateKeyPair();
        TlsSession s = new TlsSession();
        s.certKeyEntry = new KeyRecord() {
            @Override
            public int getKind() {
                return 2;
            }

            @Override
            public PrivateKey getPrivateKey() {
                return pair.getPrivate();
            }
        };
        CryptoProvider saved = CryptoProvider.instance;
        PublicKeyTest.install(new DsaVerifier());
        try {
            byte[] params = "server params".getBytes();
            Signature jdk = Signature.getInstance("SHA256withDSA");
            for (int i = 0; i < 8; i++) {
                byte[] der = s.signData(MessageDigest.getInstance("SHA-256").digest(params));
                jdk.initVerify(pair.getPublic());
                jdk.update(params);
                assertTrue(jdk.verify(der));
                // r and s are positive INTEGERs, so a strict reader takes them too
                int sAt = 4 + der[3];
                assertEquals(1, new BigInteger(Arrays.copyOfRange(der, 4, sAt)).signum());
                assertEquals(1, new BigInteger(Arrays.copyOfRange(der, sAt + 2, der.length)).signum());
            }
        } finally {
            CryptoProvider.instance = saved;
        }
    }

    @Test
    void suiteSelectionByVersionAndExport() {
        // TLS 1.3 only: the three RFC 8446 suites in the table's preference order
        assertArrayEquals(new int[] {0x1302, 0x1303, 0x1301}, CipherSuite2.selectSuiteIds("", 772, false, 12288));
        int[] tls12 = CipherSuite2.selectSuiteIds("", 771, false, 0);
        assertEquals(0xc02c, tls12[0]);
        assertFalse(Arrays.stream(tls12).anyMatch(id -> id == 0x1301 || id == 0x11 || id == 0x08 || id == 0x34));
        int[] withExport = CipherSuite2.selectSuiteIds("", 769, true, 0);
        assertArrayEquals(new int[] {0x11, 0x14, 0x08}, Arrays.copyOfRange(withExport, withExport.length - 3, withExport.length));
        assertEquals(0x1301, ((CipherSuite2) CipherSuite2.suiteMap.get(0x1301)).getSuiteId());
    }
}
