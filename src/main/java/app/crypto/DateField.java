/*
 * BER element with tag 23 that writes its text as bytes; after parsing, finishContent decodes the
 * content as UTF-8 and takes the tag from the first byte.
 */
package app.crypto;

public class DateField extends BerElement {
	public String text = "";

	public DateField() {
		this.tag = 23;
		this.strictLength = false;
	}

	@Override
	public void writeTo(BufferWriter out) throws CodedException {
		out.writeTagged(ByteUtils.getBytes(this.text), this.tag);
	}

	@Override
	public void finishContent() {
		if (Integer.parseInt("0") == 0) {
			this.text = ByteUtils.decodeUtf8(this.content);
		}
		this.tag = this.firstByte;
	}
}
