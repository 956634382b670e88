/*
 * Handles the BER "Set" type (tag 49) whose members must all be ChainedStage elements. writeTo
 * encodes each member into its own BufferWriter, then wraps that writer's output under this
 * element's tag and writes it to the caller's node. decodeContent keeps the raw content bytes
 * before the parent decodes the members.
 */
package app.crypto;

import java.util.Vector;

/**
 * Clase que gestiona el tipo de dato BER "Set"
 */
public class SequenceValue extends ConstructedElement {

    public SequenceValue() {
        tag = 49;
    }
    @Override
    public BerElement newElement() {
        // Supplies ChainedStage as the kind of element created for each member.
        return new ChainedStage();
    }

    @Override
    public void writeTo(BufferWriter node) throws CodedException {
        BufferWriter setNode = new BufferWriter();
        int index;
        for (index = 0; index < this.elements.size(); ++index) {
            // Any member that is not a ChainedStage aborts the encoding with error 222.
            if (!(this.elements.get(index) instanceof ChainedStage)) {
                throw new CodedException(222, StringCodec.Decoder.decode("", 28));
            }
            Vector vector = this.elements;
            ChainedStage cryptoInfo;
            if (Integer.parseInt("0") != 0) {
                cryptoInfo = null;
            } else {
                cryptoInfo = (ChainedStage) vector.get(index);
            }
            cryptoInfo.writeTo(setNode);
        }
        // The outer tag is set only after all members are written, so encode() wraps the whole set
        // under tag 49.
        setNode.outerTag = this.tag;
        node.writeBytes(setNode.encode());
    }


    @Override
    public int decodeContent(byte[] data, int offset) {
        // The contentLength bytes starting at offset are stored as content before the parent
        // parses the members.
        byte[] decodes = ByteUtils.slice(data, offset, contentLength);
        this.content = decodes;
        return super.decodeContent(data, offset);
    }
}
