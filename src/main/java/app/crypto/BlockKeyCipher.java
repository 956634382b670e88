/*
 * Sets up a three-schedule block cipher whose mode step passes the shared buffer through all three
 * key schedules.
 */
package app.crypto;

public class BlockKeyCipher extends CipherMode {

	public int[] kA = new int[32];
	public int[] kB = new int[32];
	public int[] kC = new int[32];

	public BlockKeyCipher(byte[] k, byte[] iv, int off, int len, int bs) {
		super(iv, 8, 8, off, len, bs);

		// Key bytes 0–7 and 8–15 fill the first two schedules, and any key length other than 24
		// leaves kC as the same array as kA.
		CipherFactoryB.expandKey(k, 0, kA);
		CipherFactoryB.expandKey(k, 8, kB);

		// a 16-byte key reuses the first subkey as the third
		if (k.length == 24) {
			kC = new int[32];
			CipherFactoryB.expandKey(k, 16, kC);
		} else
			kC = kA;
	}

	@Override
	public void advanceBlock() throws Exception {
		Block128Engine.encryptBlock(buffer, kA, kB, kC);
	}

}
