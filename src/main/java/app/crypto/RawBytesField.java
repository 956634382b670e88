/*
 * BER element with tag 12 that writes its content bytes as they are.
 */
package app.crypto;

public class RawBytesField extends BerElement {
	public RawBytesField() {
		this.tag = 12;
	}

	@Override
	public void writeTo(BufferWriter out) throws CodedException {
		out.writeTagged(this.content, this.tag);
	}
}
