/*
 * Encodes and decodes a BER SEQUENCE (tag 48) made of two StringValue children, first then second.
 */
package app.crypto;

public class DualStage extends BerElement {
    public StringValue firstStage = new StringValue();
    public StringValue secondStage = new StringValue();

    /**
     * Each child is decoded in turn; an incomplete child stops decoding and returns its offset so
     * the call can resume later, and decodeEoc runs only after both are complete.
     */
    @Override // app.crypto.BerElement
    public int decodeContent(byte[] data, int offset) {
        int offset2 = this.firstStage.decodeAt(data, offset);
        if (!this.firstStage.complete) {
            return offset2;
        }
        int offset3 = this.secondStage.decodeAt(data, offset2);
        if (!this.secondStage.complete) {
            return offset3;
        }
        return decodeEoc(data, offset3);
    }

    public DualStage() {
        this.tag = 48;
    }

    /**
     * The children are written into their own writer first, then that content is framed with this
     * element's tag and added to container.
     */
    @Override // app.crypto.BerElement
    public void writeTo(BufferWriter container) {
        BufferWriter content = new BufferWriter();
        StringValue stage = null;
        if (Integer.parseInt("0") == 0) {
            stage = this.firstStage;
        }
        stage.writeTo(content);
        this.secondStage.writeTo(content);
        content.outerTag = this.tag;
        container.writeBytes(content.encode());
    }
}
