package app.crypto;

/**
 * Encodes and decodes long values in byte arrays.
 *
 */
public class MemoryAccessor extends Codec64 {

    /**
     * Encodes a long into the byte array.
     *
     * @param value long to encode
     * @param buffer byte array to store the encode value.
     * @param offset starting offset for the encoding
     * @param length number of bytes to encode with.
     */
    @Override
    public void encodeLong(long value, byte[] buffer, int offset, int length) {
        ByteUtils.writeBigEndian(value, buffer, offset, length);
    }

    /**
     * Decodes a long from the array.
     *
     * @param buffer byte array with your number encoded
     * @param offset starting offset of the encode.
     * @param length number of bytes to decode the value with.
     * @return the decoded long
     */
    @Override
    public long decodeLong(byte[] buffer, int offset, int length) {
        return ByteUtils.readBigEndianLong(buffer, offset, length);
    }

}
