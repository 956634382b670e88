package app.crypto;

public class DefaultCipherSpec extends  AbstractCipherSpec{

    public DefaultCipherSpec() {
        super();
        this.keySizes = new KeySizeRange[]{new KeySizeRange(1, 448, 1)};
        this.blockSizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};
        this.ivBits = 64;
        this.blockBits = 64;
        this.keyBits = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
        return new TableCipher(key, iv, this.mode, this.padding, this.blockBits);
    }

    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
        return new BlowfishCipher(key, iv, this.mode, this.padding, this.blockBits);
    }

    @Override
    public void generateKey() throws CryptoException {
        super.setIv(RsaCodec.randomBytes(this.keyBits/8));
    }

    @Override
    public void generateIv() throws CryptoException {
        setIvBytes(RsaCodec.randomBytes(this.ivBits/8));
    }

    @Override
    public void setIv(byte[] ivBytes) throws CryptoException {
        super.setIv(ivBytes);
    }

}
