package app.crypto;

public class KeyedTagBuilder extends BerElement {
    public KeyedTagBuilder() {
        // 48 is the constructed SEQUENCE tag.
        this.tag = 48;
    }

    @Override
    public void writeTo(BufferWriter target) throws CodedException {
        //Create sequence node
        BufferWriter nd2 = new BufferWriter();
        // Writes SEQUENCE { SEQUENCE { label OID }, payload } and then appends the encoded bytes
        // to target.
        nd2.beginSequence();
        //Inner sequence holding the identifier
        nd2.beginSequence();
        nd2.writeOid(this.label);
        nd2.endSequence();
        //Write bytes contents
        nd2.writeUnsignedBytes(this.payload, 3);
        //Sequence done
        nd2.endSequence();
        target.writeBytes(nd2.encode());
    }

    public String label;
    public byte[] payload;
}
