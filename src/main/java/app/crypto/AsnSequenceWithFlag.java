package app.crypto;

/**
	A constructed SEQUENCE element containing an ASN.1 OID,
	an optional field, and a final field. The optional field
	is present only if the byte after the OID is tag 1.
*/

public class AsnSequenceWithFlag extends BerElement
{
	/*
	Fields defined in the sequence.
	*/

	public ObjectIdentifier firstField = new ObjectIdentifier();
	public BerElement optionalField = new BerElement();
	public ByteArrayChunk lastField = new ByteArrayChunk();

	/**
	 * True once the presence of the optional field has been decided.
	 */

	public boolean optionalPresent = false;

	public AsnSequenceWithFlag()
	{
		tag = 48;
		// Tag 1 matches the byte that decodeContent checks to detect this field.
		optionalField.tag = 1;
	}

	/**
	Encode this element (and its children).
	*/

	@Override public void writeTo(BufferWriter buffer)
		throws CodedException
	{
		BufferWriter wrapper = new BufferWriter();

		// Encode all the fields in order.
		firstField.writeTo(wrapper);
		// Written only when lengthEnabled, so a decoded value re-encodes with the same shape.
		if (optionalField.lengthEnabled) optionalField.writeTo(wrapper);
		lastField.writeTo(wrapper);

		wrapper.outerTag = tag;
		buffer.writeBytes(wrapper.encode());
	}

	/**
	Decode the children of this element; returns the next data offset.
	*/

	@Override public int decodeContent(byte[] buffer, int start_ofs)
	{
		int next_ofs = firstField.decodeAt(buffer, start_ofs);

		if (!firstField.complete)
		{
			// Stops before the optional-field decision if the OID is incomplete.
			return next_ofs;
		}

		// Optional field is present if tag 1 is next.
		if (!optionalPresent)
		{
			// If the data ends right after the OID, no decision is recorded, so a later call can
			// check again.
			if (next_ofs >= buffer.length) return next_ofs;
			// Only the next tag byte is examined, masked to 0..255.
			if ((0xFF & buffer[next_ofs]) == 1)
			{
				optionalField.lengthEnabled = true;
			}

			else
			{
				optionalField.lengthEnabled = false;
			}

			// The decision is made once; later calls reuse it.
			optionalPresent = true;
		}

		if (optionalField.lengthEnabled)
		{
			next_ofs = optionalField.decodeAt(buffer, next_ofs);
		}

		next_ofs = lastField.decodeAt(buffer, next_ofs);

		if (lastField.complete)
		{
			// EOC is consumed only after the last field completes.
			next_ofs = decodeEoc(buffer, next_ofs);
		}

		return next_ofs;
	}
}
