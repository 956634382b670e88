/*
 * Packs the settings into a payload of id and value pairs, skipping those held at -1, and sets
 * type 4 before the parent serializes the frame. Deserialization lets the parent read the frame
 * first, then reads the pairs back from payload.
 */
package app.crypto;

/* HTTP/2 SETTINGS frame (RFC 7540 6.5): a list of (setting id, int value) pairs; unset settings hold -1. */
public class VersionedMessage extends PacketRecord {
    public int headerTableSize;
    public int enablePush;
    public int maxConcurrentStreams;
    public int initialWindowSize;
    public int maxFrameSize;
    public int maxHeaderListSize;

    public VersionedMessage() {
        // -1 marks a setting as absent, so a value of -1 is never written.
        headerTableSize = -1;
        enablePush = -1;
        maxConcurrentStreams = -1;
        initialWindowSize = -1;
        maxFrameSize = -1;
        maxHeaderListSize = -1;
    }

    @Override
    public byte[] serialize() {
        PackedByteBuffer w = new PackedByteBuffer();
        // Pairs are written in id order 1 to 6. For example, with only maxFrameSize set to 16384,
        // the payload is id 5 followed by 16384.
        if (headerTableSize != -1) {
            w.writeShortValue(1);
            w.writeInt(headerTableSize);
        }
        if (enablePush != -1) {
            w.writeShortValue(2);
            w.writeInt(enablePush);
        }
        if (maxConcurrentStreams != -1) {
            w.writeShortValue(3);
            w.writeInt(maxConcurrentStreams);
        }
        if (initialWindowSize != -1) {
            w.writeShortValue(4);
            w.writeInt(initialWindowSize);
        }
        if (maxFrameSize != -1) {
            w.writeShortValue(5);
            w.writeInt(maxFrameSize);
        }
        if (maxHeaderListSize != -1) {
            w.writeShortValue(6);
            w.writeInt(maxHeaderListSize);
        }
        // type and payload are set just before delegating, so the parent serializes this payload
        // under type 4.
        type = 4;
        payload = w.toByteArray();
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] data) {
        super.deserialize(data);
        PackedByteBuffer r = new PackedByteBuffer(payload);
        // Reads until the payload is used up. Unknown ids still consume their int value, so later
        // pairs stay aligned. Settings not present keep their current values.
        while (r.remaining() > 0) {
            int id = r.readShort();
            switch (id) {
                case 1: headerTableSize = r.readInt(); break;
                case 2: enablePush = r.readInt(); break;
                case 3: maxConcurrentStreams = r.readInt(); break;
                case 4: initialWindowSize = r.readInt(); break;
                case 5: maxFrameSize = r.readInt(); break;
                case 6: maxHeaderListSize = r.readInt(); break;
                default: r.readInt();
            }
        }
    }
}
