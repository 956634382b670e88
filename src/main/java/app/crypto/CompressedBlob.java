package app.crypto;

/* HTTP/2 PING frame (RFC 7540 6.7): 8 bytes of opaque data, echoed in the ACK (flag 0x1). */
public class CompressedBlob extends PacketRecord {
    public byte[] opaqueData = new byte[8];

    @Override
    public byte[] serialize() {
        // Type 6 is the PING frame type. It is set before super.serialize() so the frame header
        // carries it.
        this.type = 6;
        this.payload = this.opaqueData;
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] data) {
        super.deserialize(data);
        // The received payload becomes opaqueData as it is, whatever its length.
        this.opaqueData = this.payload;
    }
}
