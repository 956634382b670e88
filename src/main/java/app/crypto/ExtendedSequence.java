/*
 * Encodes and decodes a SEQUENCE (tag 48) of keyElement, lengthElement and valueElement, then an
 * optional [0] element (160), an optional [1] element (161) and endOfContents. The lengthEnabled
 * flag of each optional child decides whether it is written, and decoding sets that flag by
 * peeking at the next identifier. Decoding is resumable: it returns early while a child is
 * incomplete, and the checked flags keep each presence decision once made.
 */
package app.crypto;

public class ExtendedSequence extends BerElement {
    public DefaultCertFields keyElement = new DefaultCertFields();
    public RequestBuilder lengthElement = new RequestBuilder();
    public ChunkDecoder valueElement = new ChunkDecoder();
    public AsnSet explicitTag = new AsnSet();
    public BooleanSlot implicitTag = new BooleanSlot();
    public SetElement endOfContents = new SetElement();
    public boolean explicitTagChecked = false;
    public boolean implicitTagChecked = false;

    public ExtendedSequence() {
        this.tag = 48;
        this.explicitTag.tag = 160;
        // The [1] element is left out of encoding unless its flag is set later.
        this.implicitTag.lengthEnabled = false;
    }

    /**
     * Same layout, but valueElement is built from the given CodecMarker.
     */
    public ExtendedSequence(CodecMarker fileDecoder) {
        this.valueElement = new ChunkDecoder(fileDecoder);
        this.tag = 48;
        this.explicitTag.tag = 160;
        this.implicitTag.lengthEnabled = false;
    }

    @Override
    public void writeTo(BufferWriter bufferWriter) throws CodedException {
        BufferWriter bufferWriter2 = new BufferWriter();
        CertFields defaultCertFields = this.keyElement;
        // keyElement's value is forced to 1 on every encode.
        defaultCertFields.value = 1;
        this.keyElement.writeTo(bufferWriter2);
        this.lengthElement.writeTo(bufferWriter2);
        this.valueElement.writeTo(bufferWriter2);
        // optional context-specific [0] and [1] elements
        if (this.explicitTag.lengthEnabled) {
            this.explicitTag.tag = 160;
            this.explicitTag.writeTo(bufferWriter2);
        }
        if (this.implicitTag.lengthEnabled) {
            this.implicitTag.tag = 161;
            this.implicitTag.writeTo(bufferWriter2);
        }
        this.endOfContents.writeTo(bufferWriter2);
        // Children are encoded into a separate writer, which is then wrapped under this sequence's
        // tag.
        bufferWriter2.outerTag = this.tag;
        bufferWriter.writeChunk(bufferWriter2.encode());
    }

    @Override
    public int decodeContent(byte[] bArr, int i) {
        BerElement berElement = this.keyElement;
        int i2 = berElement.decodeAt(bArr, i);
        if (!this.keyElement.complete) {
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
        // Waits for at least one more byte before deciding whether the optional [0] element is
        // present.
        if (!this.explicitTagChecked) {
            if (i4 >= bArr.length) {
                return i4;
            }
            if ((bArr[i4] & 255) == 160) {
                this.explicitTag.lengthEnabled = true;
            } else {
                this.explicitTag.lengthEnabled = false;
            }
            this.explicitTagChecked = true;
        }
        if (this.explicitTag.lengthEnabled) {
            i4 = this.explicitTag.decodeAt(bArr, i4);
            if (!this.explicitTag.complete) {
                return i4;
            }
        }
        if (!this.implicitTagChecked) {
            if (i4 >= bArr.length) {
                return i4;
            }
            if ((bArr[i4] & 255) == 161) {
                this.implicitTag.lengthEnabled = true;
            } else {
                this.implicitTag.lengthEnabled = false;
            }
            this.implicitTagChecked = true;
        }
        if (this.implicitTag.lengthEnabled) {
            i4 = this.implicitTag.decodeAt(bArr, i4);
            if (!this.implicitTag.complete) {
                return i4;
            }
        }
        BerElement berElement4 = this.endOfContents;
        int i5 = berElement4.decodeAt(bArr, i4);
        if (!this.endOfContents.complete) {
            return i5;
        }
        // Consumes end-of-contents if this sequence itself used an indefinite length.
        return decodeEoc(bArr, i5);
    }
}
