/*
 * Encodes a key as a DER sequence of version 0, an algorithm sequence of two OIDs, and an octet
 * string. That octet string wraps an inner sequence holding version 1, the curveKeyA bytes and,
 * optionally, a public-key block.
 */
package app.crypto;

public class CertificateMessage extends BerElement {

	public KeyPair certificate;

	public CertificateMessage() {
		// 48 is the universal constructed SEQUENCE tag.
		tag = 48;
	}

	@Override
	public void writeTo(BufferWriter node) throws CodedException {
		BufferWriter seq = new BufferWriter(), inner, temp;

		seq.setConstructed();
		seq.writeOid(StringDecoder.instance.lookup("", 2079));
		seq.writeOid(certificate.getAlgorithm());
		inner = new BufferWriter();
		inner.setConstructed();
		inner.writeInt(1);
		inner.writeTagged(certificate.curveKeyA, 4);
		if (certificate.curveKeyB != null && certificate.curveKeyC != null) {
			if (certificate.curveKeyB.length > 0 && certificate.curveKeyC.length > 0) {
				temp = new BufferWriter();
				// 161 is the context-specific constructed tag [1], written only when curveKeyB and
				// curveKeyC are both non-null and non-empty.
				temp.beginTagged(161);
				temp.writeUnsignedBytes(certificate.encodePublic(false), 3);
				temp.endContainer();
				inner.writeNode(temp);
			}
		}
		temp = new BufferWriter();
		temp.setConstructed();
		temp.writeInt(0);
		temp.writeBytes(seq.encode());
		temp.writeTagged(inner.getEncoded(), 4);
		node.writeBytes(temp.encode());
	}

}
