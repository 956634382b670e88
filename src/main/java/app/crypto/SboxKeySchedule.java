/*
 * Runs the inherited 256-bit digest with eight different starting state words and a 224-bit output
 * width; clone builds a fresh instance and copies this one's state into it.
 */
package app.crypto;

public class SboxKeySchedule extends Sha256Digest {
	public SboxKeySchedule(){
		outputBits = 224;
		try { initialize(); } catch( Exception ex ) {}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		SboxKeySchedule copy = new SboxKeySchedule();
		copyTo(copy);
		return copy;
	}

	/** Initial state values for the 224-bit variant. */
	@Override
	public void initialize() throws CryptoException {
		// super.initialize runs first so these eight words overwrite the inherited starting values
		// instead of being overwritten by them.
		super.initialize();
		state[0] = 0xC1059ED8;
		state[1] = 0x367CD507;
		state[2] = 0x3070DD17;
		state[3] = 0xF70E5939;
		state[4] = 0xFFC00B31;
		state[5] = 0x68581511;
		state[6] = 0x64F98FA7;
		state[7] = 0xBEFA4FA4;
	}
};
