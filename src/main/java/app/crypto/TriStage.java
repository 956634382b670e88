package app.crypto;

public class TriStage extends BerElement {
    public BitstreamDecoder macData = new BitstreamDecoder();
    public ChunkDecoder authSafe = new ChunkDecoder();
    public LegacySettings version = new LegacySettings();
    public boolean primed = false;

    public TriStage() {
        this.tag = 48;
    }

    @Override // app.crypto.BerElement
    public int decodeContent(byte[] data, int offset) {
        // Decoding order is fixed: version, then authSafe, then the optional macData. An
        // incomplete child stops here and returns its offset so the call can resume later.
        int offset2 = this.version.decodeAt(data, offset);
        if (!this.version.complete) {
            return offset2;
        }
        int offset3 = this.authSafe.decodeAt(data, offset2);
        if (!this.authSafe.complete) {
            return offset3;
        }
        // The optional macData is present when the next tag is a SEQUENCE
        if (!this.primed) {
            // If no byte is available to peek at, primed stays false and the check is retried on
            // the next call.
            if (offset3 >= data.length) {
                return offset3;
            }
            if ((data[offset3] & 255) == 48) {
                this.macData.lengthEnabled = true;
            }
            // The tag check must run only once. On later resumed calls the first byte at offset3
            // may already be inside macData.
            this.primed = true;
        }
        if (this.macData.lengthEnabled) {
            offset3 = this.macData.decodeAt(data, offset3);
            if (!this.macData.complete) {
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
            integerValue = this.version;
        }
        integerValue.writeTo(content);
        if (Integer.parseInt("0") == 0) {
            this.authSafe.writeTo(content);
        }
        // Mirrors decoding, so an absent macData is left out of the output rather than
        // encoded empty.
        if (this.macData.lengthEnabled) {
            this.macData.writeTo(content);
        }
        content.outerTag = this.tag;
        container.writeBytes(content.encode());
    }
}
