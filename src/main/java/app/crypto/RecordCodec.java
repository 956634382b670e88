package app.crypto;

import strings.StringDecoder;

/**
 * BER element with tag 0x30 holding a name element and, when the name matches,
 * a child element.
 */
public class RecordCodec extends BerElement
{
	public LocaleCodesExtension buffer;
	public OptionalField decoder;

	public RecordCodec() {
		this.buffer = new LocaleCodesExtension();
		this.decoder = new OptionalField(160);	// 0xa0
		this.tag = 0x30;
	}

	/** Encodes both elements into a nested writer and writes the result under this element's tag.
	 * @param out The writer that receives the encoded element
	 */
	@Override
	public void writeTo(BufferWriter out) throws CodedException
	{
		BufferWriter content = new BufferWriter();
		buffer.writeTo(content);
		decoder.writeTo(content);
		content.outerTag = this.tag;
		out.writeBytes(content.encode());
	}

	/** Decodes the name element, the child element when the name matches, and the end of the content.
	 * @param in The 8-bit buffer
	 * @param pos The start index of the buffer
	 * @return The updated index of the buffer.
	 */
	@Override
	public int decodeContent(byte[] in, int pos)
	{
		pos = buffer.decodeAt(in, pos);
		if (buffer.complete)
		{
			if (!buffer.oid.equals(StringDecoder.decode("", 43 + 120)))
				throw new IllegalArgumentException(new CodedException(224, StringDecoder.decode("", 99) + buffer.oid));
			else
			{
                pos = decoder.decodeChild(in, pos, new ByteArrayChunk());
                if (!decoder.complete)
                    return pos;
            }
            pos = decodeEoc(in, pos);
        }
        return pos;
    }
}
