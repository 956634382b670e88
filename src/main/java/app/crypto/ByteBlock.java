/*
 * Builds an AbstractHmac over the given key, passing it a string decoded by StringDecoder.
 */
package app.crypto;

import app.strings.StringDecoder;

public class ByteBlock extends AbstractHmac {
    public ByteBlock(byte[] key) throws CryptoException {
        super(StringDecoder.decode(5, "VNF9"), key);
    }
}
