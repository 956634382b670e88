/*
 * Encodes and decodes a constructed element with tag 0x30 that holds a DefaultSpec followed by an
 * ObjectEncoder.
 */
package app.crypto;

public class ChainedStage extends BerElement {

    public DefaultSpec first;
    public ObjectEncoder second;

    public ChainedStage() {
        first = new DefaultSpec();
        second = new ObjectEncoder();
        tag = 0x30;
    }

    @Override
    public void writeTo(BufferWriter parent) throws CodedException {
        // Both children are written into a separate writer so the outer element can be marked
        // constructed and emitted into parent as one encoded block.
        BufferWriter node = new BufferWriter();
        first.writeTo(node);
        second.writeTo(node);
        node.setConstructed();
        parent.writeBytes(node.encode());
    }

    @Override
    public int decodeContent(byte[] buffer, int index) {
        index = first.decodeAt(buffer, index);
        // Decoding stops at the first child that is not complete and returns its index; the end
        // marker is read only once both children are complete.
        if (!first.complete) return index;
        index = second.decodeAt(buffer, index);
        if (!second.complete) return index;
        return decodeEoc(buffer, index);
    }

}
