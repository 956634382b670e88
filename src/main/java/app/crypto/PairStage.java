/*
 * Encodes and decodes a BER SEQUENCE (tag 48) of two FixedEncoder children, kept in the order
 * first then second.
 */
package app.crypto;

public class PairStage extends BerElement {
    public FixedEncoder firstStage = new FixedEncoder();
    public FixedEncoder secondStage = new FixedEncoder();

    /**
     * Decodes first then second. Whichever is incomplete has its offset returned, so a later call
     * with more data resumes there, and the end marker is checked only once both finish.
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

    public PairStage() {
        this.tag = 48;
    }

    /**
     * Builds the children's encoding in a separate writer, then wraps it under this element's tag
     * before writing it to container.
     */
    @Override // app.crypto.BerElement
    public void writeTo(BufferWriter container) throws CodedException {
        BufferWriter content = new BufferWriter();
        FixedEncoder fixedEncoder = null;
        if (Integer.parseInt("0") == 0) {
            fixedEncoder = this.firstStage;
        }
        fixedEncoder.writeTo(content);
        this.secondStage.writeTo(content);
        content.outerTag = this.tag;
        container.writeBytes(content.encode());
    }
}
