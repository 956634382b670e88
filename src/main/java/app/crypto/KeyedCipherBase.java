/*
 * Stores a clone of each key passed to setKey; starts empty.
 */
package app.crypto;

public abstract class KeyedCipherBase extends CipherBase {
    public byte key[] = new byte[0];

    public void setKey(byte[] key)
            throws CryptoException {
        this.key = key.clone();
    }
}
