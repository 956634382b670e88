package app.crypto;

/*
    Cipher mode that fills each buffer from a stream cipher keyed at construction.
*/
public class BlockTask extends CipherMode {
	
	public StreamCipher cipher;
	
	/**
	 *  Creates an instance of a certain block engine.
	 *  @param key parameter needed to initialize the cipher state.
	 *  @param iv parameter needed to initialize the cipher state and the block.
	 *  @param len length of buffer to be processed
	 *  @param totLen length of entire source to process
	 *  @param offset block offset of the cipher state
	 */
	public BlockTask(byte[] key, byte[] iv, int len, int totLen, long offset) {
		super(iv, 64, 64, len, totLen, 64);
		this.cipher = new StreamCipher();
		// The offset given to initState lets this task start partway into the keystream rather
		// than at its first block.
		StreamCipher.initState(this.cipher.state, key, iv, offset);
		this.finished = true;
	}
	
	@Override
	public void advanceBlock() throws Exception {
		// Each call overwrites the whole buffer through the cipher's processBytes.
		this.cipher.processBytes(this.buffer);
	}
	
}
