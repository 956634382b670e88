/*
 * Keyed AbstractHmac whose algorithm name comes from the Strings table.
 */
package app.crypto;

import text.Strings;

public class ByteSource2 extends AbstractHmac {
  public ByteSource2(byte[] key) throws CryptoException {
    super(Strings.get(3, ""),key);

  }
}
