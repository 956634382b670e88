/*
 * Describes a cipher with a 128-bit key and a 64-bit block, one round and variant 1, and builds
 * separate transform classes for encryption and decryption from those settings.
 */
package app.crypto;

/**
 * SymmetricCipher.java
 *
 * Block Cipher
 */

public class SymmetricCipher extends AbstractCipherSpec {

  public int keyBits2 = 0;

  public SymmetricCipher() {
    super();
    
    keySizes = new KeySizeRange[] {
        new KeySizeRange(128, 128, 0)
    };
    blockSizes = new KeySizeRange[] {
        new KeySizeRange(64, 64, 0)
    };

    keyBits2 = 64;
    blockSize = 64;
    keyBits = 64;
    keySize = 128;
    rounds = 1;
    variant = 1;
  }

  @Override
  public void generateKey() throws CryptoException {
    // keySize 128 / 8 gives 16 random bytes.
    setKey(RsaCodec.randomBytes(keySize / 8));
  }

  @Override
  public void generateIv() throws CryptoException {
    // blockSize 64 / 8 gives an 8-byte IV.
    setIv(RsaCodec.randomBytes(blockSize / 8));
  }

  @Override
  public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
    return new XteaCipher(key, iv, rounds, variant, keyBits2, keyBits);
  }

  @Override
  public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
    return new XteaBlockCipher2(key, iv, rounds, variant, keyBits2, keyBits);
  }
}
