package app.crypto;

/**
 * Position has no field of its own; it is kept in the key state's keyType, so loading, saving or
 * copying a key also moves the position.
 */
public class StreamState extends Record {

	/** Working key state of the stream. */
	public KeyPair state = new KeyPair();

	/** The input text buffer. */
	public TextBuffer input = new TextBuffer();

	/** The output text buffer. */
	public TextBuffer output = new TextBuffer();

	/** Get the current position in the stream.
	 *
	 * @return The stream position.
	 */
	public int getPosition() {
		return state.keyType;
	}

	/** Set the current position in the stream.
	 *
	 * @param position The stream position.
	 */
	public void setPosition( int position ) {
		state.keyType = position;
	}

	/** Load the state from a keypair.
	 *
	 * @param kp the key to copy from.
	 * @param sa flag passed on to the copy.
	 */
	public void loadState( KeyPair kp, boolean sa ) {
		state.copyFrom( kp, sa );
	}

	/** Save the state to a keypair.
	 *
	 *  @param kp the key to copy to.
	 *  @param sa flag passed on to the copy.
	 */
	public void saveState( KeyPair kp, boolean sa ) {
		kp.copyFrom( state, sa );
	}

	/** Reset the stream. This clears the key state and both buffers, and sets the position back to 0.
	 */
	public void reset() {
		 // The position is set after clear() so it ends at 0 whatever clear() leaves in keyType.
		 state.clear();
		input.clear();
		output.clear();
		setPosition( 0 );
	}

	/** Determine whether or not the stream state is ready for use. This means that neither a
	 *  public nor a private key is attached to it.
	 * @return True if there is no key in the stream.
	 */
	public boolean isReady() {
		// True only when neither key is attached, so a ready stream is also open.
		return !state.hasPublic() && !state.hasPrivate();
	}

	/** Determine whether or not the stream state is open. This means that there is no
	 *  private key attached to it.
	 * @return True if there is no private key in the stream.
	 */
	public boolean isOpen() {
		return !state.hasPrivate();
	}

	/** Copy the key state of another stream into this one.
	 *
	 * @param s The stream to copy from.
	 */
	public void copyFrom( StreamState s ) {
		// Only the key state is copied. Buffers stay as they are, and the flag is always false
		// here.
		state.copyFrom( s.state, false );
	}

	/** Clear both the input and output buffers.
	 */
	public void clearBuffers() {
		input.clear();
		output.clear();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
};
