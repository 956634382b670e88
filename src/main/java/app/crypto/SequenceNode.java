/*
 * Writes header, body and footer into one buffer wrapped under tag 48, and decodes them back in
 * the same order.
 */
package app.crypto;

/* SEQUENCE (tag 0x30) made of a header, a set body and a footer. */
public class SequenceNode extends BerElement {
    public LegacySettings header = new LegacySettings();
    public ListNode body = new ListNode();
    public DerSequence2 footer;

    public SequenceNode() {
        super();
        tag = 48;
        footer = new DerSequence2((ElementTemplate) null);
    }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter tmp = new BufferWriter();
        header.writeTo(tmp);
        body.writeTo(tmp);
        footer.writeTo(tmp);
        tmp.outerTag = tag;
        out.writeChunk(tmp.encode());
    }

    @Override
    public int decodeContent(byte[] buf, int pos) {
        pos = header.decodeAt(buf, pos);
        // Decoding stops at the first part not marked complete and returns the position reached;
        // later parts and the end-of-contents check are not decoded.
        if (!header.complete) {
            return pos;
        }
        pos = body.decodeAt(buf, pos);
        if (!body.complete) {
            return pos;
        }
        pos = footer.decodeAt(buf, pos);
        if (!footer.complete) {
            return pos;
        }
        pos = decodeEoc(buf, pos);
        return pos;
    }
}
