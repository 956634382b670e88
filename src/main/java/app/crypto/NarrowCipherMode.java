package app.crypto;

public class NarrowCipherMode extends CipherMode {
	/** Expanded round keys. */
	public int[] roundKeys = new int[32];

	/** Create the mode and expand the key.
	 */
	public NarrowCipherMode( byte[] key, byte[] mac, int variant, int mode, int cipher ) {
		super( mac, 8, 8, variant, mode, cipher );
		// The key is expanded once, from offset 0, into 32 round keys that every block reuses.
		CipherFactoryB.expandKey( key, 0, roundKeys );
	}

	/** Transform the current block with the round keys.
	 */
	@Override
	public void advanceBlock() throws Exception {
		CipherFactoryB.encryptBlock( buffer, roundKeys );
	}
}
