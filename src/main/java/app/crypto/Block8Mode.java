package app.crypto;

/**
	Implementation of a conventional block cipher with a
	64-bit block size.
**/

public class Block8Mode extends BlockCipherMode
{
	// Expanded key schedule.
	public int[] keySchedule = new int[32];

	// Construct with key, feedback length, chaining mode,
	// padding mode, and block functions.
	public Block8Mode(byte[] key, byte[] iv, int mode, int feedback, int pad)
	{
		// Block size is fixed at 8 bytes regardless of iv length.
		super(iv, 8, 8, mode, feedback, pad);

		// Fills the 32-int schedule from key offset 0.
		CipherFactoryB.expandKey(key, 0, keySchedule);
	}

	// Transform a 64-bit block; modes 3 and 4 use the inverse function.
	@Override public void cipherBlock()
		throws Exception
	{
		// Modes 3 and 4 run the inverse function; every other mode runs the forward one.
		if (mode != 4 && mode != 3)
		{
			CipherFactoryB.encryptBlock(block, keySchedule);
		}

		else
		{
			CipherFactoryB.decryptBlock(block, keySchedule);
		}
	}
}
