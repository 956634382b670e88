package app.crypto;

/**
	A constructed SEQUENCE element containing three elements.
*/

public class AsnSequence extends BerElement
{
	/*
	Fields defined in the sequence.
	*/

	public TlsHandshake firstField = new TlsHandshake();
	public BufferedFilter secondField = new BufferedFilter();
	public DerBitString thirdField = new DerBitString();

	// Binary encoded field cache.
	public byte[] encoded = null;

	/*
	Constructor.
	*/

	public AsnSequence()
	{
		// 48 is 0x30, the constructed SEQUENCE tag.
		tag = 48;

	}

	/**
	Encode this element (and its children).
	*/

	@Override public void writeTo(BufferWriter buffer)
		throws CodedException
	{
		// A cached encoding is written as-is, so field changes don't show while it is non-null.
		if (encoded != null)
		{
			buffer.writeBytes(encoded);
			return;
		}

		BufferWriter wrapper = new BufferWriter();

		// Encode all the fields in order.
		firstField.writeTo(wrapper);
		secondField.writeTo(wrapper);
		thirdField.writeTo(wrapper);

		wrapper.outerTag = tag;
		buffer.writeBytes(wrapper.encode());
	}

	/**
	Decode the children of this element; returns the next data offset.
	*/

	@Override public int decodeContent(byte[] buffer, int start_ofs)
	{
		int next_ofs = 0;

		next_ofs = firstField.decodeAt(buffer, start_ofs);

		// Each field decodes only after the previous one completes; otherwise the offset reached
		// so far is returned.
		if (firstField.complete)
		{
			next_ofs = secondField.decodeAt(buffer, next_ofs);

			if (secondField.complete)
			{
				next_ofs = thirdField.decodeAt(buffer, next_ofs);

				if (thirdField.complete)
				{
					// EOC is consumed only after all three fields are complete.
					next_ofs = decodeEoc(buffer, next_ofs);
					// keep the bytes as read, so the element re-encodes to exactly them
					if (complete)
						encoded = ByteUtils.slice(buffer, start_ofs - length, next_ofs - start_ofs + length);
				}
			}
		}

		return next_ofs;
	}
}
