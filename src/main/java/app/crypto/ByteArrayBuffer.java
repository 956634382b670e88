/*
 * A PackedByteBuffer whose coder is a ByteArrayAccessor. The one-argument constructor preloads the
 * whole given array from offset 0.
 */
package app.crypto;

public class ByteArrayBuffer extends PackedByteBuffer {
    public ByteArrayBuffer() {
    }

    public ByteArrayBuffer(byte[] data) {
        super();
        setData(data, 0, data.length);
    }

    @Override
    public Codec64 createCoder() {
        return new ByteArrayAccessor();
    }
}
