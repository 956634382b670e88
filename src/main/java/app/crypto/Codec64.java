/*
 * Declares abstract conversion between a long and a given byte width.
 */
package app.crypto;

public abstract class Codec64 {

    public abstract void encodeLong(long value, byte[] out, int offset, int width);

    public abstract long decodeLong(byte[] in, int offset, int width);
}
