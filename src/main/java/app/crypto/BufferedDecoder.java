/*
 * Encodes and decodes a sequence made of a header, a body whose child type is chosen by the
 * header's oid, and an optional trailer. writeTo emits the trailer only when trailer.lengthEnabled
 * is set. decodeContent sets that flag when bytes follow the body, so a decoded object written
 * back keeps the trailer it was read with.
 */
package app.crypto;

public class BufferedDecoder extends BerElement
{
	public DefaultAsnField header = new DefaultAsnField();
	public OptionalField body = new OptionalField(160);
	public ListEncoder trailer = new ListEncoder();
	public boolean headerChecked = false;

	public BufferedDecoder()
	{
		tag = 48; // sequence
	}

	@Override
	public void writeTo(final BufferWriter buffer) throws CodedException
	{
		// Children are written into a separate writer so the finished content can be wrapped under
		// this element's tag before it reaches the caller's buffer.
		BufferWriter sequence = new BufferWriter();
		header.writeTo(sequence);
		body.writeTo(sequence);
		if (trailer.lengthEnabled)
		{
			trailer.tag = 49; // set
			trailer.writeTo(sequence);
		}
		sequence.outerTag = tag;
		buffer.writeNode(sequence.encode());
	}

	@Override
	public int decodeContent(final byte[] in, int pos)
	{
		pos = header.decodeAt(in, pos);
		// An incomplete header stops decoding here; the position reached is returned, and body and
		// trailer are left untouched.
		if (!header.complete)
		{
			return pos;
		}
		// The oid picks the body's child type; as with the header, each branch returns early if
		// the body is incomplete.
		if (header.oid.equals(StringDecoder.instance.decodeString("&6+4#(-0.qrww}kwiy{dz|c\u007fab", 70 + 113)))
		{
			pos = body.decodeChild(in, pos, new RecordEncoder());
			if (!body.complete)
			{
				return pos;
			}
		}
		else if (header.oid.equals(StringDecoder.instance.decodeString("$8%6!.+2,/,uu{mukwufxze}c}", 98 - 45)))
		{
			pos = body.decodeChild(in, pos, new RecordCodec());
			if (!body.complete)
			{
				return pos;
			}
		} else {
			// Any other oid is rejected with code 0xe0, with the oid appended to the message.
			throw new CodedException(0xe0, StringDecoder.instance.decodeString("Qktbkfmeewkk0R}}`pxc5Mcky=q}jdaw$lbbf}cmeh|/",4)+header.oid);
		}
		if (pos < in.length)
		{
			// Only the first call that has bytes left after the body looks at the next byte, where
			// 49 marks a trailer; headerChecked keeps that choice for later calls.
			if (!headerChecked)
			{
				if ((in[pos] & (int)0xff) == 49)
					trailer.lengthEnabled = true;
				else
					trailer.lengthEnabled = false;
			}
			headerChecked = true;
			if (trailer.lengthEnabled)
				pos = trailer.decodeAt(in,pos);
		}
		return decodeEoc(in,pos);
	}

}
