/*
 * Describes one cipher's parameters and builds its transforms. The constructor allows keys of 40
 * to 128 bits in steps of 8, fixes a 64-bit block, and sets a 128-bit default key. The factories
 * pass the key, IV, rounds, variant and keyBits to the transform classes.
 */
package app.crypto;

public class CipherParams3 extends AbstractCipherSpec {
	public CipherParams3() {
		keySizes = new KeySizeRange[] {
			new KeySizeRange(40, 128, 8)
		};

		blockSizes = new KeySizeRange[] {
			new KeySizeRange(64, 64, 0)
		};

		blockSize = 64;
		keyBits = 64;
		keySize = 128;
		
		rounds = 1;
		variant = 1;
	}
	@Override public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new KeyedBlockCipher2(key, iv, rounds, variant, keyBits);
	}
	@Override public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new BlockCipherDecoder(key, iv, rounds, variant, keyBits);
	}
	@Override public void generateKey() throws CryptoException {
		// keySize 128 gives 128/8 = 16 random bytes.
		super.setKey(ByteArrays.randomBytes(keySize/8)); 
	}
	@Override public void generateIv() throws CryptoException {
		// The IV length follows blockSize, not the feedback size keyBits; both are 64, which gives 8
		// bytes.
		setIv(ByteArrays.randomBytes(blockSize/8));
	}
	@Override public void setIv(byte[] input) throws CryptoException {
		super.setIv(input);
	}
}
