package app.crypto;

import java.util.Arrays;

/* HTTP/2 DATA frame (RFC 7540 6.1): the data without its padding; flag 0x1 ends the stream, 0x8 marks padding. */
public class SecureRecord extends PacketRecord {
    public byte[] data = null;
    public int padLength = 0;

    /** END_STREAM is set. */
    public boolean isFlagged() {
        return (this.flags & 1) == 1;
    }

    @Override
    public void deserialize(byte[] data) {
        super.deserialize(data);
        int start = 0;
        int end = this.payload.length;
        if ((this.flags & 8) == 8) {
            // The pad length is the first payload byte read unsigned: 0xFF gives 255.
            this.padLength = this.payload.length > 0 ? this.payload[0] & 255 : 0;
            start = 1;
            end -= this.padLength;
        }
        // Padding longer than the rest of the payload fails with code 1. So does a padded frame
        // with an empty payload, where start 1 exceeds end 0.
        if (end < start) {
            throw new CodedException(1, "Invalid frame length");
        }
        // Leaves out the pad-length byte and the padding.
        this.data = Arrays.copyOfRange(this.payload, start, end);
    }
}
