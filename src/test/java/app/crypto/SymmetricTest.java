/*
 * Tests the program's block and stream ciphers, CBC-MAC-free AEAD modes and AES key wrap. Each
 * spec is set up with the ByteArrays setters in transform, fed through pipe so both processBlock
 * and doFinal run, compared with published vectors or the JDK's Cipher, and then decrypted back to
 * the plaintext. Encryptor and decryptor are built from the same spec object, so they share its
 * key, IV and mode settings.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

/**
 * Symmetric ciphers through the spec classes, set up as the program's callers do it
 * (ByteArrays.setRaw / writeBytes / setSize / setBits, createEncryptor / createDecryptor,
 * processBlock / doFinal). Modes: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS, 6 CTR; paddings: 1 none,
 * 2 PKCS7, 3 zeros, 4 X9.23, 5 ISO 10126.
 */
class SymmetricTest {
    static final HexFormat HEX = HexFormat.of();

    static byte[] h(String s) {
        return HEX.parseHex(s);
    }

    static BlockTransform transform(AbstractCipherSpec spec, boolean encrypt, byte[] key, byte[] iv, int mode,
            int padding, int feedback) throws Exception {
        // Order follows the callers: key, then IV if given, then the mode number through setSize
        // and the padding number through setBits.
        ByteArrays.setRaw(spec, key);
        if (iv != null) {
            ByteArrays.writeBytes(spec, iv);
        }
        ByteArrays.setSize(spec, mode);
        ByteArrays.setBits(spec, padding);
        // Feedback 0 keeps the spec's default; 8 selects the 8-bit OFB and CFB variants that match
        // the JDK's OFB8 and CFB8.
        if (feedback != 0) {
            spec.setKeyBits(feedback);
        }
        return encrypt ? spec.createEncryptor() : spec.createDecryptor();
    }

    /** Whole chunks through processBlock, the rest through doFinal. */
    static byte[] pipe(BlockTransform t, byte[] in, int chunk) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int off = 0;
        // The strict test sends the last piece to doFinal even when it is a whole chunk: 53 bytes
        // in chunks of 32 give one processBlock of 32 and doFinal of 21, and 64 bytes give 32 and
        // 32. Only processBlock's returned count is written, so a call that yields fewer bytes
        // than it took is handled.
        for (; in.length - off > chunk; off += chunk) {
            byte[] o = new byte[chunk];
            out.write(o, 0, t.processBlock(in, off, chunk, o, 0));
        }
        out.writeBytes(t.doFinal(in, off, in.length - off));
        return out.toByteArray();
    }

    static void ecb(AbstractCipherSpec spec, String key, String plain, String cipher) throws Exception {
        // Mode 2 with padding 1 is ECB with no padding; the byte count is half the hex length.
        byte[] c = transform(spec, true, h(key), null, 2, 1, 0).doFinal(h(plain), 0, plain.length() / 2);
        assertEquals(cipher, HEX.formatHex(c), spec.getClass().getSimpleName());
        assertEquals(plain, HEX.formatHex(transform(spec, false, h(key), null, 2, 1, 0).doFinal(c, 0, c.length)));
    }

    static byte[] jdk(String alg, byte[] key, java.security.spec.AlgorithmParameterSpec p, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance(alg);
        // The key algorithm is the text before the first slash, so "DESede/ECB/NoPadding" gives
        // "DESede".
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, alg.split("/")[0]), p);
        return c.doFinal(in);
    }

    @Test
    void blockCiphersMatchPublishedVectors() throws Exception {
        String k128 = "000102030405060708090a0b0c0d0e0f", aesPlain = "00112233445566778899aabbccddeeff";
        ecb(new AesCipher(), k128, aesPlain, "69c4e0d86a7b0430d8cdb78070b4c55a"); // FIPS 197 C.1-C.3
        ecb(new AesCipher(), k128 + "1011121314151617", aesPlain, "dda97ca4864cdfe06eaf70a0ec0d7191");
        ecb(new AesSpec(), k128 + "101112131415161718191a1b1c1d1e1f", aesPlain, "8ea2b7ca516745bfeafc49904b496089");
        ecb(new AesEngine(), "00000000000000000000000000000000", "00000000000000000000000000000000",
                "9f589f5cf6122c32b6bfec2f2ae8c35a"); // Twofish
        ecb(new AesEngine(), "0123456789abcdeffedcba987654321000112233445566778899aabbccddeeff",
                "00000000000000000000000000000000", "37527be0052334b89f0cfccae87cfa20");
        ecb(new CipherFactoryB(), "0123456789abcdef", "4e6f772069732074", "3fa40e8a984d4815"); // DES, FIPS 81
        ecb(new DefaultCipherSpec(), "0000000000000000", "0000000000000000", "4ef997456198dd78"); // Blowfish
        // Key lengths of 16, 10 and 5 bytes cover the 128-, 80- and 40-bit vectors.
        ecb(new CipherParams3(), "0123456712345678234567893456789a", "0123456789abcdef", "238b4fe5847e44b2"); // RFC 2144
        ecb(new CipherParams3(), "01234567123456782345", "0123456789abcdef", "eb6a711a2c02271b");
        ecb(new CipherParams3(), "0123456712", "0123456789abcdef", "7ac816d16e9b302e");
        ecb(new Block64Spec(), "ffffffffffffffff", "ffffffffffffffff", "278b27e42e2f0d49"); // RC2, RFC 2268
        ecb(new IdeaCipher(), "00010002000300040005000600070008", "0000000100020003", "11fbed2b01986de5");
        TeaCipher tea = new TeaCipher();
        tea.keyBits2 = 32; // the 32 cycles of the published vectors
        ecb(tea, "00000000000000000000000000000000", "0000000000000000", "41ea3a0a94baa940");
        AesCipherSpec128 xtea = new AesCipherSpec128();
        xtea.blockBits = 32;
        xtea.startOffset = 1;
        ecb(xtea, k128, "4142434445464748", "497df3d072612cb5");

        byte[] k3 = h("0123456789abcdef23456789abcdef01456789abcdef0123"), p = h("6bc1bee22e409f96e93d7e117393172a");
        ecb(new Block128Engine(), HEX.formatHex(k3), HEX.formatHex(p), HEX.formatHex(jdk("DESede/ECB/NoPadding", k3, null, p)));
        byte[] k2 = Arrays.copyOf(k3, 16), k2full = Arrays.copyOf(k3, 24);
        // The JDK's DESede wants 24 bytes, so the two-key form K1 K2 is compared against K1 K2 K1:
        // bytes 16 to 23 of k2full are k3's first 8 bytes.
        System.arraycopy(k3, 0, k2full, 16, 8);
        ecb(new Block128Engine(), HEX.formatHex(k2), HEX.formatHex(p), HEX.formatHex(jdk("DESede/ECB/NoPadding", k2full, null, p)));
    }

    @Test
    void aesModesMatchTheJdk() throws Exception {
        byte[] key = h("2b7e151628aed2a6abf7158809cf4f3c"), iv = h("000102030405060708090a0b0c0d0e0f");
        // 53 bytes is 3 * 16 + 5, so every mode but ECB must handle a partial last block; the ECB
        // case takes only the first 48.
        byte[] plain = new byte[53];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i * 7 + 1);
        }
        // Columns are mode, padding, feedback bits, the matching JDK transformation and the input;
        // CBC uses padding 2 (PKCS7), which the JDK calls PKCS5Padding.
        Object[][] cases = { { 1, 2, 0, "AES/CBC/PKCS5Padding", plain }, { 2, 1, 0, "AES/ECB/NoPadding", Arrays.copyOf(plain, 48) },
            { 3, 1, 0, "AES/OFB/NoPadding", plain }, { 3, 1, 8, "AES/OFB8/NoPadding", plain },
            { 4, 1, 0, "AES/CFB/NoPadding", plain }, { 4, 1, 8, "AES/CFB8/NoPadding", plain },
            { 5, 1, 0, "AES/CTS/NoPadding", plain }, { 6, 1, 0, "AES/CTR/NoPadding", plain } };
        for (Object[] c : cases) {
            byte[] in = (byte[]) c[4];
            AesCipher spec = new AesCipher();
            byte[] mine = pipe(transform(spec, true, key, iv, (int) c[0], (int) c[1], (int) c[2]), in, 32);
            // ECB gets no IvParameterSpec because the JDK refuses one for that mode.
            assertArrayEquals(jdk((String) c[3], key, c[0].equals(2) ? null : new IvParameterSpec(iv), in), mine, (String) c[3]);
            assertArrayEquals(in, pipe(transform(spec, false, key, iv, (int) c[0], (int) c[1], (int) c[2]), mine, 32));
        }
    }

    @Test
    void everyModeAndPaddingRoundTrips() throws Exception {
        AesSpec rijndael192 = new AesSpec(), rijndael256 = new AesSpec();
        rijndael192.blockSize = 192;
        rijndael256.blockSize = 256;
        AbstractCipherSpec[] specs = { new AesCipher(), new AesSpec(), rijndael192, rijndael256, new AesEngine(),
            new CipherFactoryB(), new Block128Engine(), new DefaultCipherSpec(), new CipherParams3(), new Block64Spec(),
            new IdeaCipher(), new TeaCipher(), new AesCipherSpec128(), new XteaAlgorithm() };
        int[][] modes = { { 1, 0 }, { 2, 0 }, { 3, 0 }, { 3, 8 }, { 4, 0 }, { 4, 8 }, { 5, 0 }, { 6, 0 } };
        for (AbstractCipherSpec spec : specs) {
            int bs = spec.blockSize / 8;
            // A key longer than the 24 source bytes gets zero bytes at its end from Arrays.copyOf;
            // a 256-bit key has 8.
            byte[] key = Arrays.copyOf(h("8e73b0f7da0e6452c810f32b809079e562f8ead2522c6b7b"), spec.keySize / 8);
            byte[] iv = new byte[bs];
            Arrays.fill(iv, (byte) 0x5a);
            for (int[] m : modes) {
                for (int padding = 1; padding <= 5; padding++) {
                    // Only CBC and ECB without padding need whole blocks, so just those get 3
                    // blocks; every other case adds 5 stray bytes, e.g. 53 bytes for a 16-byte
                    // block.
                    boolean aligned = padding == 1 && m[0] <= 2;
                    byte[] plain = new byte[3 * bs + (aligned ? 0 : 5)];
                    // The fill byte changes with mode and padding, so each combination encrypts
                    // different data.
                    Arrays.fill(plain, (byte) (m[0] + padding));
                    String what = spec.getClass().getSimpleName() + " " + bs + " mode " + m[0] + "/" + m[1] + " padding " + padding;
                    byte[] c = pipe(transform(spec, true, key, iv, m[0], padding, m[1]), plain, 2 * bs);
                    // The ciphertext's start must differ from the plaintext, catching a transform
                    // that passes data through unchanged.
                    assertEquals(false, Arrays.equals(Arrays.copyOf(c, plain.length), plain), what);
                    assertArrayEquals(plain, pipe(transform(spec, false, key, iv, m[0], padding, m[1]), c, 2 * bs), what);
                }
            }
        }
    }

    @Test
    void generatedKeyAndIvFillTheirSlots() throws Exception {
        AbstractCipherSpec[] specs = { new AesCipher(), new AesSpec(), new AesEngine(), new CipherFactoryB(),
            new Block128Engine(), new DefaultCipherSpec(), new CipherParams3(), new Block64Spec(), new IdeaCipher(),
            new TeaCipher(), new AesCipherSpec128(), new XteaAlgorithm() };
        byte[] plain = "sixteen byte msg, then more".getBytes();
        for (AbstractCipherSpec spec : specs) {
            // No key or IV is set, so createEncryptor must generate both; the decryptor then reads
            // them back from the same spec.
            ByteArrays.setBits(spec, 2);
            byte[] c = spec.createEncryptor().doFinal(plain, 0, plain.length);
            assertEquals(spec.keySize, spec.key.length * 8, spec.getClass().getSimpleName());
            assertEquals(spec.blockSize, spec.iv.length * 8, spec.getClass().getSimpleName());
            assertArrayEquals(plain, spec.createDecryptor().doFinal(c, 0, c.length));
        }
    }

    @Test
    void streamCiphers() throws Exception {
        byte[] key = h("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f"), nonce = h("000000090000004a00000000");
        byte[] plain = "Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future".getBytes();

        // A chunk of 7 bytes matches no block size, so the keystream position must carry over
        // between calls.
        byte[] rc4 = pipe(transform(new SixtyFourBitCipher(), true, Arrays.copyOf(key, 16), null, 1, 1, 0), plain, 7);
        assertArrayEquals(jdk("ARCFOUR", Arrays.copyOf(key, 16), null, plain), rc4);
        assertArrayEquals(plain, pipe(transform(new SixtyFourBitCipher(), false, Arrays.copyOf(key, 16), null, 1, 1, 0), rc4, 7));

        Cipher512Spec chacha = new Cipher512Spec();
        // The spec's counter starts at 1, the value the JDK is given in ChaCha20ParameterSpec.
        chacha.seed = 1;
        byte[] c = pipe(transform(chacha, true, key, nonce, 1, 1, 0), plain, 64);
        assertArrayEquals(jdk("ChaCha20", key, new ChaCha20ParameterSpec(nonce, 1), plain), c);
        assertArrayEquals(plain, pipe(transform(chacha, false, key, nonce, 1, 1, 0), c, 64));
        Cipher512Spec generated = new Cipher512Spec(); // generateKey and a 12-byte generateIv
        c = generated.createEncryptor().doFinal(plain, 0, plain.length);
        // A spec left at its defaults starts its counter at 0.
        assertArrayEquals(jdk("ChaCha20", generated.key, new ChaCha20ParameterSpec(generated.iv, 0), plain), c);

        // Salsa20 specification, section 9: the block with nonce 101..108 and counter bytes 109..116
        byte[] k = new byte[32], n = new byte[8];
        for (int i = 0; i < 16; i++) {
            k[i] = (byte) (1 + i);
            k[16 + i] = (byte) (201 + i);
        }
        for (int i = 0; i < 8; i++) {
            n[i] = (byte) (101 + i);
        }
        CipherSuite salsa = new CipherSuite();
        salsa.variant2 = 0;
        salsa.nonce = 0x74737271706f6e6dL;
        byte[] block = transform(salsa, true, k, n, 1, 1, 0).doFinal(new byte[64], 0, 64);
        assertEquals("45254427290f6bc1ff8b7a06aae9d962", HEX.formatHex(block, 0, 16));
        assertEquals("b1a0858206489577c0c384ecea67f64a", HEX.formatHex(block, 48, 64));
        // Encrypting zeros gave the bare keystream, so decrypting it with the same key and nonce
        // must give zeros.
        assertArrayEquals(new byte[64], transform(salsa, false, k, n, 1, 1, 0).doFinal(block, 0, 64));

        CipherSuite xsalsa = new CipherSuite(); // variant 1: XSalsa20
        byte[] x = transform(xsalsa, true, "this is 32-byte key for xsalsa20".getBytes(), "24-byte nonce for xsalsa".getBytes(),
                1, 1, 0).doFinal("Hello world!".getBytes(), 0, 12);
        assertEquals("002d4513843fc240c401e541", HEX.formatHex(x));
        // The decryptor is built straight from the spec, reusing the key and nonce transform set
        // on it.
        assertEquals("Hello world!", new String(xsalsa.createDecryptor().doFinal(x, 0, x.length)));
    }

    @Test
    void aesGcmWithAssociatedData() throws Exception {
        byte[] key = h("feffe9928665731c6d6a8f9467308308"), nonce = h("cafebabefacedbaddecaf888");
        byte[] aad = h("feedfacedeadbeeffeedfacedeadbeefabaddad2"), plain = new byte[60];
        Arrays.fill(plain, (byte) 0x3c);
        Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        jdk.updateAAD(aad);
        byte[] expected = jdk.doFinal(plain);

        // Kind 0 gives AES-GCM; the nonce and the associated data go in before the encryptor is
        // created.
        AbstractCipher gcm = AbstractCipher.create(0);
        ByteArrays.setRaw(gcm, key);
        gcm.setIvIfValid(nonce);
        gcm.setIv2(aad);
        gcm.setKeySize2(128);
        BlockTransform enc = gcm.createEncryptor();
        byte[] c = pipe(enc, plain, 32);
        // The JDK appends its 16-byte tag to the ciphertext; the program's encryptor hands the tag
        // out through getKey after doFinal.
        byte[] tag = ((KeyParams) enc).getKey();
        assertArrayEquals(expected, concat(c, tag));

        // The expected tag is set on the spec before the decryptor is built, and a tag that does
        // not match makes doFinal throw CodedException.
        gcm.macKey = tag;
        assertArrayEquals(plain, pipe(gcm.createDecryptor(), c, 32));
        gcm.macKey = tag.clone();
        gcm.macKey[3] ^= 1;
        assertThrows(CodedException.class, () -> gcm.createDecryptor().doFinal(c, 0, c.length));
    }

    @Test
    void chaCha20Poly1305WithAssociatedData() throws Exception {
        byte[] key = h("808182838485868788898a8b8c8d8e8f909192939495969798999a9b9c9d9e9f"), nonce = h("070000004041424344454647");
        byte[] aad = h("50515253c0c1c2c3c4c5c6c7");
        byte[] plain = "Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future, sunscreen would be it."
                .getBytes();
        Cipher jdk = Cipher.getInstance("ChaCha20-Poly1305");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce));
        jdk.updateAAD(aad);
        byte[] expected = jdk.doFinal(plain); // RFC 8439 2.8.2, tag 1ae10b594f09e26a7e902ecbd0600691

        // Kind 1 gives ChaCha20-Poly1305, set up the same way as GCM, minus the tag size.
        AbstractCipher aead = AbstractCipher.create(1);
        ByteArrays.setRaw(aead, key);
        aead.setIvIfValid(nonce);
        aead.setIv2(aad);
        BlockTransform enc = aead.createEncryptor();
        byte[] c = pipe(enc, plain, 64);
        byte[] tag = ((KeyParams) enc).getKey();
        assertArrayEquals(expected, concat(c, tag));
        assertEquals("1ae10b594f09e26a7e902ecbd0600691", HEX.formatHex(tag));

        aead.macKey = tag;
        BlockTransform dec = aead.createDecryptor();
        assertArrayEquals(plain, pipe(dec, c, 64));
        assertArrayEquals(plain, pipe(dec, c, 64)); // the decryptor starts over after a message
        aead.macKey = tag.clone();
        aead.macKey[0] ^= 1;
        assertThrows(CodedException.class, () -> aead.createDecryptor().doFinal(c, 0, c.length));
    }

    @Test
    void aesKeyWrap() throws Exception {
        // RFC 3394 4.1 and 4.6; decrypt wraps and encrypt unwraps
        byte[] kek = h("000102030405060708090a0b0c0d0e0f"), data = h("00112233445566778899aabbccddeeff");
        CbcCipher wrap = new CbcCipher();
        // 16 bytes wrap to 24: the output adds one 8-byte integrity block, and 32 bytes wrap to
        // 40.
        byte[] wrapped = wrap.decrypt(kek, data, 0, data.length);
        assertEquals("1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5", HEX.formatHex(wrapped));
        assertArrayEquals(data, wrap.encrypt(kek, wrapped, 0, wrapped.length));
        byte[] kek256 = h("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");
        byte[] data256 = h("00112233445566778899aabbccddeeff000102030405060708090a0b0c0d0e0f");
        assertEquals("28c9f404c4b810f4cbccb35cfb87f8263f5786e2d80ed326cbc7f0e71a99f43bfb988b9b7a02dd21",
                HEX.formatHex(wrap.decrypt(kek256, data256, 0, data256.length)));
        // Byte 20 lies in the wrapped data, so unwrapping must fail its integrity check with
        // CryptoException.
        wrapped[20] ^= 1;
        assertThrows(CryptoException.class, () -> wrap.encrypt(kek, wrapped, 0, wrapped.length));
    }

    static byte[] concat(byte[] a, byte[] b) {
        // Returns a followed by b; the JDK's AEAD output is ciphertext then tag in this layout.
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
