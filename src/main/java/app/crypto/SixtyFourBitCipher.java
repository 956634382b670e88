package app.crypto;

/**
 * Cipher spec with key and block sizes from 8 to 2048 bits.
 */
public class SixtyFourBitCipher
        extends AbstractCipherSpec {
    /**
     * Creates the cipher spec with its default sizes.
     */
    public SixtyFourBitCipher() {
        // Keys and blocks may range from 8 to 2048 bits in 8-bit steps. The defaults are 64-bit
        // blocks and a 128-bit keySize.
        this.keySizes = new KeySizeRange[] { new KeySizeRange(8, 2048, 8) };
        this.blockSizes = new KeySizeRange[] { new KeySizeRange(8, 2048, 8) };
        this.blockSize = 64;
        this.keyBits = 64;
        this.keySize = 128;
        this.variant = 1;
    }

    /**
     * XORs data with the keystream of the given generator.
     * @param data data to encrypt or decrypt
     * @param crypt keystream generator
     */
    public static void applyKeystream(byte[] data, Rc4Cipher crypt) {
        // The keystream buffer has the data's length, so every byte is XORed in place. Applying
        // the same keystream twice restores the data.
        int l = data.length;
        byte[] ks = new byte[l];

        // Read keystream bytes and XOR with the data
        crypt.consume(ks);
        for (int i = 0; i < l; i++) {
            data[i] ^= ks[i];
        }
    }

    /**
     * Draws blockSize / 8 random bytes, 8 for the default of 64, and stores them through setIv.
     */
    @Override
    public void generateIv() throws CryptoException {
        // Generate random IV
        this.setIv(ByteArrays.randomBytes(this.blockSize / 8));
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv) {
        return new BlockCipherStream(key, iv, this.rounds, this.variant);
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv) {
        return new KeyedChunk(key, iv, this.rounds, this.variant);
    }

    /**
     * Draws keySize / 8 bytes, 16 for the default of 128. setKey checks this length against
     * keySizes.
     */
    @Override
    public void generateKey()
            throws CryptoException {
        // Generate random key
        this.setKey(ByteArrays.randomBytes(this.keySize / 8));
    }
}
