/*
 * Encodes a constructed element under tag 48: writeTo encodes each child into a temporary writer,
 * then writes the result to z under the outer tag.
 */
package app.crypto;

public class DerSequence extends ConstructedElement {
	public DerSequence() {
		tag = 48;
	}

	@Override
	public void writeTo(BufferWriter z) throws CodedException {
		BufferWriter z2 = new BufferWriter();

		for (int k = 0; k < elements.size(); ++k) {
			if ((elements.get(k) instanceof AsnSequenceWithFlag)) {
				((AsnSequenceWithFlag)(elements.get(k))).writeTo(z2);
			} else {
				// Only AsnSequenceWithFlag children, the type newElement creates, are accepted;
				// any other child stops with code 222 before anything reaches z.
				throw new CodedException(222,
						TextDecoder.instance.decode("Aog}9lzptz~thmm$`tug{*bb-Kwdt|`}zxd6", 21));
			}
		}
		z2.outerTag = tag;
		z.writeBytes( z2.encode() );
	}

	@Override
	public BerElement newElement() {
		return new AsnSequenceWithFlag();
	}
}
