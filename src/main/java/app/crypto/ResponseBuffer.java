/*
 * A ByteArrayChunk subclass with only a public no-argument constructor.
 */
package app.crypto;

public class ResponseBuffer extends ByteArrayChunk {
    public ResponseBuffer() {
    }
}
