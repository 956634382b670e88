/*
 * Encodes and decodes a DER sequence of an algorithm identifier followed by a bit string. On
 * decode it turns the bit string's payload into a typed element, chosen by the algorithm OID and
 * stored in pending.
 */
package app.crypto;

public class CryptoRequest extends BerElement {

	public BufferedFilter inbound = new BufferedFilter();
	public DerBitString outbound = new DerBitString();
	public BerElement pending = null;

	public CryptoRequest() {
		super.tag = 48;
	}

	@Override
	public void writeTo(BufferWriter node) throws CodedException {
		BufferWriter temp = new BufferWriter();
		inbound.writeTo(temp);
		outbound.writeTo(temp);

		temp.outerTag = super.tag;
		node.writeBytes(temp.encode());
	}

	@Override
	public int decodeContent(byte[] buf, int res) {
		// Each stage returns the offset it reached, and an incomplete part stops decoding there
		// without touching pending.
		res = inbound.decodeAt(buf, res);
		if (!inbound.complete)
			return res;
		res = outbound.decodeAt(buf, res);
		if (!outbound.complete)
			return res;

		byte[] v = outbound.content;

		// the leading byte counts unused bits and has to be zero
		if (v[0] != 0x00) {
			throw new CodedException(225, StringDecoder.instance.decode(105, ""));
		}

		AttributeType type;
		// This strips the unused-bits byte, so content {0x00, 0xAB, 0xCD} gives data {0xAB, 0xCD}.
		byte[] data = new byte[v.length - 1];

		System.arraycopy(v, 1, data, 0, data.length);

		type = inbound.algorithm;

		if (type.oid.equals(StringDecoder.instance.decode(455, ""))) {
			pending = new PairStage();
			pending.decodeAt(data, 0);
		} else if (inbound.algorithm.oid.equals(StringDecoder.instance.decode(159, ""))) {
			pending = new FixedEncoder();
			pending.decodeAt(data, 0);
		} else if (inbound.algorithm.oid.equals(StringDecoder.instance.decode(6, ""))) {
			pending = new DerBitString(data);
		} else if (!inbound.algorithm.oid.equals(StringDecoder.instance.decode(14, ""))
				&& !inbound.algorithm.oid.equals(StringDecoder.instance.decode(5, ""))) {
			throw new CodedException(225, StringDecoder.instance.decode(104, ""));
		} else
			pending = new DerBitString(data);

		return decodeEoc(buf, res);
	}

}
