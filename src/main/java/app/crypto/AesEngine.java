package app.crypto;

/**
 * Block cipher spec with 128-bit blocks and 128 to 256-bit keys.
 */
public class AesEngine extends AbstractCipherSpec {
    /**
     * Creates the cipher spec with its default sizes.
     */
    public AesEngine() {
        // Keys run from 128 to 256 bits in 8-bit steps. The block range has step 0, so only 128
        // matches.
        this.keySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 8) };
        this.blockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
        this.blockSize = 128;
        this.keyBits = 128;
        this.keySize = 256;
        this.rounds = 1;
        this.variant = 1;
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv)
            throws CryptoException {
        // keyBits is read at this call. setIv updates it, so set the IV before creating
        // transforms.
        return new CipherEngine(key, iv, this.rounds, this.variant, this.keyBits);
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv)
            throws CryptoException {
        return new RoundCipherEngine(key, iv, this.rounds, this.variant, this.keyBits);
    }

    @Override
    public void generateKey()
            throws CryptoException {
        // The default keySize of 256 gives 32 random bytes, validated by setKey before storing.
        super.setKey(ByteArrays.randomBytes(this.keySize / 8));
    }

    /**
     * The blockSize of 128 gives 16 bytes. setIv then sets keyBits to 128.
     */
    @Override
    public void generateIv()
            throws CryptoException {
        // Generate IV
        this.setIv(ByteArrays.randomBytes(this.blockSize / 8));
    }

    @Override
    public void setKey(byte[] key)
            throws CryptoException {
        super.setKey(key);
    }
}
