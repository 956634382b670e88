/*
 * ByteArrayChunk subtype adding no fields or behavior of its own.
 */
package app.crypto;

public class ReusableHolder extends ByteArrayChunk {
}
