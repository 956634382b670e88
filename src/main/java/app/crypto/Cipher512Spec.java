package app.crypto;

/**
	Holds settings for a conventional block cipher with a 512-bit
	block size.
**/

public class Cipher512Spec extends AbstractCipherSpec
{
	/**
	 * Passed to both cipher directions.
	 */
	public long seed = 0;

	public Cipher512Spec()
	{
		// Allow 256-bit keys only (32 bytes).
		keySizes = new KeySizeRange[] { new KeySizeRange(256,256,0) };
		blockSizes = new KeySizeRange[] { new KeySizeRange(512,512,0) };
		blockSize = 512;
		// keyBits (512) is distinct from keySize (256).
		keyBits = 512;
		keySize = 256;
		variant = 1;
	}

	/**
		Set the nonce for a block.
	**/

	@Override public void setIv(byte[] iv_data)
	{
		// Cloned so later changes to the caller's array don't alter the stored nonce; null input
		// throws NullPointerException.
		iv = iv_data.clone();
	}

	/**
		Generate a random 32-byte key.
	**/

	@Override public void generateKey()
		throws CryptoException
	{
		// keySize 256 gives 32 bytes.
		setKey(RsaCodec.randomBytes(keySize / 8));
	}

	/**
		Generate a random 12-byte nonce.
	**/

	@Override public void generateIv()
		throws CryptoException
	{
		// StreamCipher.initState takes a 12-byte nonce; one block (64 bytes) would be ignored there.
		setIv(RsaCodec.randomBytes(12));
	}

	/**
	 * Create a decrypting instance of the block cipher.
	**/

	@Override public BlockTransform createDecryptor(byte[] key, byte[] iv)
		throws CryptoException
	{
		return new WideCipherMode(key, iv, rounds, variant, seed);
	}

	/**
	 * Create an encrypting instance of the block cipher.
	**/

	@Override public BlockTransform createEncryptor(byte[] key, byte[] iv)
		throws CryptoException
	{
		return new BlockTask(key, iv, rounds, variant, seed);
	}
}
