package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.*;
import org.junit.jupiter.api.Test;

class CompressionTest {
    // text that repeats with changes, plus a stretch of noise: matches, literals and window slides
    static byte[] sample() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 9000; i++) sb.append("line ").append(i % 337).append(i % 7 == 0 ? " zz\n" : " abc\n");
        byte[] text = sb.toString().getBytes(), noise = new byte[40000];
        new Random(7).nextBytes(noise);
        byte[] all = Arrays.copyOf(text, text.length + noise.length);
        System.arraycopy(noise, 0, all, text.length, noise.length);
        return all;
    }

    static byte[] inflate(byte[] raw) throws DataFormatException {
        Inflater inf = new Inflater(true);
        inf.setInput(raw);
        byte[] out = new byte[1 << 20];
        int n = inf.inflate(out);
        assertTrue(inf.finished());
        return Arrays.copyOf(out, n);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    @Test
    void compressesToRawZlibAndGzipStreams() throws Exception {
        byte[] data = sample();
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), zlib = new ByteArrayOutputStream();
        CipherOutputStream[] outs = {new CipherOutputStream(raw), new ZlibOutputStream(zlib)};
        for (CipherOutputStream out : outs) {
            out.write(data, 0, 5000);
            out.flush();
            out.write(data[5000]);
            out.write(data, 5001, data.length - 5001);
            out.close();
        }
        assertTrue(raw.size() < data.length * 0.6);
        assertArrayEquals(data, inflate(raw.toByteArray()));
        assertArrayEquals(data, new InflaterInputStream(new ByteArrayInputStream(zlib.toByteArray())).readAllBytes());
        ByteArrayOutputStream empty = new ByteArrayOutputStream();
        new CipherOutputStream(empty).close();
        assertEquals(0, inflate(empty.toByteArray()).length);
    }

    @Test
    void decompressesRawZlibAndGzipStreams() throws Exception {
        byte[] data = sample();
        for (int level : new int[] {0, 1, 9}) {
            Deflater def = new Deflater(level, true);
            ByteArrayOutputStream raw = new ByteArrayOutputStream(), zlib = new ByteArrayOutputStream(),
                    gzip = new ByteArrayOutputStream();
            try (OutputStream o = new DeflaterOutputStream(raw, def)) { o.write(data); }
            try (OutputStream o = new DeflaterOutputStream(zlib, new Deflater(level))) { o.write(data); }
            try (OutputStream o = new GZIPOutputStream(gzip)) { o.write(data); }
            InputStream[] ins = {new DecodingInputStream(new ByteArrayInputStream(raw.toByteArray())),
                new ZlibInputStream(new ByteArrayInputStream(zlib.toByteArray()), true),
                new VerifyingInputStream(new ByteArrayInputStream(gzip.toByteArray(), 10, gzip.size() - 10))};
            for (InputStream in : ins) {
                assertArrayEquals(data, readAll(in));
                in.close();
            }
        }
    }

    @Test
    void refusesCorruptStreams() throws Exception {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream(), zlib = new ByteArrayOutputStream();
        try (OutputStream o = new GZIPOutputStream(gzip)) { o.write(sample()); }
        try (OutputStream o = new DeflaterOutputStream(zlib)) { o.write(sample()); }
        byte[] badCrc = gzip.toByteArray(), badSum = zlib.toByteArray();
        badCrc[badCrc.length - 6] ^= 1;
        badSum[badSum.length - 1] ^= 1;
        InputStream[] ins = {new VerifyingInputStream(new ByteArrayInputStream(badCrc, 10, badCrc.length - 10)),
            new ZlibInputStream(new ByteArrayInputStream(badSum), true)};
        for (InputStream in : ins) {
            readAll(in);
            assertThrows(CodedException.class, in::close);
        }
        byte[] badBlock = {(byte) 0x07, 0, 0}; // final block of reserved type 3
        assertThrows(CodedException.class, () -> new DecodingInputStream(new ByteArrayInputStream(badBlock)).read());
        byte[] cut = Arrays.copyOf(zlib.toByteArray(), 200);
        assertThrows(CodedException.class, () -> new ZlibInputStream(new ByteArrayInputStream(cut), true).skip(1 << 20));
    }

    @Test
    void crc32KnownAnswer() {
        Checksum crc = new Checksum();
        crc.update("123456789".getBytes(), 0, 9);
        assertEquals(0xCBF43926L, crc.getValue());
    }
}
