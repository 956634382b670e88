package app.crypto;

/**
	Holds settings for a conventional block cipher with a 64-bit
	(8-byte) block size.
**/

public class Block64Spec extends AbstractCipherSpec
{
	public Block64Spec()
	{
		keySizes = new KeySizeRange[] { new KeySizeRange(8,128,8) };
		blockSizes = new KeySizeRange[] { new KeySizeRange(64,64,0) };
		blockSize = 64;
		keyBits = 64;
		keySize = 64;
		// rounds and variant go unchanged to both cipher directions.
		rounds = 1;
		variant = 1;
	}

	/**
		Generate a random key of keySize bits.
	**/

	@Override public void generateKey()
		throws CryptoException
	{
		// keySize is 64 by default, so 8 random bytes.
		setKey(RsaCodec.randomBytes(keySize / 8));
	}

	/**
		Generate a random IV of one block.
	**/

	@Override public void generateIv()
		throws CryptoException
	{
		// blockSize 64 gives an 8-byte IV, exactly one block.
		setIv(RsaCodec.randomBytes(blockSize / 8));
	}

	/**
	 * Create a decrypting instance of the block cipher.
	**/

	@Override public BlockTransform createDecryptor(byte[] key, byte[] iv)
		throws CryptoException
	{
		// Decryptor and encryptor are different classes but take the same rounds, variant and
		// keyBits.
		return new ShortWordCipher(key, iv, rounds, variant, keyBits);
	}

	/**
	 * Create an encrypting instance of the block cipher.
	**/

	@Override public BlockTransform createEncryptor(byte[] key, byte[] iv)
		throws CryptoException
	{
		return new KeyedBlockCipher(key, iv, rounds, variant, keyBits);
	}

}
