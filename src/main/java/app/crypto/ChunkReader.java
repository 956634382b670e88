package app.crypto;

/*
 * HTTP/2 GOAWAY frame (RFC 7540 6.8): the last stream id the sender processed (lastStreamId), the error code
 * (errorCode) and the debug data (debugData, null when there is none).
 */
public class ChunkReader extends PacketRecord {
    public int lastStreamId = 0;
    public int errorCode = 0;
    public byte[] debugData = null;

    @Override
    public void deserialize(byte[] data) {
        super.deserialize(data);
        PackedByteBuffer reader = new PackedByteBuffer(this.payload);
        // The top bit is reserved and is masked off. For example, 0x80000005 gives stream 5.
        this.lastStreamId = reader.readInt() & 0x7fffffff;
        this.errorCode = reader.readInt();
        byte[] rest = reader.readRemainingBytes();
        // An empty debug tail is stored as null, not as a zero-length array.
        this.debugData = rest.length > 0 ? rest : null;
    }
}
