package app.crypto;

/** State of one block in a sequence.
 *
 */
public class SequenceState {
	/** The block to use. */
	public CipherSuite2 currentBlock;

	/** Length of this block. */
	public int length;

	/** Determines if this is the last block. */
	public boolean finished = false;

	/** Block index within the sequence. */
	public long counter = 0;

	/** The encryption state. */
	public boolean encrypting = true;

	/** Load from a block id.
	 *
	 * @param blockId identifier of block to load.
	 * @throws Exception if the block cannot be copied.
	 */
	public void loadBlock( int blockId ) throws Exception {
		// An unknown id leaves currentBlock null, and setKey and getData then fail on it.
		CipherSuite2 bs = (CipherSuite2)CipherSuite2.suiteMap.get( blockId );
		// The copy takes the current encrypting flag, so set that flag before loading a block.
		currentBlock = ( bs != null ) ? ( bs.copyWithKeys( encrypting ) ) : ( null );
	}

	/** Set the block for this object to use.
	 *
	 * @param bs the block to use.
	 * @throws Exception if the block cannot be used.
	 */
	public void setBlock( CipherSuite2 bs ) throws Exception {
		currentBlock = bs.copyWithKeys( encrypting );
	}

	/** Set the length of the block.
	 *
	 * @param len the length for this block.
	 */
	public void setLength( int len ) {
		length = len;
	}

	/** Mark the block as being the end.
	 */
	public void finish() {
		finished = true;
		// Finishing also rewinds the index, so a reused state counts from 0 again.
		counter = 0;
	}

	/** Check if this is the last block in a sequence.
	 *
	 * @return <c>true</c> if this block is the last one.
	 */
	public boolean isFinished() {
		return finished;
	}

	/** Return the block sequence index and increment.
	 *
	 * @return the block index.
	 */
	public long nextCounter() {
		// Post-increment: the first call returns 0, then 1.
		return counter++;
	}

	/** Set the encryption key for this block.
	 *
	 * @param key the encryption key.
	 * @throws CryptoException if the key is invalid.
	 */
	public void setKey( byte[] key ) throws CryptoException {
		CipherSuite2 bs = currentBlock;
		// The engine is keyed first, so if this throws, bs.key keeps the old key.
		ByteArrays.writeBytes( bs.cipherEngine, key );
		bs.key = key;
	}

	/** Get the fixed IV of the current block.
	 *
	 * @return the fixed IV bytes.
	 */
	public byte[] getData() {
		// Returns the block's own array, so changes by the caller reach the block.
		return currentBlock.fixedIv;
	}
}
