/*
 * Tests the deflate, zlib and gzip streams against java.util.zip in both directions. The project's
 * writers are read back by the JDK, and JDK output at several levels is read by the project's
 * readers. Corrupt checksums, a reserved block type and a truncated stream must raise
 * CodedException. Further tests check the CRC-32 known answer, GzipStreamCodec on a gzip header
 * with optional fields fed in small pieces, and the HPACK Huffman code against the RFC 7541
 * examples.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import java.util.zip.*;
import org.junit.jupiter.api.Test;

class CompressionTest {
    // text that repeats with changes, plus a stretch of noise: matches, literals and window slides
    static byte[] sample() {
        StringBuilder sb = new StringBuilder();
        // i % 337 repeats the text every 337 lines, which gives the compressor back-references,
        // and the zz variant on every seventh line breaks the pattern.
        for (int i = 0; i < 9000; i++) sb.append("line ").append(i % 337).append(i % 7 == 0 ? " zz\n" : " abc\n");
        byte[] text = sb.toString().getBytes(), noise = new byte[40000];
        // A fixed seed keeps the 40000 noise bytes the same on every run; they cannot be
        // compressed.
        new Random(7).nextBytes(noise);
        byte[] all = Arrays.copyOf(text, text.length + noise.length);
        System.arraycopy(noise, 0, all, text.length, noise.length);
        return all;
    }

    static byte[] inflate(byte[] raw) throws DataFormatException {
        // true selects raw deflate, with no zlib header or trailer.
        Inflater inf = new Inflater(true);
        inf.setInput(raw);
        byte[] out = new byte[1 << 20];
        int n = inf.inflate(out);
        // There is a single inflate call into a 1 MiB buffer; finished() confirms that the whole
        // stream fit and ended with a final block.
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
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), zlib = new ByteArrayOutputStream(),
                gzip = new ByteArrayOutputStream();
        CipherOutputStream[] outs = {new CipherOutputStream(raw), new ZlibOutputStream(zlib), new GzipOutputStream(gzip)};
        // Each stream gets a large write, a mid-stream flush, a one-byte write and then the rest.
        for (CipherOutputStream out : outs) {
            out.write(data, 0, 5000);
            out.flush();
            out.write(data[5000]);
            out.write(data, 5001, data.length - 5001);
            out.close();
        }
        // The output must stay under 60% of the input even though the random 40000 bytes cannot
        // shrink.
        assertTrue(raw.size() < data.length * 0.6);
        assertArrayEquals(data, inflate(raw.toByteArray()));
        assertArrayEquals(data, new InflaterInputStream(new ByteArrayInputStream(zlib.toByteArray())).readAllBytes());
        assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(gzip.toByteArray())).readAllBytes());
        ByteArrayOutputStream empty = new ByteArrayOutputStream();
        // A writer closed without data must still produce a valid deflate stream that decodes to
        // nothing.
        new CipherOutputStream(empty).close();
        assertEquals(0, inflate(empty.toByteArray()).length);
    }

    @Test
    void decompressesRawZlibAndGzipStreams() throws Exception {
        byte[] data = sample();
        // Levels 0 (stored blocks), 1 and 9 give the readers differently built streams of the same
        // data.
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
    void zlibRoundTripReadsBackWithReadAllBytes() throws Exception {
        byte[] data = sample();
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (OutputStream o = new ZlibOutputStream(zlib)) { o.write(data); }
        assertArrayEquals(data, new ZlibInputStream(new ByteArrayInputStream(zlib.toByteArray()), true).readAllBytes());
    }

    @Test
    void refusesCorruptStreams() throws Exception {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream(), zlib = new ByteArrayOutputStream();
        try (OutputStream o = new GZIPOutputStream(gzip)) { o.write(sample()); }
        try (OutputStream o = new DeflaterOutputStream(zlib)) { o.write(sample()); }
        byte[] badCrc = gzip.toByteArray(), badSum = zlib.toByteArray();
        // The gzip trailer is the CRC-32 followed by the length, 4 bytes each, so length - 6 falls
        // inside the CRC. For zlib, the last byte of the Adler-32 is flipped.
        badCrc[badCrc.length - 6] ^= 1;
        badSum[badSum.length - 1] ^= 1;
        InputStream[] ins = {new VerifyingInputStream(new ByteArrayInputStream(badCrc, 10, badCrc.length - 10)),
            new ZlibInputStream(new ByteArrayInputStream(badSum), true)};
        for (InputStream in : ins) {
            // All the data is read first; the checksum mismatch must surface at close.
            readAll(in);
            assertThrows(CodedException.class, in::close);
        }
        byte[] badBlock = {(byte) 0x07, 0, 0}; // final block of reserved type 3
        assertThrows(CodedException.class, () -> new DecodingInputStream(new ByteArrayInputStream(badBlock)).read());
        // Only 200 bytes of a much longer stream remain, so skipping far past them must throw
        // rather than return a short count.
        byte[] cut = Arrays.copyOf(zlib.toByteArray(), 200);
        assertThrows(CodedException.class, () -> new ZlibInputStream(new ByteArrayInputStream(cut), true).skip(1 << 20));
    }

    @Test
    void crc32KnownAnswer() {
        Checksum crc = new Checksum();
        crc.update("123456789".getBytes(), 0, 9);
        // 0xCBF43926 is the standard CRC-32 check value for the ASCII digits 1 to 9.
        assertEquals(0xCBF43926L, crc.getValue());
    }

    // a gzip member whose header carries FEXTRA (XLEN 0x0080), FNAME and FCOMMENT; body by the JDK
    static byte[] gzipWithFields(byte[] data) throws IOException {
        ByteArrayOutputStream jdk = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (OutputStream o = new GZIPOutputStream(jdk)) { o.write(data); }
        byte[] g = jdk.toByteArray();
        // ID1, ID2 and CM are kept, then FLG 0x1C = FEXTRA 0x04 | FNAME 0x08 | FCOMMENT 0x10 is
        // written.
        out.write(g, 0, 3);
        out.write(0x1c);
        // MTIME, XFL and OS are copied from the JDK header.
        out.write(g, 4, 6);
        // XLEN is little-endian, so 80 00 means 128 extra bytes follow.
        out.write(new byte[] {(byte) 0x80, 0});
        out.write(new byte[0x80]);
        out.write("name\0note\0".getBytes());
        // The header is now 10 + 2 + 128 + 10 = 150 bytes, followed by the JDK's deflate body and
        // trailer.
        out.write(g, 10, g.length - 10);
        return out.toByteArray();
    }

    @Test
    void gzipStreamCodecDecodesContent() throws Exception {
        byte[] data = sample(), g = gzipWithFields(data), bad = g.clone();
        // Byte 150 is the first deflate byte, and 7 sets BFINAL with block type 3.
        bad[150] = 7; // first deflate block of the reserved type 3
        for (boolean inflating : new boolean[] {true, false}) {
            GzipStreamCodec codec = new GzipStreamCodec();
            codec.setInflating(inflating);
            codec.setMode(""); // the mode names are hidden strings; "" takes the gzip path here
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0, n; i < g.length; i += n) {
                // Pieces of 5 bytes over the first 200 bytes split the header fields across calls;
                // 7000-byte pieces then carry the body.
                n = Math.min(i < 200 ? 5 : 7000, g.length - i);
                // Output is collected only on calls that return true.
                if (codec.processInput(g, i, n))
                    out.write(codec.outputBuffer.toByteArray());
            }
            assertArrayEquals(data, out.toByteArray());
            GzipStreamCodec broken = new GzipStreamCodec();
            broken.setInflating(inflating);
            broken.setMode("");
            assertThrows(CodedException.class, () -> broken.processInput(bad, 0, bad.length));
        }
        // gzipToStream is given the data and a stream over the same data; only the decoded bytes
        // after the first data.length are compared.
        InputStream zipped = new GzipStreamCodec().gzipToStream(data, new ByteArrayInputStream(data));
        byte[] twice = readAll(new GZIPInputStream(zipped));
        assertArrayEquals(data, Arrays.copyOfRange(twice, data.length, twice.length));
    }

    @Test
    void hpackHuffmanMatchesRfc7541() {
        String[][] vectors = {{"www.example.com", "f1e3c2e5f23a6ba0ab90f4ff"}, {"no-cache", "a8eb10649cbf"},
            {"custom-key", "25a849e95ba97d7f"}, {"custom-value", "25a849e95bb8e8b4bf"},
            {"Mon, 21 Oct 2013 20:13:21 GMT", "d07abe941054d444a8200595040b8166e082a62d1bff"},
            {"foo=ASDJKHQKBZXOQWEOPIUAXQWEOIU; max-age=3600; version=1",
                "94e7821dd7f2e6c7b335dfdfcd5b3960d5af27087f3672c1ab270fb5291f9587316065c003ed4ee5b1063d5007"}};
        for (String[] v : vectors) {
            // Both directions are checked, so the padding bits of the last byte must match as
            // well.
            assertEquals(v[1], HexFormat.of().formatHex(HuffmanCodec.encode(v[0])));
            assertEquals(v[0], HuffmanCodec.decode(HexFormat.of().parseHex(v[1])));
        }
    }
}
