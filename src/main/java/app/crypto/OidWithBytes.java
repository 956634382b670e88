/*
 * Encodes an algorithm identifier: writeTo nests a constructed element holding a fixed OID and
 * then name inside an outer constructed element, appends params after it, and writes the encoded
 * result to the given writer.
 */
package app.crypto;

public class OidWithBytes extends BerElement {
    /**
     * OID name.
     */
    public String name;

    /**
     * Extra parameter bytes.
     */
    public byte[] params;

    /**
     * Creates a new algorithm identifier.
     */
    public OidWithBytes() {
        this.tag = 0x30; // SEQUENCE
    }

    @Override
    public void writeTo(BufferWriter writer)
            throws CodedException {
        BufferWriter algorithmId = new BufferWriter();
        algorithmId.setConstructed();
        algorithmId.writeOid(StringDecoder.instance.decode("c}f{nchwkklikqros", 82));
        // name must be set before writeTo is called, since it is written here as the second OID.
        algorithmId.writeOid(name);
        BufferWriter element = new BufferWriter();
        element.setConstructed();
        element.writeBytes(algorithmId.encode());
        element.writeUnsignedBytes(params, 3);
        writer.writeBytes(element.encode());
    }
}
