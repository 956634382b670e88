/*
 * Encodes and decodes a BER SEQUENCE (tag 48) that holds an OctetStringElement followed by a
 * RawContent.
 */
package app.crypto;

public class CompositeStage extends BerElement {
    public OctetStringElement firstStage = new OctetStringElement();
    public RawContent secondStage = new RawContent();

    /**
     * Decodes the children in order. If one is incomplete, its offset is returned so a later call
     * with more data can resume, and the end marker is read through decodeEoc only after both
     * children finish.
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

    public CompositeStage() {
        this.tag = 48;
    }

    /**
     * Encodes both children in order into a separate writer, then wraps that content under this
     * element's tag before adding it to container.
     */
    @Override // app.crypto.BerElement
    public void writeTo(BufferWriter container) throws CodedException {
        BufferWriter content = new BufferWriter();
        OctetStringElement stage = null;
        if (Integer.parseInt("0") == 0) {
            stage = this.firstStage;
        }
        stage.writeTo(content);
        this.secondStage.writeTo(content);
        content.outerTag = this.tag;
        container.writeBytes(content.encode());
    }
}
