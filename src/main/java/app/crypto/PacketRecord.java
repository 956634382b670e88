package app.crypto;

public class PacketRecord {
    public byte[] payload = null;

    public int version = 0;

    public int flags = 0;

    public int status = 0;

    public int count = 0;

    public byte[] serialize() {
        PackedByteBuffer buffer = new PackedByteBuffer();
        // placeholder, patched with the payload length below
        buffer.writeMedium(0);
        buffer.writeByte((byte)this.flags);
        buffer.writeByte((byte)this.status);
        buffer.writeInt(this.count);
        if (this.payload != null) {
            buffer.writeBytes(this.payload);
        }
        buffer.putMediumAt(0, this.payload == null ? 0 : this.payload.length);
        return buffer.toByteArray();
    }

    public void deserialize(byte[] data) {
        PackedByteBuffer buffer = new PackedByteBuffer(data);
        this.version = buffer.readMedium();
        this.flags = buffer.readByte() & 255;
        this.status = buffer.readByte() & 255;
        this.count = buffer.readInt();
        this.payload = buffer.readBytes(this.version);
    }
}
