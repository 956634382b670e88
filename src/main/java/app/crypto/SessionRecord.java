/*
 * Models a BER SEQUENCE of four optional context-tagged fields, [0] to [3] as tags 160 to 163:
 * sender parameters, receiver settings and two integers. The constructor sets defaults that
 * decodeContent keeps for any field absent from the input. writeTo emits the two parameter fields
 * only when their algorithm differs from a default name, while both integers are always written.
 * Fields are read and written in tag order, and decoding relies on that order.
 */
package app.crypto;

import util.StringDecoder;

public class SessionRecord extends BerElement {
    public DefaultCipherParams senderInfo;
    public DefaultSettings receiverInfo;
    public IntegerValue sequenceNum;
    public IntegerValue keyIndex;

    public SessionRecord() {
        this.senderInfo = new DefaultCipherParams();
        this.receiverInfo = new DefaultSettings();
        this.sequenceNum = new IntegerValue();
        this.keyIndex = new IntegerValue();
        this.senderInfo.algorithm.oid = StringDecoder.decodeShifted(195, "rjvhv|gye~c|y");
        this.senderInfo.parameters.lengthEnabled = false;
        // These values of 20 and 1 remain whenever the encoded data omits tag 162 or 163.
        this.sequenceNum.value = 20;
        this.keyIndex.value = 1;
        // 48 is 0x30, the BER tag of a constructed SEQUENCE.
        this.tag = 48;
    }

    @Override
    public int decodeContent(byte[] data, int pos) {
        // Each field is consumed only if the next tag byte matches it, so a missing field is
        // skipped and a field out of order is not read. pos moves past each field that is decoded.
        if ((data[pos] & 255) == 160) {
            BerElement senderElement = new BerElement();
            senderElement.tag = 160;
            // decodeAt parses the whole tagged field and returns the position after it, and the
            // field's own type then decodes the inner content.
            pos = (Integer.parseInt("0") != 0 ? null : senderElement).decodeAt(data, pos);
            this.senderInfo.decode(senderElement.content);
        }

        if (this.readUnsigned(data, pos) == 161) {
            BerElement receiverElement = new BerElement();
            receiverElement.tag = 161;
            pos = (Integer.parseInt("0") != 0 ? null : receiverElement).decodeAt(data, pos);
            this.receiverInfo.decode(receiverElement.content);
        }

        if (this.readUnsigned(data, pos) == 162) {
            BerElement sequenceElement = new BerElement();
            sequenceElement.tag = 162;
            pos = (Integer.parseInt("0") != 0 ? null : sequenceElement).decodeAt(data, pos);
            this.sequenceNum.decode(sequenceElement.content);
        }

        if (this.readUnsigned(data, pos) == 163) {
            BerElement keyElement = new BerElement();
            keyElement.tag = 163;
            pos = (Integer.parseInt("0") != 0 ? null : keyElement).decodeAt(data, pos);
            this.keyIndex.decode(keyElement.content);
        }

        // The returned position follows the last field read; any later bytes are not consumed
        // here.
        this.complete = true;
        return pos;
    }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter sequence = new BufferWriter();
        BufferedFilter filter;
        BufferWriter field;
        // entries that still hold their default algorithm are left out
        if (this.senderInfo != null) {
            filter = this.senderInfo;
            String algorithm;
            int key;
            if (Integer.parseInt("0") != 0) {
                algorithm = null;
                key = 0;
            } else {
                algorithm = filter.algorithm.oid;
                // With key 53, the shift passed below is 53 × 23 = 1219.
                key = 53;
            }

            String defaultName = StringDecoder.decodeShifted(key * 23, "rjvhv|gye~c|y");
            if (!algorithm.equals(defaultName)) {
                filter = this.senderInfo;
                field = new BufferWriter();
                filter.writeTo(field);
                field.outerTag = 160;
                sequence.writeBytes(field.encode());
            }
        }

        // The receiver field is skipped when its algorithm is null as well as when it matches the
        // default name; a null oid would make equals throw.
        if (this.receiverInfo != null && this.receiverInfo.algorithm != null) {
            String algorithm = this.receiverInfo.algorithm.oid;
            String defaultName = StringDecoder.decodeShifted(45, "< <> &=';$9*/");
            if (!algorithm.equals(defaultName)) {
                filter = this.receiverInfo;
                field = new BufferWriter();
                filter.writeTo(field);
                field.outerTag = 161;
                sequence.writeBytes(field.encode());
            }
        }

        // The integers are written even at their default values, so every encoding holds tags 162
        // and 163.
        field = new BufferWriter();
        this.sequenceNum.writeTo(field);
        field.outerTag = 162;
        sequence.writeBytes(field.encode());

        field = new BufferWriter();
        this.keyIndex.writeTo(field);
        field.outerTag = 163;
        sequence.writeBytes(field.encode());

        // The fields are gathered in a scratch writer so that they end up inside one element under
        // this.tag.
        sequence.outerTag = this.tag;
        out.writeBytes(sequence.encode());
    }
}
