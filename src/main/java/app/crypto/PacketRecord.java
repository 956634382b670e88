/*
 * Converts a record to and from one byte layout. The layout is the payload length via
 * writeMedium/readMedium, a type byte, a flags byte, the stream id via writeInt/readInt, then the
 * payload. serialize writes a zero length first and patches it once the payload is known.
 */
package app.crypto;

public class PacketRecord {
    public byte[] payload = null;

    public int length = 0;

    public int type = 0;

    public int flags = 0;

    public int streamId = 0;

    public byte[] serialize() {
        PackedByteBuffer buffer = new PackedByteBuffer();
        // placeholder, patched with the payload length below
        buffer.writeMedium(0);
        buffer.writeByte((byte)this.type);
        buffer.writeByte((byte)this.flags);
        buffer.writeInt(this.streamId);
        if (this.payload != null) {
            buffer.writeBytes(this.payload);
        }
        // A null payload is encoded as length 0 with no payload bytes. serialize takes the length
        // from the payload and ignores the length field.
        buffer.putMediumAt(0, this.payload == null ? 0 : this.payload.length);
        return buffer.toByteArray();
    }

    public void deserialize(byte[] data) {
        PackedByteBuffer buffer = new PackedByteBuffer(data);
        this.length = buffer.readMedium();
        // Masking keeps type and flags in 0..255 instead of sign-extending, so byte 0xFF becomes
        // 255, not -1.
        this.type = buffer.readByte() & 255;
        this.flags = buffer.readByte() & 255;
        this.streamId = buffer.readInt();
        // The length read from the header decides how many payload bytes follow.
        this.payload = buffer.readBytes(this.length);
    }
}
