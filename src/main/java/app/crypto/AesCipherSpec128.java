/*
 * Configures a cipher with a fixed 128-bit key, a 64-bit block, one round and variant 1. It
 * creates random keys and IVs of matching size and passes these settings to the transform it
 * builds for each direction.
 */
package app.crypto;

public class AesCipherSpec128 extends AbstractCipherSpec {
    public int blockBits = 0;
    public int startOffset = 0;

    public AesCipherSpec128() {
        super.keySizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
        super.blockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
        blockBits = 64;
        super.blockSize = 64;
        super.keyBits = 64;
        super.keySize = 128;
        super.rounds = 1;
        super.variant = 1;
    }

    @Override
    public void generateKey() throws CryptoException {
        this.setKey(RsaCodec.randomBytes(this.keySize / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        // A blockSize of 64 gives an 8-byte IV.
        this.setIv(RsaCodec.randomBytes(this.blockSize / 8));
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        // Decryption uses XteaBlockCipher and encryption uses KeyedCipherMode, both built with the
        // same arguments.
        return new XteaBlockCipher(key, iv, super.rounds, super.variant, blockBits,
                startOffset, super.keyBits);
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new KeyedCipherMode(key, iv, super.rounds, super.variant, blockBits,
                startOffset, super.keyBits);
    }
}
