/*
 * Holds raw bit-string content under tag 3 and emits it through writeCheckedBytes with that tag.
 */
package app.crypto;

public class DerBitString extends BerElement {
	public DerBitString() {
		tag = 3;
	}

	public DerBitString( byte[] buffer ) {
		tag = 3;
		content = buffer;
	}

	@Override
	public void writeTo(BufferWriter z) throws CodedException {
		z.writeCheckedBytes(content, tag);
	}
}
