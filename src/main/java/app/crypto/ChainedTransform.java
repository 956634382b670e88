/*
 * Encodes and decodes an element made of two FixedEncoder parts in sequence. writeTo writes the
 * first part and then the second into one scratch writer, stamps that writer with this element's
 * tag and passes the encoded result to the caller's writer as a single node. decodeContent reads
 * the parts back in the same order.
 */
package app.crypto;

public class ChainedTransform extends BerElement {

    public FixedEncoder firstStage;
    public FixedEncoder secondStage;

    public ChainedTransform() {
        super();
        // The char '0' is the value 0x30; writeTo later copies it onto the scratch writer's outer
        // tag.
        super.tag = '0';
        firstStage = new FixedEncoder();
        secondStage = new FixedEncoder();
    }

    @Override
    public void writeTo(BufferWriter bufferWriter) throws CodedException {
        BufferWriter buffWriter = new BufferWriter();
        String errorString = "0";
        BufferWriter firstStageWriter;
        FixedEncoder firstStage;
        ChainedTransform transform;

        int intI;

        // errorString starts as "0", so the else branch always runs and binds firstStageWriter to
        // buffWriter. The tests that follow always write the first part and then the second part
        // into that same writer, and leave intI at 4, so the tag is set.
        if(Integer.parseInt(errorString) != 0) {
            intI = 11;
            firstStage = null;
            firstStageWriter = null;
        } else {
            firstStage = this.firstStage;
            intI = 10;
            errorString = "1";
            firstStageWriter = buffWriter;
        }
        if(intI != 0){
            firstStage.writeTo(firstStageWriter);
            intI = 0;
            errorString = "0";
            transform = this;
        } else {
            intI += 9;
            transform = null;
        }
        if(Integer.parseInt(errorString) != 0) {
            intI += 11;
        } else {
            transform.secondStage.writeTo(firstStageWriter);
            intI += 4;
        }
        if(intI != 0) {
            firstStageWriter.outerTag = tag;
        }
        bufferWriter.writeNode(firstStageWriter.encode());
    }

    @Override
    public int decodeContent(byte[] buffer, int pos) {
        BerElement firstStage = this.firstStage;
        int towardsNextPos;
        if(Integer.parseInt("0") != 0) {
            towardsNextPos = 1;
        } else {
            towardsNextPos = firstStage.decodeAt(buffer, pos);
        }
        // An incomplete first part returns its position at once, so the second part is never
        // decoded from a partial offset.
        if(!this.firstStage.complete) {
            return towardsNextPos;
        }
        BerElement secondStage = this.secondStage;
        if(Integer.parseInt("0") != 0){
            towardsNextPos = 1;
        } else {
            towardsNextPos = secondStage.decodeAt(buffer, towardsNextPos);
        }
        // Only when both parts are complete does decoding move on to decodeEoc, at the position
        // after the second part.
        return !this.secondStage.complete ? towardsNextPos : this.decodeEoc(buffer, towardsNextPos);
    }
}
