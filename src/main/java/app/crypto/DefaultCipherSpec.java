/*
 * Describes a cipher with a fixed 64-bit block and keys of 1 to 448 bits. It builds its encryptor
 * and decryptor from the current key, IV, rounds, variant and keyBits, and generates a random key
 * and IV sized from keySize and blockSize.
 */
package app.crypto;

public class DefaultCipherSpec extends  AbstractCipherSpec{

    public DefaultCipherSpec() {
        super();
        this.keySizes = new KeySizeRange[]{new KeySizeRange(1, 448, 1)};
        this.blockSizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};
        this.blockSize = 64;
        this.keyBits = 64;
        this.keySize = 128;
        this.rounds = 1;
        this.variant = 1;
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new TableCipher(key, iv, this.rounds, this.variant, this.keyBits);
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new BlowfishCipher(key, iv, this.rounds, this.variant, this.keyBits);
    }

    @Override
    public void generateKey() throws CryptoException {
        // keySize 128 gives 128 / 8 = 16 random bytes; generateIv likewise draws 64 / 8 = 8.
        super.setKey(RsaCodec.randomBytes(this.keySize/8));
    }

    @Override
    public void generateIv() throws CryptoException {
        setIv(RsaCodec.randomBytes(this.blockSize/8));
    }

    @Override
    public void setKey(byte[] keyBytes) throws CryptoException {
        super.setKey(keyBytes);
    }

}
