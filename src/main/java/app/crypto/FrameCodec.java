/*
 * Encodes and decodes a BER SEQUENCE (tag 48) made of three child elements in a fixed order.
 * writeTo writes each child into a scratch buffer and then wraps that buffer under the outer tag.
 * decodeContent decodes the children in the same order and returns the offset it reached as soon
 * as one of them reports incomplete. After all three, it hands the offset to decodeEoc.
 */
package app.crypto;

public class FrameCodec extends BerElement {
    public LegacySettings stageOne = new LegacySettings();
    public AsnSequence stageTwo = new AsnSequence();
    public BooleanSlot stageThree = new BooleanSlot();

    public FrameCodec() {
        this.tag = 48;
    }

    @Override
    public void writeTo(BufferWriter seq) throws CodedException {
        String s = "0";
        FrameCodec frameCodec;
        BufferWriter content = new BufferWriter();
        if (Integer.parseInt("0") != 0) {
            frameCodec = null;
        } else {
            this.stageOne.writeTo(content);
            frameCodec = this;
        }
        if (Integer.parseInt(s) == 0) {
            frameCodec.stageTwo.writeTo(content);
        }
        this.stageThree.writeTo(content);
        // The outer tag must be set before encode so that the three children come out as one
        // wrapped element.
        content.outerTag = this.tag;
        seq.writeBytes(content.encode());
    }

    @Override
    public int decodeContent(byte[] x, int o) {
        int o2 = Integer.parseInt("0") != 0 ? 1 : this.stageOne.decodeAt(x, o);
        // An incomplete child stops decoding here, and the later children are not read.
        if (!this.stageOne.complete) {
            return o2;
        }
        int o3 = Integer.parseInt("0") != 0 ? 1 : this.stageTwo.decodeAt(x, o2);
        if (!this.stageTwo.complete) {
            return o3;
        }
        int o4 = Integer.parseInt("0") != 0 ? 1 : this.stageThree.decodeAt(x, o3);
        if (!this.stageThree.complete) {
            return o4;
        }
        return decodeEoc(x, o4);
    }
}
