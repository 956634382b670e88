/*
 * Serializes a record whose payload is one integer, windowIncrement. serialize writes that integer
 * into a PackedByteBuffer, sets type to 8, stores the bytes as the payload and hands framing to
 * PacketRecord.serialize. deserialize works the other way: the parent parses the bytes first,
 * which fills payload, and the integer is then read back from it.
 */
package app.crypto;

/**
 * Registro cuyo contenido es un único entero codificado.
 */
public class BitStringValue extends PacketRecord {
    @Override
    public byte[] serialize() {
        PackedByteBuffer byteBuffer = new PackedByteBuffer();
        String str = "0";
        String state;
        int step;
        // Integer.parseInt("0") is 0, so this branch never runs and the integer is always written.
        if (Integer.parseInt("0") != 0) {
            byteBuffer = null;
            state = str;
            step = 15;
        } else {
            byteBuffer.writeInt(this.windowIncrement);
            step = 9;
            state = "4";
        }

        // step is 9 at this point, so type is always set to 8 before the parent frames the record.
        if (step != 0) {
            type = 8;
            state = "0";
        }

        PacketRecord record;
        byte[] encoded;
        if (Integer.parseInt(state) != 0) {
            record = null;
            encoded = null;
        } else {
            encoded = byteBuffer.toByteArray();
            record = this;
        }

        // The payload has to be set before super.serialize, which builds the output from it.
        record.payload = encoded;
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] byteArray) {
        // The parent call must come first, because it fills payload, which the reader below
        // decodes.
        super.deserialize(byteArray);
        PackedByteBuffer reader;
        if (Integer.parseInt("0") != 0) {
            reader = null;
        } else {
            reader = new PackedByteBuffer(this.payload);
        }

        this.windowIncrement = reader.readInt();
    }

    // Fields
    public int windowIncrement = 0;



}
