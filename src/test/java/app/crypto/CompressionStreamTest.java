/*
 * Round-trips one sample through CompressionStream in each mode against java.util.zip: what it
 * compresses must inflate back to the sample, and streams the JDK made must decompress back to the
 * sample when fed in small pieces. The test sets mode, pendingInput and collecting directly and
 * reads the result from collector.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.Arrays;
import java.util.zip.*;
import org.junit.jupiter.api.Test;

// Push-mode compression: the CompressionStream component, modes 0 (raw deflate), 1 (zlib) and 2 (gzip).
class CompressionStreamTest {
    @Test
    void pushModeCompressesAndDecompressesInSmallChunks() throws Exception {
        byte[] data = CompressionTest.sample();
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), zlib = new ByteArrayOutputStream();
        // Deflater(6, true) writes raw deflate with no zlib header, the form of mode 0; the plain
        // DeflaterOutputStream below writes zlib for mode 1.
        try (OutputStream o = new DeflaterOutputStream(raw, new Deflater(6, true))) { o.write(data); }
        try (OutputStream o = new DeflaterOutputStream(zlib)) { o.write(data); }
        byte[][] theirs = {raw.toByteArray(), zlib.toByteArray(), CompressionTest.gzipWithFields(data)};
        for (int mode = 0; mode < 3; mode++) {
            CompressionStream c = new CompressionStream(null, new Object());
            c.mode = mode;
            c.pendingInput = data;
            c.processAll();
            byte[] ours = c.collector.toByteArray();
            InputStream in = new ByteArrayInputStream(ours);
            // InflaterInputStream expects a zlib header by default, so raw mode-0 output goes
            // through CompressionTest.inflate instead.
            byte[] back = mode == 0 ? CompressionTest.inflate(ours)
                    : CompressionTest.readAll(mode == 1 ? new InflaterInputStream(in) : new GZIPInputStream(in));
            assertArrayEquals(data, back);
            CompressionStream d = new CompressionStream(null, new Object());
            d.mode = mode;
            d.collecting = true;
            for (int i = 0, n; i < theirs[mode].length; i += n) {
                // The first 200 bytes go in 3-byte pieces so headers are split across calls, then
                // 4999-byte pieces, the last cut to what remains: i runs 0, 3, …, 198, 201, then
                // steps of 4999.
                n = Math.min(i < 200 ? 3 : 4999, theirs[mode].length - i);
                d.pendingInput = Arrays.copyOfRange(theirs[mode], i, i + n);
                d.processInput();
            }
            assertArrayEquals(data, d.collector.toByteArray());
        }
    }
}
