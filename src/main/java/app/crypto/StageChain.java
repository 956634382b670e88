/*
 * Encodes and decodes a BER SEQUENCE (tag 0x30) holding a byte-array element followed by an
 * integer element.
 */
package app.crypto;

// Constructed element made of two child elements.
public class StageChain extends BerElement
{
    public ByteArrayChunk firstStage = new ByteArrayChunk();
    public IntegerValue secondStage = new IntegerValue();

    public StageChain()
    {
        tag = 0x30;
    }

    @Override
    public void writeTo(BufferWriter node) throws CodedException
    {
        // Children are written to a separate writer first, so the encoded length covers both
        // before the outer tag wraps them.
        BufferWriter inner = new BufferWriter();
        firstStage.writeTo(inner);
        secondStage.writeTo(inner);
        inner.outerTag = tag;
        node.writeBytes(inner.encode());
    }

    @Override
    public int decodeContent(byte[] data, int offset)
    {
        int pos = firstStage.decodeAt(data, offset);
        // Stops early when a child is incomplete, returning the position reached.
        if (!firstStage.complete) return pos;

        pos = secondStage.decodeAt(data, pos);
        if (!secondStage.complete) return pos;

        pos = decodeEoc(data, pos);
        return pos;
    }
}
