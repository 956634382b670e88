package app.crypto;

public class PriorityFrame extends BinaryRecord {
    public int dependency;
    public int weight;

    @Override
    public void deserialize(byte[] bytes) {
        super.deserialize(bytes);
        ByteReader reader = new ByteReader(this.payload);
        this.dependency = reader.readInt();
        // The mask keeps weight within 0 to 255, never negative.
        this.weight = reader.readByte() & 255;
    }
}
