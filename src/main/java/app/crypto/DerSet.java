/*
 * Encodes a constructed element under tag 48 by encoding each child into a temporary writer, then
 * writing the result to z under the outer tag.
 */
package app.crypto;

public class DerSet extends ConstructedElement {
	public DerSet() {
		tag = 48;
	}

	@Override
	public void writeTo(BufferWriter z) throws CodedException {
		BufferWriter z2 = new BufferWriter();

		for (int k = 0; k < elements.size(); ++k) {
			if ((elements.get(k) instanceof TypedValue)) {
				((TypedValue)(elements.get(k))).writeTo(z2);
			} else {
				// Only TypedValue children, the type newElement creates, are accepted; any other
				// child stops with code 222 before anything reaches z.
				throw new CodedException(222,
						TextDecoder.instance.decode("\u0017=5#g>(&\"(,:&??r6&'9%x04{\u0019%*:nrkljv(", 483));
			}
		}
		z2.outerTag = tag;
		z.writeBytes( z2.encode() );
	}

	@Override
	public BerElement newElement() {
		return new TypedValue();
	}
}
