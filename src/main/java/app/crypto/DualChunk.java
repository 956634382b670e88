package app.crypto;

/**
 * Tag 48 is a constructed BER SEQUENCE holding the two elements.
 */
public class DualChunk extends BerElement {

	// Member variables
	public FixedEncoder   firstStream;
	public FixedEncoder   secondStream;

	// Constructor
	public DualChunk()
	{
		firstStream = new FixedEncoder();
		secondStream = new FixedEncoder();
		tag = 48;
	}

	// Write the elements
	@Override
	public  void writeTo(BufferWriter writer)
			throws CodedException
	{
		ByteCursor encoded;

		// Create a memory buffer to store the result.
		BufferWriter  buffer = new BufferWriter();

		firstStream.writeTo(buffer);

		this.secondStream.writeTo(buffer);

		// Both elements are encoded into the inner buffer first, so the outer tag and length can
		// wrap them.
		buffer.outerTag = this.tag;

		encoded = buffer.encode();

		// Write the encoded bytes.
		writer.writeBytes(encoded);
	}

	// Decode the content.
	@Override
	public  int decodeContent(byte[]  data,
                                     int index)
	{
		// Decode the two elements.
		index = this.firstStream.decodeAt(data, index);

		// Has the content been decoded?
		if (!this.firstStream.complete)
			return (index);

		index = this.secondStream.decodeAt(data, index);
		// When an element is incomplete, the index reached so far is returned and no
		// end-of-content is read.
		if (!this.secondStream.complete)
			return (index);

		// Decode and return the end of content token.
		return (this.decodeEoc(data, index));
	}

}
