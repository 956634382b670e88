/*
 * Builds GCM-named cipher specs from an integer selector and adds a second IV (iv2), a MAC key and
 * a second key-size table to the key and IV held by the base spec. Encryptors come from the
 * subclass's createCipher, which receives the key, IV and iv2. Decryptors come from
 * createAuthCipher, which also receives macKey. Both the no-argument and the explicit-argument
 * factory methods read iv2 and macKey from the fields.
 */
package app.crypto;

import app.text.StringDecoder;

public abstract class AbstractCipher extends AbstractCipherSpec {
    /**
     * Selector 0 returns a GcmEngine and 1 returns a GcmCipher. Any other value throws a
     * CryptoException whose message includes that value.
     */
    public static AbstractCipher create(int varient) throws CryptoException {
        if (varient == 0) {
            return new GcmEngine();
        }
        if (varient == 1) {
            return new GcmCipher();
        }
        throw new CryptoException(StringDecoder.decodeKeyed(567, "") + varient + StringDecoder.decodeKeyed(51, ""));
    }

    /**
     * Accepts every bit count, so setIvIfValid only rejects an IV when a subclass overrides this
     * check.
     */
    public boolean isValidIvSize(int bits) {
        return true;
    }

    public abstract KeyParams createAuthCipher(byte[] key, byte[] iv, byte[] extraIv, byte[] authKey) throws CryptoException;

    public abstract KeyParams createCipher(byte[] key, byte[] iv, byte[] extraIv) throws CryptoException;

    /**
     * Only decryptors receive this, through createAuthCipher. It starts empty, not null.
     */
    public byte[] macKey = new byte[0];
    public byte[] iv2 = new byte[0];
    public int keySize2;
    /**
     * Stays null until it is assigned, and setKeySize2 reads it for any non-zero size.
     */
    public KeySizeRange[] keySizes2 = null;

    /**
     * Stores a clone, so later changes to the caller's array do not reach the cipher.
     */
    public void setIv2(byte[] iv2) {
        this.iv2 = iv2.clone();
    }

    /**
     * Zero is accepted without checking. Any other size must lie on a range's steps, which run
     * from keyBits upward by extraBits while not above blockBits. With keyBits 128, blockBits 256
     * and extraBits 64, the sizes 128, 192 and 256 pass, and 200 throws.
     */
    public void setKeySize2(int size) throws CryptoException {
        if (size != 0) {
            boolean found = false;
            for (int i = 0; i < this.keySizes2.length && !found; i++) {
                KeySizeRange r = this.keySizes2[i];
                int k = r.keyBits;
                while (true) {
                    if (k <= r.blockBits) {
                        if (k == size) {
                            found = true;
                            break;
                        }
                        k += r.extraBits;
                    } else {
                        break;
                    }
                }
            }
            if (!found) {
                throw new CryptoException(StringDecoder.decode("", 16));
            }
        }
        this.keySize2 = size;
    }

    @Override
    public void setIv(byte[] tmpIv) {
        this.iv = tmpIv.clone();
    }

    /**
     * The IV length is checked in bits. When the check fails, the current IV is kept and false is
     * returned.
     */
    public boolean setIvIfValid(byte[] tmpIv) {
        if (!isValidIvSize(tmpIv.length * 8)) {
            return false;
        }
        this.iv = tmpIv.clone();
        return true;
    }

    @Override
    public BlockTransform createEncryptor() throws CryptoException {
        if (this.key == null) {
            generateKey();
        }
        byte[] keyBytes;
        byte[] ivBytes;
        if (Integer.parseInt("0") != 0) {
            keyBytes = null;
            ivBytes = null;
        } else {
            keyBytes = this.key;
            ivBytes = this.iv;
        }
        return createCipher(keyBytes, ivBytes, this.iv2);
    }

    @Override
    public BlockTransform createDecryptor() throws CryptoException {
        byte[] ivBytes;
        byte[] keyBytes;
        if (!(Integer.parseInt("0") != 0)) {
            keyBytes = this.key;
            ivBytes = this.iv;
        } else {
            keyBytes = null;
            ivBytes = null;
        }
        return createAuthCipher(keyBytes, ivBytes, this.iv2, this.macKey);
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv3) throws CryptoException {
        return createCipher(key, iv3, this.iv2);
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv3) throws CryptoException {
        return createAuthCipher(key, iv3, this.iv2, this.macKey);
    }
}
