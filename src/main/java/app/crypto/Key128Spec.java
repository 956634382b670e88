/*
 * A ByteArrayChunk whose keyBits is set to 128 when it is constructed.
 */
package app.crypto;

public class Key128Spec extends ByteArrayChunk {
    public int keyBits = 0;

    public Key128Spec() {
        super();
        keyBits = 128;
    }
}
