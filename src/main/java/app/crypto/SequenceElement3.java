/*
 * Encodes and decodes a SEQUENCE (tag 48) made of a LegacySettings header followed by a
 * DerSequence2 payload, in that order both ways.
 */
package app.crypto;

public class SequenceElement3 extends BerElement {

    public LegacySettings header;
    public DerSequence2 payload;

    public SequenceElement3() { this.header = new LegacySettings(); this.payload = new DerSequence2(); this.tag = 48; }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter inner = new BufferWriter();
        this.header.writeTo(inner);
        this.payload.writeTo(inner);
        inner.outerTag = this.tag;
        out.writeBytes(inner.encode());
    }

    @Override
    public int decodeContent(byte[] data, int offset) {
        int pos = this.header.decodeAt(data, offset);
        // When a part is incomplete, the position it reached is returned at once, and the
        // remaining parts and the end-of-contents check are skipped.
        if (!this.header.complete) {
            return pos;
        }
        int pos2 = this.payload.decodeAt(data, pos);
        if (!this.payload.complete) {
            return pos2;
        }
        return decodeEoc(data, pos2);
    }
}
