/*
 * Writes three CertFields in a fixed order under tag 0x30 and reads them back in that same order.
 * Decoding stops at the first part that is not complete and returns the index reached so far. Only
 * after all three parts are complete does it read the closing end-of-contents through decodeEoc.
 */
package app.crypto;

public class CascadeFilter extends BerElement
{	public CertFields first = new CertFields();
	public CertFields second = new CertFields();
	public CertFields third = new CertFields();

	public CascadeFilter()
	{	tag = 0x30;
	}

	@Override
	public void writeTo(BufferWriter out) throws CodedException
	{	BufferWriter w = new BufferWriter();
		first.writeTo(w);
		second.writeTo(w);
		third.writeTo(w);
		w.outerTag = tag;
		out.writeBytes(w.encode());
	}
	@Override
	public int decodeContent(byte[] data, int index)
	{	index = first.decodeAt(data, index);
		if (!first.complete) return index;
		index = second.decodeAt(data, index);
		if (!second.complete) return index;
		index = third.decodeAt(data, index);
		if (!third.complete) return index;
		return decodeEoc(data, index);
	}
}
