package app.crypto;

/**
 * Base class for cipher specs holding a key, an IV and their allowed sizes.
 */
public abstract class AbstractCipherSpec {
    /**
     * Supported key sizes and steps allowed between them.
     */
    public int keySize;

    /**
     * Cipher block size.
     */
    public int blockSize;

    /**
     * Cipher key size.
     */
    public int keyBits;

    /**
     * Cipher IV.
     */
    public byte iv[] = null;

    /**
     * Cipher key.
     */
    public byte key[] = null;

    /**
     * Supported block sizes and steps allowed between them.
     */
    public KeySizeRange[] blockSizes;

    /**
     * Supported minimum and maximum key sizes and steps allowed between them.
     */
    public KeySizeRange[] keySizes;

    public int rounds;

    public int variant;

    public void setKeySize(int keySize)
            throws CryptoException {
        for (int e = 0; e < this.keySizes.length; e++) {
            KeySizeRange r = this.keySizes[e];

            for (int bits = r.keyBits; ; bits += r.extraBits) {
                if (bits == keySize) {
                    this.keySize = keySize;
                    return;
                }
                if (bits == r.blockBits) {
                    break;
                }
            }
        }
        throw new CryptoException(StringDecoder.instance.decode("\u0006+6p\";)1u?$x75/|+?3ie\"ekw&s``y+mai`bxf{y;", 109));
    }

    public int getBlockSize() {
        return this.blockSize;
    }

    public void setKeyBits(int bits) {
        this.keyBits = bits;
    }

    /**
     * Sets IV to be used by the cipher.
     * @param iv an IV
     */
    public void setIv(byte[] iv) throws CryptoException {
        this.keyBits = iv.length * 8;
        this.iv = iv.clone();
    }

    /**
     * Sets key to be used by the cipher.
     * @param key a key
     * @throws CryptoException
     */
    public void setKey(byte[] key)
            throws CryptoException {
        this.setKeySize(key.length * 8);
        this.key = key.clone();
    }

    /**
     * Sets a new key for the cipher.
     */
    public abstract void generateKey()
            throws CryptoException;

    /**
     * Sets a new initialization vector for the cipher.
     */
    public abstract void generateIv()
            throws CryptoException;

    /**
     * Creates an object used to encrypt data using this cipher.
     * @param key key to use
     * @param iv initialization vector
     * @return an object used to encrypt data
     * @throws CryptoException an error occurred during encryptor initialization
     */
    public abstract BlockTransform createEncryptor(byte[] key, byte[] iv)
            throws CryptoException;

    /**
     * Creates an object used to decrypt data using this cipher.
     * @param key key to use
     * @param iv initialization vector
     * @return an object used to decrypt data
     * @throws CryptoException an error occurred during decryptor initialization
     */
    public abstract BlockTransform createDecryptor(byte[] key, byte[] iv)
            throws CryptoException;

    /**
     * Creates an object used to encrypt data using this cipher.
     * @return an object used to encrypt data
     * @throws CryptoException an error occurred during encryptor initialization
     */
    public BlockTransform createEncryptor()
            throws CryptoException {
        if (this.key == null) {
            this.generateKey();
        }
        if (this.iv == null) {
            this.generateIv();
        }
        return this.createEncryptor(this.key, this.iv);
    }

    /**
     * Creates an object used to decrypt data using this cipher.
     * @return an object used to decrypt data
     * @throws CryptoException an error occurred during decryptor initialization
     */
    public BlockTransform createDecryptor()
            throws CryptoException {
        return this.createDecryptor(this.key, this.iv);
    }
}
