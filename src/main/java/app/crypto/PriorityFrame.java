/*
 * Reads a dependency int and then a one-byte weight from the record payload, after the base record
 * has deserialized.
 */
package app.crypto;

public class PriorityFrame extends PacketRecord {
    public int dependency;
    public int weight;

    @Override
    public void deserialize(byte[] bytes) {
        super.deserialize(bytes);
        PackedByteBuffer reader = new PackedByteBuffer(this.payload);
        this.dependency = reader.readInt();
        // Masking with 255 keeps the weight in 0–255 rather than a negative byte value.
        this.weight = reader.readByte() & 255;
    }
}
