package app.crypto;

/**
	Implementation of a conventional block cipher whose
	block size is taken from the IV length.
**/

public class BlockCipherMode3 extends CipherMode
{
	// Expanded key.
	public int[] keyState = new int[4];

	/**
	 * iv must be non-null, since its length sets the block size.
	 */
	public BlockCipherMode3(byte[] key, byte[] iv, int mode, int feedback, int pad)
	{
		// IV length sets the block length.
		super(iv, iv.length, iv.length, mode, feedback, pad);
		XteaAlgorithm.loadKey(key, keyState);
	}

	// Execute a block encryption.
	@Override public void advanceBlock()
		throws Exception
	{
		// Every block uses the encrypt function, whatever the mode.
		XteaAlgorithm.encryptBlock(buffer, keyState);
	}
}
