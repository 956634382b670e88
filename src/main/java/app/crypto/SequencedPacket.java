/*
 * Packet record of type 3 whose payload is a single integer error code, packed on serialize and
 * read back on deserialize.
 */
package app.crypto;

public class SequencedPacket extends PacketRecord {

    public int errorCode;

    public SequencedPacket() {
        errorCode = 0;
    }

    @Override
    public byte[] serialize() {
        PackedByteBuffer buffer = new PackedByteBuffer();
        buffer.writeInt(errorCode);
        // payload and type are set before the base serialize runs, because it builds the output
        // from them.
        payload = buffer.toByteArray();
        type = 3;
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] buffer) {
        // Base class fills payload first, then errorCode is read from it.
        super.deserialize(buffer);
        PackedByteBuffer readBuffer = new PackedByteBuffer(payload);
        errorCode = readBuffer.readInt();
    }

}
