/*
 * Writes a gzip-framed stream: a header, then data sent through an LzmaOutputStream into a
 * BufferedOutput, then a trailer. Every write updates both the compressor and a running Checksum
 * and byte count, so the trailer describes the uncompressed input. An optional file name and
 * comment follow the header as zero-terminated strings.
 */
package app.crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class GzipOutputStream extends CipherOutputStream
{
    /**
     * The two gzip identification bytes.
     */
    public static byte[] GZIP_HEADER = new byte[]
    {(byte) 31, (byte) 139};
    public long bytesWritten;
    public long modTime = 0;
    public String comment = "";
    public String fileName = "";
    public String charset = "";
    public Checksum crc = new Checksum();

    public GzipOutputStream(OutputStream out)
    {
        outputBuffer = new BufferedOutput(out);
        cipherStream = new LzmaOutputStream(outputBuffer);
        headerWritten = false;
        bytesWritten = 0;
        charset = "";
    }

    @Override
    public void writeHeader() throws IOException
    {
        outputBuffer.write(GZIP_HEADER, 0, 2);
        outputBuffer.writeByte(8);

        // Per the gzip format, bit 16 flags a comment and bit 8 flags a file name.
        int flags = 0;
        if (comment.length() > 0)
        {
            flags |= 16;
        }

        if (fileName.length() > 0)
        {
            flags |= 8;
        }

        outputBuffer.writeByte(flags);

        // A modTime of 0 is replaced with the current time in epoch seconds.
        if (modTime == 0)
        {
            modTime = (new Date().getTime() / 1000);
        }

        long timeVal = modTime & ~0L;
        writeInt((int) timeVal);

        outputBuffer.writeByte(0);

        // The extra-flags byte is 0, and gzip reads an OS byte of 255 as unknown.
        outputBuffer.writeByte(255);

        // gzip requires the name before the comment. When charset is empty, the platform default
        // encoding is used.
        if (fileName.length() > 0)
        {
            byte[] textBytes = ByteUtils.isEmpty(charset)
                    ? fileName.getBytes()
                    : ByteUtils.getBytesWith(fileName, charset);

            outputBuffer.write(textBytes, 0, textBytes.length);
            outputBuffer.writeByte(0);
        }

        if (comment.length() > 0)
        {
            byte[] textBytes = ByteUtils.isEmpty(charset)
                    ? comment.getBytes()
                    : ByteUtils.getBytesWith(comment, charset);

            outputBuffer.write(textBytes, 0, textBytes.length);
            outputBuffer.writeByte(0);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        super.write(b, off, len);
        crc.update(b, off, len);
        bytesWritten = bytesWritten + len;
    }

    @Override
    public void writeTrailer() throws IOException
    {
        long crcVal = crc.getValue();
        // Writes the CRC first and then the input size. Casting the size to int keeps only its low
        // 32 bits, matching gzip's size modulo 2^32.
        writeInt((int) (crcVal & -1L));

        long byteCount = bytesWritten;
        writeInt((int) (byteCount & ~0L));
    }
}
