package app.crypto;

public class WideCipherMode extends BlockCipherMode {
	/** Keystream generator state. */
	public StreamCipher state = new StreamCipher();

	/** Create the mode and initialize the keystream generator.
	 */
	public WideCipherMode( byte[] key, byte[] nonceAndCounter, int variant, int mode, long extraBits ) {
		super( nonceAndCounter, 64, 64, variant, mode, 64 );
		StreamCipher.initState( state.state, key, nonceAndCounter, (long)extraBits );
		finished = true;
	}

	/** Process the current buffer with the keystream.
	 */
	@Override
	public void cipherBlock() throws Exception {
		StreamCipher s = state;
		// The keystream position is carried in offset from call to call.
		StreamCipher.xorKeystream( buffer, s.state, s.block, s.buffer, s.offset );
		s.offset += buffer.length;
		// Keeps offset inside a 64-byte keystream block; 60 plus 10 bytes gives 6.
		s.offset %= 64;
	}
}
