/*
 * Adds ZLIB framing around the stream's output: writeHeader emits two fixed header bytes, write
 * passes data on while feeding the same bytes to an Adler-32 checksum, and writeTrailer appends
 * the checksum.
 */
package app.crypto;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ZLIB output stream.
 */
public class ZlibOutputStream extends CipherOutputStream {
    public static byte[] header =
    { 0x78, (byte) 0x9c };

    /**
     * Running Adler32 checksum.
     */
    public Adler32Checksum checksum = new Adler32Checksum();

    /**
     * Creates a new ZLIB output stream.
     */
    public ZlibOutputStream(OutputStream output) {
        super(output);
    }

    /**
     * Writes output data and calculates the checksum.
     */
    @Override
    public void write(byte[] b, int off, int len)
            throws IOException {
        super.write(b, off, len);
        // Each written range updates the checksum, so the trailer covers every byte passed through
        // write.
        this.checksum.update(b, off, len);
    }

    @Override
    public void writeHeader()
            throws IOException {
        this.outputBuffer.write(header, 0, 2);
    }

    @Override
    public void writeTrailer()
            throws IOException {
        // Call this only after the last write, because toBytes reflects just the data checksummed
        // so far.
        byte[] checksum = this.checksum.toBytes();
        this.outputBuffer.write(checksum, 0, checksum.length);
    }
}
