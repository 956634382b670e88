/*
 * Encodes a constructed element with tag 49 whose children must all be FallbackWriter instances;
 * decoding also creates FallbackWriter children.
 */
package app.crypto;

public class ListEncoder extends ConstructedElement {

    public ListEncoder() { this.tag = 49; }

    @Override
    public BerElement newElement() {
        return new FallbackWriter();
    }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter inner = new BufferWriter();
        // Children are written in list order, unsorted; the first child of another type aborts
        // with code 222, and nothing is written to out.
        for (int i = 0; i < this.elements.size(); i++) {
            if (!(this.elements.get(i) instanceof FallbackWriter)) {
                throw new CodedException(222, StringPool.instance.decode("", 1107));
            }
            FallbackWriter element = (FallbackWriter) this.elements.get(i);
            element.writeTo(inner);
        }
        inner.outerTag = this.tag;
        out.writeBytes(inner.encode());
    }
}
