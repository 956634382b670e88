package app.crypto;

/**
 * Holds settings for GCM encryption and creates the
 * AEAD block ciphers.
**/

public class GcmCipher extends AbstractCipher
{
	public long counter = 0;

	/**
	 * Copied into each engine's finalized flag when the engine is created; later changes don't
	 * reach existing engines.
	 */
	public Boolean ivReuse = false;

	public GcmCipher()
	{
		blockSizes = new KeySizeRange[] { new KeySizeRange(128,128,0) };
		keySizes = new KeySizeRange[] { new KeySizeRange(256,256,0) };
		keySizes2 = new KeySizeRange[] { new KeySizeRange(128,128,64) };
		keySize = 256;
		blockSize = 128;
		keyBits = 128;
		ivReuse = false;

		try
		{
			// If this throws, the exception is dropped and construction still completes.
			setKeySize2(128);
		}

		catch (CryptoException e)
		{}
	}

	// Only 64 or 96 bits are accepted.
    @Override public boolean isValidIvSize(int nBlock)
    {
		// Only 64 and 96 pass; every other value, including 128, is rejected.
		return nBlock == 64 || nBlock == 96;
	}

	// Generate a random key of keySize bits.
	@Override public void generateKey()
		throws CryptoException
	{
		// keySize is 256 after construction, so 32 random bytes.
		setKey(RsaCodec.randomBytes(keySize / 8));
	}

	// Generate a random 12-byte IV.
	@Override public void generateIv()
		throws CryptoException
	{
		// Always 12 bytes (96 bits), whatever blockSize is.
		setIv(RsaCodec.randomBytes(12));
	}

	/**
	 * Create a GCM decryption engine.
	**/

	@Override public KeyParams createCipher(byte[] crypt_key, byte[] iv, byte[] nonce)
		throws CryptoException
	{
		// keySize2 becomes the decryptor's tag-byte count; no AAD is passed on this path.
		return new GcmDecryptor(crypt_key, iv, nonce,
			keySize2, counter, ivReuse);
	}

	/**
	 * Create a GCM encryption engine with additional authenticated data (AAD).
	**/

	@Override public KeyParams createAuthCipher(byte[] crypt_key, byte[] iv, byte[] nonce, byte[] aad)
		throws CryptoException
	{
		// counter and ivReuse are read at call time, so changes affect only engines created later.
		return new GcmEncryptor(crypt_key, iv, nonce, aad,
			counter, ivReuse);
	}

	/**
	 * Implementation of GCM encryption.
	**/

	public class GcmEncryptor extends BlockCipherMode implements KeyParams
	{
		public AeadCipher engine = new AeadCipher();

		public GcmEncryptor(byte[] crypt_key, byte[] iv, byte[] nonce, byte[] aad,
			long initialCounter, boolean finalizeNonce)
			throws CryptoException
		{
			super(iv, 16, 16, 1, 1, 16);
			// Set before engine setup, so the flag is true even if initialize throws.
			finished = true;

			try
			{
				// Tag length is fixed at 16 bytes; false selects encryption. Any exception here is
				// discarded.
				engine.initialize(crypt_key, iv, nonce, aad,
					16, initialCounter, false);
				// Runs only if initialize returned normally.
				engine.finalized = finalizeNonce;
			}

			catch (Exception e)
			{}
		}

		/**
		 * Reset the engine to start a new encryption operation.
		**/

		@Override public void initParams(byte[] crypt_key, byte[] iv, byte[] nonce, int nTagBytes)
		{
			// The nonce is passed through here, unlike the decryptor's reset, which passes null.
			engine.reset(crypt_key, iv, nonce, nTagBytes);
		}

		/**
		 * Encrypt a block of data.
		**/

		@Override public void cipherBlock()
		throws Exception
		{
			byte[] result = engine.transform(buffer, false);
			// Cleared after every encrypted block; doFinal hands this flag to finish.
			engine.ready = false;
			buffer = result;
		}

		/**
		 * Complete the operation on the final input.
		**/

		@Override public byte[] doFinal(byte[] in_buf, int in_ofs, int in_len)
			throws Exception
		{
			// Passes the engine's own counter and ready flag back in, so finish sees the state
			// left by the last block.
			return engine.finish(in_buf, in_ofs, in_len,
				engine.counter, engine.ready);
		}

		/**
		 * Get/set the current key state.
		**/

		@Override public byte[] getKey()
		{
			// Exposes the engine counter, not the key bytes.
			return engine.counter;
		}

		@Override public void setKey(byte[] key)
		{
			// Stores the given array reference; no copy is made here.
			engine.counter = key;
		}
	}

	//.....................................................................

	/**
	 * Implementation of GCM decryption.
	**/

	public class GcmDecryptor extends CipherMode implements KeyParams
	{
		public AeadCipher engine = new AeadCipher();

		public GcmDecryptor(byte[] crypt_key, byte[] iv, byte[] nonce,
			int nTagBytes, long initialCounter, boolean finalizeNonce)
			throws CryptoException
		{
			super(iv, 16, 16, 1, 1, 16);
			finished = true;

			try
			{
				// No AAD on decryption; true selects decryption.
				engine.initialize(crypt_key, iv, nonce, null,
					nTagBytes, initialCounter, true);
				engine.finalized = finalizeNonce;
			}

			catch (Exception e)
			{}
		}

		/**
		 * Reset the engine to start a new decryption operation.
		**/

		@Override public void initialize(byte[] crypt_key, byte[] iv, int nTagBytes)
		{

			// The nonce is always null on this path.
			engine.reset(crypt_key, iv, null, nTagBytes);
		}

		/**
		 * Decrypt a block of data.
		**/

		@Override public void advanceBlock()
		throws Exception
		{
			byte[] result = engine.transform(buffer, true);
			// Set true after every decrypted block, the opposite of the encryptor.
			engine.ready = true;
			buffer = result;
		}

		/**
		 * Complete the operation on the final input.
		**/

		@Override public byte[] doFinal(byte[] in_buf, int in_ofs, int in_len)
			throws Exception
		{
			return engine.finish(in_buf, in_ofs, in_len,
				engine.counter, engine.ready);
		}

		/**
		 * Get the current key state; setting it is not supported.
		**/

		@Override public byte[] getKey()
		{
			return engine.counter;
		}

		@Override public void setKey(byte[] key)
		{
			// Always throws, so the counter can't be replaced through KeyParams on the decrypting
			// side.
			throw new CodedException(strings.StringConstants.getKeyedConstant("Rvzhbli>|ao\"mkq&tm}*\u007fmj ", 1815));
		}
	}
}
