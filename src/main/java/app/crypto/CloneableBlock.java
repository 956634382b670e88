package app.crypto;

// Cloneable 256-bit digest with a 136-byte block.
public class CloneableBlock extends SpongeDigest {

	public CloneableBlock()
	{
		// Set the length of the hash in bits and the block size.
		outputBits = 256;
		blockSize = 136;

		// Construction cannot throw; any failure from initialize is dropped here.
		try
		{
			// Initialize the hash state.
			initialize();
		} catch (Exception ex) {}
	}

	// Create a new copy.
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// A freshly initialized instance is built first, then copyTo overwrites its state with
		// this one's.
		CloneableBlock newInstance = new CloneableBlock();

		// Copy current state to the new instance.
		copyTo(newInstance);

		return (newInstance);
	}


}
