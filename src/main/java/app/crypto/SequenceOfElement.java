/*
 * Encodes a SEQUENCE OF (tag 48) whose items must all be ChunkDecoder instances, and newElement
 * supplies ChunkDecoder items.
 */
package app.crypto;

/**
 * ASN.1 SEQUENCE OF wrapper.
 */
public class SequenceOfElement extends ConstructedElement {
    public SequenceOfElement() {
        this.tag = 48;
    }

    @Override
    public void writeTo(BufferWriter bufferWriter) throws CodedException {
        BufferWriter bufferWriter2 = new BufferWriter();
        for (int i = 0; i < this.elements.size(); i++) {
            // Any other element type aborts encoding with a CodedException.
            if (!(this.elements.get(i) instanceof ChunkDecoder)) {
                throw new CodedException(222, StringDecoder.decode(493, ""));
            }
            ((ChunkDecoder) this.elements.get(i)).writeTo(bufferWriter2);
        }
        bufferWriter2.outerTag = this.tag;
        bufferWriter.writeChunk(bufferWriter2.encode());
    }

    @Override
    public BerElement newElement() {
        return new ChunkDecoder();
    }
}
