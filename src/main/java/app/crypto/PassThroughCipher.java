/*
 * Copies data unchanged to the output while feeding the same bytes to the AbstractHmac absorb
 * step, so a MAC builds up over everything that passes through.
 */
package app.crypto;

import text.StringDecoder;

public class PassThroughCipher extends AbstractHmac
{
  public PassThroughCipher(byte[] fragment)
    throws CryptoException
  {
    super(StringDecoder.decode(111, ""), fragment);
  }

  public int processBlock(byte[] data, int offset, int len, byte[] result, int newOffset)
    throws CryptoException
  {
    absorb(data, offset, len);
    System.arraycopy(data, offset, result, newOffset, len);
    return len;
  }
}
