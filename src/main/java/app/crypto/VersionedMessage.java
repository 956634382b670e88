package app.crypto;

/* Record whose payload is a list of (field id, int value) pairs; unset fields hold -1. */
public class VersionedMessage extends PacketRecord {
    public int keyType;
    public int keyLength;
    public int iterations;
    public int saltLength;
    public int ivLength;
    public int tagLength;

    public VersionedMessage() {
        keyType = -1;
        keyLength = -1;
        iterations = -1;
        saltLength = -1;
        ivLength = -1;
        tagLength = -1;
    }

    @Override
    public byte[] serialize() {
        PackedByteBuffer w = new PackedByteBuffer();
        if (keyType != -1) {
            w.writeShortValue(1);
            w.writeInt(keyType);
        }
        if (keyLength != -1) {
            w.writeShortValue(2);
            w.writeInt(keyLength);
        }
        if (iterations != -1) {
            w.writeShortValue(3);
            w.writeInt(iterations);
        }
        if (saltLength != -1) {
            w.writeShortValue(4);
            w.writeInt(saltLength);
        }
        if (ivLength != -1) {
            w.writeShortValue(5);
            w.writeInt(ivLength);
        }
        if (tagLength != -1) {
            w.writeShortValue(6);
            w.writeInt(tagLength);
        }
        type = 4;
        payload = w.toByteArray();
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] data) {
        super.deserialize(data);
        PackedByteBuffer r = new PackedByteBuffer(payload);
        while (r.remaining() > 0) {
            int type = r.readShort();
            switch (type) {
                case 1: keyType = r.readInt(); break;
                case 2: keyLength = r.readInt(); break;
                case 3: iterations = r.readInt(); break;
                case 4: saltLength = r.readInt(); break;
                case 5: ivLength = r.readInt(); break;
                case 6: tagLength = r.readInt(); break;
                default: r.readInt();
            }
        }
    }
}
