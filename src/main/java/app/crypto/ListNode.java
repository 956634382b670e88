/*
 * Encodes its elements into a buffer wrapped under tag 49, and creates ChainedFilter children when
 * decoding.
 */
package app.crypto;

/* SET (tag 0x31) of ChainedFilter elements, encoded in stored order. */
public class ListNode extends ConstructedElement {
    public ListNode() {
        tag = 49;
    }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter tmp = new BufferWriter();
        // Elements are written in list order; any element that is not a ChainedFilter aborts with
        // code 222 before anything reaches out.
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i) instanceof ChainedFilter) {
                ChainedFilter e = (ChainedFilter) elements.get(i);
                e.writeTo(tmp);
            } else {
                throw new CodedException(222, StringDecoder.decodeFrom("", 195));
            }
        }
        tmp.outerTag = tag;
        out.writeChunk(tmp.encode());
    }

    @Override
    public BerElement newElement() {
        return new ChainedFilter();
    }
}
