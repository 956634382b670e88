package app.crypto;

/*
 * HTTP/2 GOAWAY frame (RFC 7540 6.8): the last stream id the sender processed (headerSize), the error code
 * (bodyLength) and the debug data (extra, null when there is none).
 */
public class ChunkReader extends PacketRecord {
    public int headerSize = 0;
    public int bodyLength = 0;
    public byte[] extra = null;

    @Override
    public void deserialize(byte[] data) {
        super.deserialize(data);
        PackedByteBuffer reader = new PackedByteBuffer(this.payload);
        this.headerSize = reader.readInt() & 0x7fffffff;
        this.bodyLength = reader.readInt();
        byte[] rest = reader.readRemainingBytes();
        this.extra = rest.length > 0 ? rest : null;
    }
}
