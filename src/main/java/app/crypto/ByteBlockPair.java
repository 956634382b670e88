package app.crypto;

/**
 * Holds two byte blocks; this class never sets either field.
 */
public class ByteBlockPair {
  public byte[] firstBlock;
  public byte[] secondBlock;
}
