/*
 * An AbstractHmac keyed with ka, whose algorithm name comes from the string pool.
 */
package app.crypto;

public class RawDataStream extends AbstractHmac
{
  public RawDataStream(byte[] ka) throws CryptoException
  {
    super(Strings.pool.lookup("", 83), ka);
  }
}
