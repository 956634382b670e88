/*
 * Sets up a cipher spec with key sizes from 128 to 256 bits in steps of 64 and a fixed 128-bit
 * block, then builds random keys and IVs and separate encrypt and decrypt transforms from the same
 * rounds, variant and keyBits.
 */
package app.crypto;

/**
 * AES加解密对象
 */
public class AesCipher extends AbstractCipherSpec
{
	/**
	 * 构造函数
	 */
	public AesCipher()
	{
		keySizes = new KeySizeRange[]{new KeySizeRange(128,256,64)};
		blockSizes = new KeySizeRange[]{new KeySizeRange(128,128,0)};
		blockSize = 128;
		keyBits = 128;
		keySize = 256;
        variant = 1;
        rounds = 1;
	}
	
	/**
	 * 重写父类方法
	 */
	@Override
	public void generateKey() throws CryptoException
	{
		// keySize is counted in bits, so the default 256 gives 256 / 8 = 32 random bytes.
		setKey(RsaCodec.randomBytes(keySize / 8));
	}
	
	/**
	 * 重写父类方法
	 */
	@Override
	public void generateIv() throws CryptoException
	{
		// The 128-bit block gives a 16-byte IV.
		setIv(RsaCodec.randomBytes(blockSize / 8));
	}
	
	/**
	 * 重写父类方法
	 */
	@Override
	public BlockTransform createDecryptor(byte key[],byte iv[]) throws CryptoException
	{
		return new RoundKeyCipher(key,iv,rounds,variant,keyBits);
	}
	
	/**
	 * 重写父类方法
	 */
	@Override
	public BlockTransform createEncryptor(byte key[],byte iv[]) throws CryptoException
	{
		return new KeyedCipher(key,iv,rounds,variant,keyBits);
	}
}
