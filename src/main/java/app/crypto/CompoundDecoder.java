package app.crypto;

/**
 * Special two-value sequence element for special internal use.
 *
 */
public class CompoundDecoder extends BerElement {

    // fields

    /** first content element */
    public IntegerValue first;
    /** second content element */
    public ByteArrayChunk second;

    // constructor

    /** Class constructor.
    */
    public CompoundDecoder() {
        first = new IntegerValue();
        second = new ByteArrayChunk();
        tag = 0x30;
    }

    /**
     * Serializes this BER element to the BER stream.
     *
     * @param out BufferWriter to hold the BER representation
     * @exception CodedException on error during serialization
     */
    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter node = new BufferWriter();
        first.writeTo(node);
        second.writeTo(node);
        node.outerTag = tag;
        out.writeBytes(node.encode());
    }

    /**
     * Decodes the two content elements.
     *
     * @param buffer byte array to decode
     * @param parentIndex starting index
     * @return new index position
     */
    @Override
    public int decodeContent(byte[] buffer, int parentIndex) {
        int index = first.decodeAt(buffer, parentIndex);
        if (!first.complete)
            return index;
        index = second.decodeAt(buffer, index);
        if (!second.complete)
            return index;
        return decodeEoc(buffer, index);
    }

}
