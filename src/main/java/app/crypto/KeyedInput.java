/*
 * HMAC over a fixed, encoded algorithm name, keyed with the caller's bytes.
 */
package app.crypto;

public class KeyedInput extends AbstractHmac {
  public KeyedInput(byte[] keyBytes) throws CryptoException {
    super(StringDecoder.decode("TNXLGO=;>", 6), keyBytes);
  }
}
