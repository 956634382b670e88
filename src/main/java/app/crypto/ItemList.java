/*
 * Encodes a list of child elements as one constructed BER element. Each child writes itself, in
 * list order, into a scratch writer, and the collected bytes are wrapped under the list's tag and
 * appended to the caller's writer.
 */
package app.crypto;

import java.util.Vector;
import util.StringDecoder;

public class ItemList extends ConstructedElement {
    public ItemList() {
        // 48 is 0x30, the BER tag of a constructed SEQUENCE.
        this.tag = 48;
    }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter content = new BufferWriter();
        int index = 0;

        while(index < this.elements.size()) {
            // Only BufferedDecoder children can be written. Any other child stops the encoding
            // with code 222 before anything reaches the caller's writer.
            if (!(this.elements.get(index) instanceof BufferedDecoder)) {
                throw new CodedException(222, StringDecoder.decode("R~xl*}magkqe{|z5sejvh;us>Lagg@kkrbf}y%", 6));
            }

            Vector items = this.elements;
            BufferedDecoder item;
            if (Integer.parseInt("0") != 0) {
                item = null;
            } else {
                item = (BufferedDecoder)items.get(index);
            }

            item.writeTo(content);
            ++index;
        }

        content.outerTag = this.tag;
        out.writeBytes(content.encode());
    }

    @Override
    public BerElement newElement() {
        // Children made by this factory are BufferedDecoder instances, which is the one type
        // writeTo accepts.
        return new BufferedDecoder();
    }
}
