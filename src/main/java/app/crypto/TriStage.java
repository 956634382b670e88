package app.crypto;

public class TriStage extends BerElement {
    public BitstreamDecoder thirdStage = new BitstreamDecoder();
    public ChunkDecoder secondStage = new ChunkDecoder();
    public LegacySettings firstStage = new LegacySettings();
    public boolean primed = false;

    public TriStage() {
        this.tag = 48;
    }

    @Override // app.crypto.BerElement
    public int decodeContent(byte[] data, int offset) {
        // Decoding order is fixed: first, then second, then the optional third element. An
        // incomplete child stops here and returns its offset so the call can resume later.
        int offset2 = this.firstStage.decodeAt(data, offset);
        if (!this.firstStage.complete) {
            return offset2;
        }
        int offset3 = this.secondStage.decodeAt(data, offset2);
        if (!this.secondStage.complete) {
            return offset3;
        }
        // The optional third element is present when the next tag is a SEQUENCE
        if (!this.primed) {
            // If no byte is available to peek at, primed stays false and the check is retried on
            // the next call.
            if (offset3 >= data.length) {
                return offset3;
            }
            if ((data[offset3] & 255) == 48) {
                this.thirdStage.lengthEnabled = true;
            }
            // The tag check must run only once. On later resumed calls the first byte at offset3
            // may already be inside the third element.
            this.primed = true;
        }
        if (this.thirdStage.lengthEnabled) {
            offset3 = this.thirdStage.decodeAt(data, offset3);
            if (!this.thirdStage.complete) {
                return offset3;
            }
        }
        return decodeEoc(data, offset3);
    }

    @Override // app.crypto.BerElement
    public void writeTo(BufferWriter container) throws CodedException {
        BufferWriter content = new BufferWriter();
        IntegerValue integerValue = null;
        if (Integer.parseInt("0") == 0) {
            integerValue = this.firstStage;
        }
        integerValue.writeTo(content);
        if (Integer.parseInt("0") == 0) {
            this.secondStage.writeTo(content);
        }
        // Mirrors decoding, so an absent third element is left out of the output rather than
        // encoded empty.
        if (this.thirdStage.lengthEnabled) {
            this.thirdStage.writeTo(content);
        }
        content.outerTag = this.tag;
        container.writeBytes(content.encode());
    }
}
