/*
 * Steps through a variable-length header one chunk per flush call. pending is set to the byte
 * count the next step reads, and state records which field that step handles. The layout is a
 * 3-byte lead, one flags byte, six fixed bytes, then optional fields chosen by the flag bits.
 * savedFlags keeps the flags byte for every later branch, and pending 0 marks the end of the
 * header.
 */
package app.crypto;

public class FrameDecoder extends ByteChunker {
    public int savedFlags = 0;
    public int state = 100;

    public FrameDecoder() {
        new TextBuffer();
        // The first chunk of 3 bytes is asked for but never examined; state 100 only advances.
        this.pending = 3;
        this.state = 100;
    }

    // Header flag bits select which optional fields follow, in order 4, 8, 0x10, 2
    @Override
    public void flush(byte[] block, int offset, int length) {
        switch (this.state) {
            case 100:
                this.state = 110;
                this.pending = 1;
                return;
            case 110:
                // A byte with its top bit set sign-extends to a negative int, but the tests below
                // only use bits 2, 4, 8 and 0x10, so they are unaffected.
                this.savedFlags = block[offset];
                this.state = 120;
                this.pending = 6;
                return;
            case 120:
                // Reached after the six fixed bytes, which are skipped. For example, flags 0x18 go
                // to state 140 first, and 0x10 is handled after that field's terminator.
                if ((this.savedFlags & 4) != 0) {
                    this.state = 130;
                    this.pending = 2;
                    return;
                }
                if ((this.savedFlags & 8) != 0) {
                    this.state = 140;
                    this.pending = 1;
                    return;
                }
                if ((this.savedFlags & 0x10) != 0) {
                    this.state = 150;
                    this.pending = 1;
                    return;
                }
                if ((this.savedFlags & 2) != 0) {
                    this.state = 160;
                    this.pending = 2;
                    return;
                }
                this.pending = 0;
                return;
            case 130:
                // The two-byte length is little-endian: bytes 0x05 0x01 give 5 + 256 = 261, so the
                // next step takes 261 bytes. A zero length goes straight on to the next flag.
                int metaFrameSize = (block[offset] & 0xff) + ((block[offset + 1] & 0xff) << 8);
                if (metaFrameSize > 0) {
                    this.state = 131;
                    this.pending = metaFrameSize;
                    return;
                }
                if ((this.savedFlags & 8) != 0) {
                    this.state = 140;
                    this.pending = 1;
                    return;
                }
                if ((this.savedFlags & 0x10) != 0) {
                    this.state = 150;
                    this.pending = 1;
                    return;
                }
                if ((this.savedFlags & 2) != 0) {
                    this.state = 160;
                    this.pending = 2;
                    return;
                }
                this.pending = 0;
                return;
            case 131:
                // The extra bytes themselves are not inspected; only the remaining flags choose
                // the next field.
                this.pending = 0;
                if ((this.savedFlags & 8) != 0) {
                    this.state = 140;
                    this.pending = 1;
                    return;
                }
                if ((this.savedFlags & 0x10) != 0) {
                    this.state = 150;
                    this.pending = 1;
                    return;
                }
                if ((this.savedFlags & 2) != 0) {
                    this.state = 160;
                    this.pending = 2;
                    return;
                }
                this.pending = 0;
                return;
            case 140:
                // This is a zero-terminated field read one byte per call. A nonzero byte leaves
                // state and pending unchanged, so the next byte lands here again, and the zero
                // byte moves on.
                if ((block[offset] & 255) == 0) {
                    if ((this.savedFlags & 0x10) != 0) {
                        this.state = 150;
                        this.pending = 1;
                        return;
                    }
                    if ((this.savedFlags & 2) != 0) {
                        this.state = 160;
                        this.pending = 2;
                        return;
                    }
                    this.pending = 0;
                    return;
                }
                return;
            case 150:
                if ((block[offset] & 255) == 0) {
                    if ((this.savedFlags & 2) != 0) {
                        this.state = 160;
                        this.pending = 2;
                        return;
                    }
                    this.pending = 0;
                    return;
                }
                return;
            case 160:
                // The last optional field is two bytes that are not checked, and the header ends
                // here.
                this.pending = 0;
                return;
            default:
                return;
        }
    }
}
