/*
 * A Codec64 that writes and reads long values as little-endian bytes of a given length, passing
 * each call to ByteUtils.
 */
package app.crypto;

public class ByteArrayAccessor extends Codec64 {
    @Override
    public void encodeLong(long value, byte[] buf, int off, int len)
    {
        ByteUtils.writeLittleEndian(value, buf, off, len);
    }

    @Override
    public long decodeLong(byte[] buf, int off, int len)
    {
        return ByteUtils.readLittleEndianLong(buf, off, len);
    }
}
