/*
 * Encodes a SEQUENCE (tag 48) as tagElement, lengthElement and valueElement in that order, and
 * decodes them back in the same order.
 */
package app.crypto;

/**
 * ASN.1 SEQUENCE made of three fixed elements.
 */
public class SequenceElement extends BerElement {
    public FrameCodec tagElement = new FrameCodec();
    public EmptyNode lengthElement = new EmptyNode();
    public DerBitString valueElement = new DerBitString();

    public SequenceElement() {
        this.tag = 48;
    }

    @Override
    public void writeTo(BufferWriter bufferWriter) throws CodedException {
        BufferWriter bufferWriter2 = new BufferWriter();
        this.tagElement.writeTo(bufferWriter2);
        this.lengthElement.writeTo(bufferWriter2);
        this.valueElement.writeTo(bufferWriter2);
        // Children go into their own writer, which is wrapped under this tag when written out.
        bufferWriter2.outerTag = this.tag;
        bufferWriter.writeChunk(bufferWriter2.encode());
    }

    /**
     * Resumable decode: it returns as soon as a child is incomplete, and children already complete
     * pass straight through on the next call. decodeEoc then handles an indefinite outer length.
     */
    @Override
    public int decodeContent(byte[] bArr, int i) {
        BerElement berElement = this.tagElement;
        int i2 = berElement.decodeAt(bArr, i);
        if (!this.tagElement.complete) {
            return i2;
        }
        BerElement berElement2 = this.lengthElement;
        int i3 = berElement2.decodeAt(bArr, i2);
        if (!this.lengthElement.complete) {
            return i3;
        }
        BerElement berElement3 = this.valueElement;
        int i4 = berElement3.decodeAt(bArr, i3);
        if (!this.valueElement.complete) {
            return i4;
        }
        return decodeEoc(bArr, i4);
    }
}
