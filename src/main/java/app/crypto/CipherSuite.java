package app.crypto;

import text.StringDecoder;

public class CipherSuite extends AbstractCipherSpec
{
    public long  nonce = 0;
    public int   rounds2 = 0;
    public int   variant2 = 1;


    public CipherSuite()
    {
        keySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 128) };
        blockSizes = new KeySizeRange[] { new KeySizeRange(512, 512, 0) };
        blockSize = 512;
        keyBits = 512;
        keySize = 256;
        rounds2 = 20;
        rounds = 1;
    }

    // Validates a round count supported by the stream construction.
    public void setRounds(int rounds2) throws CryptoException
    {
        if (rounds2 != 8 && rounds2 != 12 && rounds2 != 20)
            throw new CryptoException(StringDecoder.decode("", -9));

        this.rounds2 = rounds2;
    }

    // Stores a copy of the given bytes.
    @Override
    public void setIv(byte[] iv)
    {
    	this.iv = iv.clone();
    }

    // Generates a random key of keySize bits.
    @Override
    public void generateKey() throws CryptoException
    {
        byte[] key = ByteArrays.randomBytes(keySize / 8);

        setKey(key);
    }

    // Generates random bytes of keyBits bits and stores them through setIv.
    @Override
    public void generateIv() throws CryptoException
    {
        byte[] iv = ByteArrays.randomBytes(keyBits / 8);
        setIv(iv);
    }

    // Initializes a keyed block source for decryption.
    @Override
    public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException
    {
    	return new KeyedBlockStream(key, iv, rounds, variant, nonce, rounds2, variant2);
    }

    // Initializes a keyed block source for encryption.
    @Override
    public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException
    {
    	return new StreamingCipher(key, iv, rounds, variant, nonce, rounds2, variant2);
    }
}
