package app.crypto;

// Cipher mode driven by an expanded block cipher key.
public class KeyedCipher extends CipherMode
{
	public int[] roundKeys = new int[64];
	public int rounds = 10;

	// Expands the key into round keys and stores the returned round count.
	public KeyedCipher(byte[] key, byte[] iv, int mode, int blocksPerRun, int intervalMs)
	{
		super(iv, 16, 16, mode, blocksPerRun, intervalMs);
		int[] tmp = new int[64];
		rounds = KeySchedule.expandKey(key, roundKeys, tmp);
	}

	// Encrypts the buffer with the round keys.
	@Override
	public void advanceBlock() throws Exception
	{
		KeySchedule.encryptBlock(buffer, roundKeys, rounds);
	}
}
