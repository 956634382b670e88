/*
 * Builds the parent type from a StringPool string and the caller's key.
 */
package app.crypto;

public class ByteArrayInput extends AbstractHmac {

    public ByteArrayInput(byte[] key) throws CryptoException {
        super(StringPool.instance.decode("", 585), key);
    }
}
