package app.crypto;

import static app.crypto.DigestTest.ascii;
import static app.crypto.DigestTest.hex;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

// The digest jobs that run through ByteArrays and the registry (HMAC, KDFs, random bytes, lookups).
class DigestRegistryTest {
    // The registry's names are hidden (all ""), so the hash an HMAC or KDF asks for by name comes
    // from a provider installed the way the program installs one (CryptoProvider.setInstance).
    static void withDigest(Supplier<CipherBase> digest, Executable body) throws Throwable {
        // The program's provider is saved and put back in the finally block, so a failing body
        // does not leave later tests with the test digest installed.
        CryptoProvider saved = CryptoProvider.instance;
        CryptoProvider.setInstance(new AlgorithmProvider() {
            @Override
            public CipherBase getKeyFactory(String name) {
                // Each lookup gets a fresh digest from the supplier, so two jobs never share one
                // instance's state.
                return digest.get();
            }

            @Override
            public KeyedCipherBase getCertStore(String name) throws CryptoException {
                return new RawDataStream(null);
            }
        });
        try {
            body.execute();
        } finally {
            CryptoProvider.instance = saved;
        }
    }

    @Test
    void hmacMatchesRfc4231IncludingAKeyLongerThanTheBlock() throws Throwable {
        withDigest(Sha256Digest::new, () -> {
            PassThroughCipher mac = new PassThroughCipher(ascii("Jefe"));
            assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                hex(mac.finishAll(ascii("what do ya want for nothing?"))));
            // a key cannot change while a MAC is under way
            assertThrows(CryptoException.class, () -> mac.setKey(new byte[4]));
            // 131 bytes of 0xaa exceed the 64-byte SHA-256 block, so the key is hashed before use
            // (RFC 4231 test case 6).
            byte[] key = new byte[131];
            Arrays.fill(key, (byte) 0xaa);
            ByteSource2 longKey = new ByteSource2(key);
            byte[] msg = ascii("Test Using Larger Than Block-Size Key - Hash Key First");
            longKey.initialize();
            // The message goes in as 10 bytes through processBlock and the rest through doFinal,
            // and the tag is then read from result.
            longKey.processBlock(msg, 0, 10, new byte[10], 0);
            longKey.doFinal(msg, 10, msg.length - 10);
            assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54", hex(longKey.result));
        });
    }

    @Test
    void pbkdf2MatchesRfc6070() throws Throwable {
        withDigest(Sha1Digest::new, () -> {
            // The last argument is in bits: 200 bits are the 25-byte key (50 hex digits) of RFC
            // 6070 with 4096 iterations.
            byte[] dk = new BlockCounterMode().crypt(new BinaryPayload(null), ascii("passwordPASSWORDpassword"),
                ascii("saltSALTsaltSALTsaltSALTsaltSALTsalt"), 4096, 200);
            assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038", hex(dk));
            // Pbkdf2Deriver splits the derived bytes into key and IV
            Pbkdf2Deriver deriver = new Pbkdf2Deriver();
            deriver.password = "password";
            deriver.salt = ascii("salt");
            byte[] key = new byte[16];
            byte[] iv = new byte[4];
            // Two iterations give the RFC 6070 value for c = 2. The 16 key bytes plus 4 IV bytes
            // make up the 20 bytes of one SHA-1 output.
            deriver.deriveKey(2, key, iv, false);
            assertEquals("ea6c014dc72d6f8ccd1ed92ace1d41f0" + "d8de8957", hex(key) + hex(iv));
        });
    }

    @Test
    void randomBytesComeFromTheRegistrySource() {
        byte[] a = ByteArrays.randomBytes(32);
        byte[] b = new byte[40];
        // Offset 8 with length 64 would end at byte 72. The array has 40, so only bytes 8 to 39
        // are filled.
        ByteArrays.fillRandomRange(b, 8, 64);
        // Two independent 32-byte draws match with negligible chance, so this fails only if the
        // source repeats its output.
        assertFalse(Arrays.equals(a, Arrays.copyOfRange(b, 8, 40)));
        // the range is cut at the end of the array and nothing before it is touched
        assertArrayEquals(new byte[8], Arrays.copyOf(b, 8));
        assertEquals(16, ByteArrays.readBytes(new SecureRandomSource(), 16).length);
    }

    @Test
    void registryLookupsRunWithTheHiddenNames() throws Exception {
        // The lookups below need the program's own provider, and withDigest restores it after each
        // use.
        assertTrue(CryptoProvider.instance instanceof AlgorithmProvider);
        // every hidden name reads "", which the first entry answers: the "none" digest
        byte[] m = ascii("abc");
        assertArrayEquals(m, ByteArrays.parseBlock("").finishAll(m));
        assertThrows(CryptoException.class, () -> ByteArrays.parseBlock("sha-256"));
        // the first HMAC class carries its own hidden algorithm name, which no branch knows
        assertThrows(CryptoException.class, () -> ByteArrays.parseSink(""));
    }
}
