/*
 * Encodes and decodes a BER element with tag 48 (0x30, the constructed SEQUENCE tag) whose content
 * is headFilter followed by tailFilter. Both writeTo and decodeContent handle the two children in
 * that fixed order.
 */
package app.crypto;

public class CompositeFilter extends BerElement {

    public DefaultCipherParams headFilter = new DefaultCipherParams();
    public ResponseBuffer tailFilter = new ResponseBuffer();

    public CompositeFilter() {
        this.tag = 48;
    }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter buf = new BufferWriter();
        (Integer.parseInt("0") != 0 ? null : this.headFilter).writeTo(buf);
        if (!(Integer.parseInt("0") != 0)) {
            this.tailFilter.writeTo(buf);
        }
        if (!(Integer.parseInt("0") != 0)) {
            // Both children are encoded first and then wrapped under this element's tag, so the
            // outer length covers their combined bytes.
            buf.outerTag = this.tag;
        }
        out.writeBytes(buf.encode());
    }

    @Override
    public int decodeContent(byte[] data, int pos) {
        CompositeFilter compositeFilter;
        BerElement berElement = Integer.parseInt("0") != 0 ? null : this.headFilter;
        int inner = 1;
        if (!(Integer.parseInt("0") != 0)) {
            int nextPos = berElement.decodeAt(data, pos);
            berElement = this.headFilter;
            // When a child reports it is not complete, the position reached so far is returned,
            // and tailFilter and the end-of-contents check are skipped.
            if (!berElement.complete) {
                return nextPos;
            }
            ResponseBuffer responseBuffer = Integer.parseInt("0") != 0 ? null : this.tailFilter;
            if (Integer.parseInt("0") != 0) {
                compositeFilter = null;
            } else {
                pos = responseBuffer.decodeAt(data, nextPos);
                compositeFilter = this;
                berElement = compositeFilter.tailFilter;
            }
            if (!berElement.complete) {
                return pos;
            }
        }
        compositeFilter = this;
        inner = pos;
        // decodeEoc runs only after both children are complete, starting just past tailFilter.
        return compositeFilter.decodeEoc(data, inner);
    }
}
