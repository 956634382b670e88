/*
 * Checks the digest classes against the JDK's MessageDigest and known vectors, each run one-shot,
 * split at byte 70 and from a stream, all three of which must give the same bytes. Sponge digests
 * are checked first with their default padding and then as SHA3 after setPadding(2). A clone taken
 * mid-message must carry on by itself, and the SHAKE classes must give as many bytes as outputBits
 * asks.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class DigestTest {
    static final HexFormat HEX = HexFormat.of();

    static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    static String hex(byte[] b) {
        return HEX.formatHex(b);
    }

    // One-shot, in pieces (processBlock, then doFinal with the rest) and from a stream.
    static void check(CipherBase d, byte[] m, byte[] expected) throws Exception {
        String name = d.getClass().getSimpleName();
        assertArrayEquals(expected, d.finishAll(m), name);
        d.initialize();
        // The 70-byte output array is only a place to write; the digest is read from result after
        // doFinal.
        d.processBlock(m, 0, 70, new byte[70], 0);
        d.doFinal(m, 70, m.length - 70);
        assertArrayEquals(expected, d.result, name);
        assertArrayEquals(expected, d.processStream(new ByteArrayInputStream(m)), name);
    }

    @Test
    void everyDigestClassMatchesItsStandard() throws Exception {
        // 300 bytes of i*7+1, wrapping at 256: longer than the 70-byte split and spanning more
        // than two 128-byte blocks.
        byte[] m = new byte[300];
        for (int i = 0; i < m.length; i++) {
            m[i] = (byte) (i * 7 + 1);
        }
        // Each class is paired with the JDK algorithm name whose digest it must equal.
        Object[][] jdk = {{new Md2Digest(), "MD2"}, {new Md5Digest(), "MD5"}, {new Sha1Digest(), "SHA-1"},
            {new SboxKeySchedule(), "SHA-224"}, {new Sha256Digest(), "SHA-256"}, {new Digest384(), "SHA-384"},
            {new Blake2bDigest(), "SHA-512"}, {new DigestState(), "SHA-512/224"}, {new LongStateBuffer(), "SHA-512/256"}};
        for (Object[] c : jdk) {
            check((CipherBase) c[0], m, MessageDigest.getInstance((String) c[1]).digest(m));
        }
        // digest(m) is a further one-shot entry, checked here only on Sha1Digest.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(m), new Sha1Digest().digest(m));
        // RFC 1320 (MD4) and the RIPEMD-160 reference values for eight times "1234567890"
        byte[] digits = ascii("1234567890".repeat(8));
        check(new Sha1Digest2(), digits, HEX.parseHex("e33b4ddc9c38f2199c3e7b164fcc0536"));
        check(new Sha1Digest3(), digits, HEX.parseHex("9b752e45573d4b39f4dbd3323cab82bf63326bfb"));
        // The sponge digests pad with 0x01 as set (Keccak, published values of the empty message);
        // with setPadding(2) they are SHA3-224/256/384/512.
        SpongeDigest[] sponges = {new Sha3224Digest(), new CloneableBlock(), new CloneableTable(), new SpongeDigest()};
        String[] keccak = {"f71837502ba8e10837bdd8d365adb85591895602fc552b48b7390abd",
            "c5d2460186f7233c927e7db2dcc703c0e500b653ca82273b7bfad8045d85a470",
            "2c23146a63a29acf99e73b88f8c24eaa7dc60aa771780ccc006afbfa8fe2479b2dd2b21362337441ac12b515911957ff",
            "0eab42de4c3ceb9235fc91acffe746b29c29a8c366b7c60e4e67c466f36a4304"
                + "c00fa9caf9d87976ba469bcbe06713b435f091ef2769fb160cdab33d3670680e"};
        for (int i = 0; i < 4; i++) {
            // The Keccak check comes before setPadding because both use the same object.
            assertEquals(keccak[i], hex(sponges[i].finishAll(new byte[0])));
            sponges[i].setPadding(2);
            // outputBits names the SHA3 variant: 224 gives "SHA3-224", and so on.
            check(sponges[i], m, MessageDigest.getInstance("SHA3-" + sponges[i].outputBits).digest(m));
        }
        // A clone taken half-way continues from the copied state, apart from the original.
        Sha1Digest3 r = new Sha1Digest3();
        Digest384 s = new Digest384();
        SboxKeySchedule t = new SboxKeySchedule();
        CloneableBlock k = new CloneableBlock();
        CipherBase[] ds = {r, s, t, k};
        byte[][] whole = new byte[4][];
        for (int i = 0; i < 4; i++) {
            // whole holds the digest of all 300 bytes; each digest then restarts and absorbs only
            // bytes 0 to 149.
            whole[i] = ds[i].finishAll(m);
            ds[i].initialize();
            ds[i].absorb(m, 0, 150);
        }
        // Each copy is taken at 150 bytes in.
        CipherBase[] copies = {(CipherBase) r.clone(), (CipherBase) s.clone(), (CipherBase) t.clone(), (CipherBase) k.clone()};
        for (int i = 0; i < 4; i++) {
            // The original takes 5 extra bytes after cloning, while the copy gets bytes 150 to 299
            // and must still equal whole, so writes to one must not reach the other.
            ds[i].absorb(m, 0, 5);
            copies[i].absorb(m, 150, 150);
            assertArrayEquals(whole[i], copies[i].doFinal(), copies[i].getClass().getSimpleName());
        }
    }

    @Test
    void shakeGivesTheChosenOutputLength() throws Exception {
        LargeBufferConfig shake128 = new LargeBufferConfig();
        // With outputBits untouched the output is 256 bits: 64 hex digits, 32 bytes, for the empty
        // message.
        assertEquals("7f9c2ba4e88f827d616045507605853ed73b8093f6efbc88eb1a6eacfa66ef26", hex(shake128.finishAll(new byte[0])));
        // 150 bytes wait in the buffer: more than the 144 it used to hold, less than the 168-byte block
        assertEquals("7d5c730884f47a359271007d5ca0a7b772ef23a2b0166c6d67d4f3c98adf2999", hex(shake128.finishAll(new byte[150])));
        DefaultSettings2 shake256 = new DefaultSettings2();
        String abc512 = "483366601360a8771c6863080cc4114d8db44530f8f1e1ee4f94ea37e78b5739"
            + "d5a15bef186a5386c75744c0527e1faa9f8726e462a12a4feb06bd8801e751e4";
        // 512 bits here, 64 bytes, for the three bytes of "abc".
        assertEquals(abc512, hex(shake256.finishAll(ascii("abc"))));
        // 912 bits, as Ed448 asks: more than one 136-byte block is squeezed
        shake256.outputBits = 912;
        // 912 bits is 114 bytes, and its first 64 equal the 512-bit output, so a longer SHAKE
        // output extends the shorter one.
        assertEquals(abc512 + "1385141204f329979fd3047a13c5657724ada64d2470157b3cdc288620944d78"
            + "dbcddbd912993f0913f164fb2ce95131a2d0", hex(shake256.finishAll(ascii("abc"))));
    }
}
