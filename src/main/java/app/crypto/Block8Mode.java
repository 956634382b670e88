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

	// Transform a 64-bit block; modes 3, 4 and 6 use the forward function.
	@Override public void cipherBlock()
		throws Exception
	{
		// Modes 3, 4 and 6 run the forward function; every other mode runs the inverse one.
		if (mode == 4 || mode == 3 || mode == 6)
		{
			CipherFactoryB.encryptBlock(buffer, keySchedule);
		}

		else
		{
			CipherFactoryB.decryptBlock(buffer, keySchedule);
		}
	}
}
