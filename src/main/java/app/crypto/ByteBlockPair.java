package app.crypto;

/**
 * Holds the two INTEGERs r and s of a DER signature (ByteArrays.parseDer fills them).
 */
public class ByteBlockPair {
  public byte[] r;
  public byte[] s;
}
