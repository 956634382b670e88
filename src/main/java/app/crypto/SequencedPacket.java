package app.crypto;

public class SequencedPacket extends PacketRecord {

    public int blockIndex;

    public SequencedPacket() {
        blockIndex = 0;
    }

    @Override
    public byte[] serialize() {
        PackedByteBuffer buffer = new PackedByteBuffer();
        buffer.writeInt(blockIndex);
        payload = buffer.toByteArray();
        type = 3;
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] buffer) {
        // Base class fills payload first, then blockIndex is read from it.
        super.deserialize(buffer);
        PackedByteBuffer readBuffer = new PackedByteBuffer(payload);
        blockIndex = readBuffer.readInt();
    }

}
