package app.crypto;

/* SEQUENCE (tag 0x30) made of a header, a set body and a footer. */
public class SequenceNode extends AsnValue {
    public LegacySettings header = new LegacySettings();
    public ListNode body = new ListNode();
    public DerSequence2 footer;

    public SequenceNode() {
        super();
        tag = 48;
        footer = new DerSequence2((ElementTemplate) null);
    }

    @Override
    public void encodeTo(BufferedWriter out) throws CodedException {
        BufferedWriter tmp = new BufferedWriter();
        header.encodeTo(tmp);
        body.encodeTo(tmp);
        footer.encodeTo(tmp);
        tmp.outerTag = tag;
        out.appendRaw(tmp.toByteArray());
    }

    @Override
    public int parseBody(byte[] buf, int pos) {
        pos = header.processBuffer(buf, pos);
        if (!header.ready) {
            return pos;
        }
        pos = body.processBuffer(buf, pos);
        if (!body.ready) {
            return pos;
        }
        pos = footer.processBuffer(buf, pos);
        if (!footer.ready) {
            return pos;
        }
        pos = consumeEndMarkerAt(buf, pos);
        return pos;
    }
}
