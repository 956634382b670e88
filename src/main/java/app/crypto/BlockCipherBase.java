package app.crypto;

/**
 * DES cipher spec (FIPS 46-3): 64-bit key and block. The 3DES spec Block128Engine builds on it.
 */
public class BlockCipherBase extends AbstractCipherSpec {
    /** DES weak and semi-weak keys (FIPS 74), parity bits cleared. */
    public static final long[] WEAK_KEYS = {
        0x0000000000000000L, 0xFEFEFEFEFEFEFEFEL, 0x1E1E1E1E0E0E0E0EL, 0xE0E0E0E0F0F0F0F0L,
        0x00FE00FE00FE00FEL, 0xFE00FE00FE00FE00L, 0x1EE01EE00EF00EF0L, 0xE01EE01EF00EF00EL,
        0x00E000E000F000F0L, 0xE000E000F000F000L, 0x1EFE1EFE0EFE0EFEL, 0xFE1EFE1EFE0EFE0EL,
        0x001E001E000E000EL, 0x1E001E000E000E00L, 0xE0FEE0FEF0FEF0FEL, 0xFEE0FEE0FEF0FEF0L,
    };

    public BlockCipherBase() {
        // DES fixes key and block at 64 bits (8 bytes), and the key's 64 bits include its parity
        // bits.
        this.keySizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
        this.blockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
        this.keySize = 64;
        this.blockSize = 64;
        this.keyBits = 64;
        this.rounds = 1;
        this.variant = 1;
    }

    /** Throws when the first 8 bytes of key form a DES weak or semi-weak key. */
    public void checkKey(byte[] key) throws CryptoException {
        long k = 0;
        for (int i = 0; i < 8; i++) {
            // Masking with 0xFE clears each byte's parity bit, so keys that differ only in parity
            // match the same table entry.
            k = (k << 8) | (key[i] & 0xFE);
        }
        for (long weak : WEAK_KEYS) {
            if (k == weak) {
                throw new CryptoException("weak DES key");
            }
        }
    }

    @Override
    public void generateKey() throws CryptoException {
        // keySize / 8 gives 8 random bytes.
        setKey(ByteArrays.randomBytes(this.keySize / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        setIv(ByteArrays.randomBytes(this.blockSize / 8));
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        // Encryption and decryption use different transform classes. Both take the rounds, variant
        // and keyBits set by the constructor or a subclass.
        return new NarrowCipherMode(key, iv, this.rounds, this.variant, this.keyBits);
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new Block8Mode(key, iv, this.rounds, this.variant, this.keyBits);
    }
}
