/*
 * An element with tag 4 that carries a raw byte array and writes it as tagged content.
 */
package app.crypto;

public class ByteArrayChunk extends BerElement {

	/// Constructor
	public ByteArrayChunk()
	{
		tag = 4;
	}

	// Constructor
	public ByteArrayChunk(byte[] content)
	{
		tag = 4;
		this.content = content;
	}

	// Write the byte array
	@Override
	public void writeTo(BufferWriter writer)
			throws CodedException
	{
		writer.writeTagged(content,  tag);
	}

}
