/*
 * Cipher mode over 8-byte blocks whose step encrypts the mode buffer with TeaCipher, using four
 * key words read from keyBytes and the given round count.
 */
package app.crypto;

public class XteaBlockCipher2 extends CipherMode {
	public XteaBlockCipher2(byte[] keyBytes, byte[] iv, int blockSize, int unused, int rounds, int flags) {
		super(iv, 8, 8, blockSize, unused, flags);
		TeaCipher.readWords(keyBytes, this.key4);
		this.rounds = rounds;
	}

	@Override
	public void advanceBlock() throws Exception {
		TeaCipher.encrypt(this.buffer, this.key4, this.rounds);
	}

	public int[] key4 = new int[4];
	public int rounds = 32;
}
