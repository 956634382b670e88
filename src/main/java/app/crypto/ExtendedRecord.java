/*
 * Reads and writes a tagged SEQUENCE of three optional context-tagged fields, [0] and [2] as
 * BufferedFilter and [1] as DefaultSettings. Decoding walks the tags in order and replaces a
 * field's default object only when its tag appears. Encoding leaves out [0] and [1] when their
 * identifiers match a pooled default, and always writes [2].
 */
package app.crypto;

public class ExtendedRecord extends ObjectIdentifier {

    public BufferedFilter nameNode;
    public DefaultSettings valueNode;
    public BufferedFilter extraNode;

    public ExtendedRecord() { this.nameNode = new BufferedFilter(); this.valueNode = new DefaultSettings(); this.extraNode = new BufferedFilter(); this.tag = 48; this.nameNode.algorithm.oid = StringPool.instance.decode("", 731); }

    @Override
    public void finishContent() {
    }

    @Override
    public int decodeContent(byte[] data, int offset) {
        int pos;
        // Each tag is tested in turn at the current position; an absent field keeps the object the
        // constructor made, and the position does not move.
        if ((data[offset] & 0xff) == 160) {
            BerElement element = new BerElement();
            element.tag = 160;
            // decodeAt returns the offset just past the whole [0] element; only its content bytes
            // go to the new node.
            int next = element.decodeAt(data, offset);
            this.nameNode = new BufferedFilter();
            pos = next;
            this.nameNode.decode(element.content);
        } else {
            pos = offset;
        }
        if (readUnsigned(data, pos) == 161) {
            BerElement element = new BerElement();
            element.tag = 161;
            int next = element.decodeAt(data, pos);
            this.valueNode = new DefaultSettings();
            pos = next;
            this.valueNode.decode(element.content);
        }
        int end;
        if (readUnsigned(data, pos) == 162) {
            BerElement element = new BerElement();
            element.tag = 162;
            int next = element.decodeAt(data, pos);
            this.extraNode = new BufferedFilter();
            end = next;
            this.extraNode.decode(element.content);
        } else {
            // With no [2], the end is where [1] or [0] ended, or the starting offset when all
            // three are absent.
            end = pos;
        }
        this.complete = true;
        return end;
    }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter inner = new BufferWriter();
        // [0] is written only when it differs from its default value
        if (!this.nameNode.algorithm.oid.equals(StringPool.instance.decode("", 63))) {
            BufferWriter fieldWriter = new BufferWriter();
            this.nameNode.writeTo(fieldWriter);
            fieldWriter.outerTag = 160;
            inner.writeBytes(fieldWriter.encode());
        }
        // [1] is written only when it differs from its default value
        if (!this.valueNode.options.algorithm.oid.equals(StringPool.instance.decode("", 9 + 104))) {
            BufferWriter fieldWriter = new BufferWriter();
            this.valueNode.writeTo(fieldWriter);
            fieldWriter.outerTag = 161;
            inner.writeBytes(fieldWriter.encode());
        }
        // [2] has no default check, so it is written even when unchanged.
        BufferWriter fieldWriter = new BufferWriter();
        this.extraNode.writeTo(fieldWriter);
        fieldWriter.outerTag = 162;
        inner.writeBytes(fieldWriter.encode());
        inner.outerTag = this.tag;
        out.writeBytes(inner.encode());
    }
}
