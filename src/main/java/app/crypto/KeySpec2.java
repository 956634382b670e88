/*
 * Abstract holder pairing an array of KeySizeRange entries with a block size.
 */
package app.crypto;

public abstract class KeySpec2 {
    public KeySizeRange[] entries;
    public int blockSize;
}
