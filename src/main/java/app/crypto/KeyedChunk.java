package app.crypto;

/**
 * Blocks are 8 bytes. Each one is combined with output from buffer7, whose key is set once in the
 * constructor.
 */
public class KeyedChunk extends BlockCipherMode {


	// The cipher applied to each block.
	public Rc4Cipher buffer7;


	// Apply the key to the block.
	@Override
	public  void cipherBlock() throws Exception
	{
		// Apply the key to the block.
		SixtyFourBitCipher.applyKeystream(this.buffer, buffer7);
	}


	// Constructor
	public KeyedChunk (byte[] key, byte[] initVector,
                       int exponent, int leftoverBlockSize)
	{
		// Set the mode and block sizes.
		super(initVector, 8, 8, exponent, leftoverBlockSize, 8);


        this.buffer7 = new Rc4Cipher();
		// Initialize the cipher with the key.
		this.buffer7.setKey(key);

		// No more blocks can be processed.
		this.finished = true;
	}


}
