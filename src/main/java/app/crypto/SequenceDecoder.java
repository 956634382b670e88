package app.crypto;

/**
 * Special three-value sequence element for special internal use.
 *
 */
public class SequenceDecoder extends BerElement {

    // fields

    /** first content element */
    public FixedEncoder first;
    /** second content element */
    public FixedEncoder second;
    /** third content element */
    public FixedEncoder third;

    // constructor

    /** Class constructor.
    */
    public SequenceDecoder() {
        first = new FixedEncoder();
        second = new FixedEncoder();
        third = new FixedEncoder();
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
        third.writeTo(node);
        node.outerTag = tag;
        out.writeBytes(node.encode());
    }

    /**
     * Decodes the three content elements.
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
        index = third.decodeAt(buffer, index);
        if (!third.complete)
            return index;
        return decodeEoc(buffer, index);
    }

}
