/*
 * Encodes four fields into a scratch writer in a fixed order, then wraps them under tag 48 (a
 * constructed DER SEQUENCE). Decoding reads the same fields in the same order.
 */
package app.crypto;

/**
 * KeyTransRecipientInfo (RFC 5652 6.2.1): version, issuer and serial number of the recipient's
 * certificate, key encryption algorithm and the encrypted content-encryption key.
 */
public class ChainedFilter extends BerElement {
    public IntegerValue version = new IntegerValue();
    public CompositeStage recipient = new CompositeStage();
    public DefaultCipherParams algorithm = new DefaultCipherParams();
    public ByteArrayChunk encryptedKey = new ByteArrayChunk();

    public ChainedFilter() {
        tag = 48;
    }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter tmp = new BufferWriter();
        version.writeTo(tmp);
        recipient.writeTo(tmp);
        algorithm.writeTo(tmp);
        encryptedKey.writeTo(tmp);
        // The tag is set only after the contents are written, so encode() wraps all four fields at
        // once.
        tmp.outerTag = tag;
        out.writeChunk(tmp.encode());
    }

    @Override
    public int decodeContent(byte[] buf, int pos) {
        pos = version.decodeAt(buf, pos);
        // Decoding stops at the first field left incomplete and returns the position reached; the
        // later fields are left untouched.
        if (!version.complete) {
            return pos;
        }
        pos = recipient.decodeAt(buf, pos);
        if (!recipient.complete) {
            return pos;
        }
        pos = algorithm.decodeAt(buf, pos);
        if (!algorithm.complete) {
            return pos;
        }
        pos = encryptedKey.decodeAt(buf, pos);
        if (!encryptedKey.complete) {
            return pos;
        }
        return decodeEoc(buf, pos);
    }
}
