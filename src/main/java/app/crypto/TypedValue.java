/*
 * Encodes and decodes a tagged choice whose kind is the low four bits of the tag, and keeps its
 * content as the string in value. writeTo supports kinds 1, 2 and 6, written as the string's
 * bytes, and kind 7, written as four bytes from a dotted string. decodeAt reads the tag byte,
 * hands the element to a matching helper element, then turns the helper's content back into value.
 * Lengths come from the helper after decoding.
 */
package app.crypto;

import base.text.format.util.MessageFormatter;
import strings.StringDecoder;

/**
 * Element of variant enumerated types
 *
 */
public class TypedValue extends BerElement {

    // fields

    /** string representation */
    public String value;

    /** tag number */
    public int typeCode;

    // constructor

    /** Class constructor.
     */
    public TypedValue() {
        // A default tag of 0xA0 gives kind 0, which writeTo rejects until tag is changed.
        value = "";
        tag = 0xA0;
        typeCode = 0;
    }


    // BerElement method override

    /**
     * Serializes this BER element to the BER stream.
     *
     * @param out BufferWriter to hold the BER representation 
     * @exception CodedException on error during serialization
     */
    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter node = new BufferWriter();
        node.outerTag = tag;
        // The kind comes from tag, not from the typeCode field; for example, tag 0x87 gives 7.
        typeCode = tag & 0xF;
        switch (typeCode & 0x0F) {
            case 1:
            case 2:
            case 6:
                node.writeBytes(value.getBytes());
                break;
            case 7:
                String[] values = ByteUtils.splitTrimmed(value, ".");
                if (values.length == 4) {
                    byte[] bytes = new byte[4];
                    bytes[0] = (byte)(Integer.parseInt(values[0]) & 0xFF);
                    bytes[1] = (byte)(Integer.parseInt(values[1]) & 0xFF);
                    bytes[2] = (byte)(Integer.parseInt(values[2]) & 0xFF);
                    bytes[3] = (byte)(Integer.parseInt(values[3]) & 0xFF);
                    node.writeBytes(bytes);
                } else
                    throw new CodedException(MessageFormatter.finishMessage("", 3,
                            new StringBuilder().append(value)));
                break;
            default:
                throw new CodedException(MessageFormatter.finishMessage("", 145,
                        new StringBuilder().append(StringDecoder.decode("", 4)).append(tag)));
        }
        out.writeBytes(node.encode());
    }

    /**
     * @param buffer byte buffer to decode from
     * @param index index to start from
     * @return index at end of decoding
     */
    @Override
    public int decodeAt(byte[] buffer, int index) {
        // At or past the end of the buffer, nothing is read and the index is returned unchanged.
        if (index >= buffer.length)
            return index;
        int type = readUnsigned(buffer, index) & 0xF;
        typeCode = type;
        BerElement element = null;
        switch (type) {
            case 0: element = new ChainFilter(); break;
            case 1: element = new Ia5StringElement(); break;
            case 2: element = new Ia5StringElement(); break;
            case 6: element = new Ia5StringElement(); break;
            case 7: element = new ByteArrayChunk(); break;
            default: element = new BerElement(); break;
        }
        // The tag is rebuilt from the kind alone; for example, an input byte of 0xA7 is stored as
        // 0x87.
        tag = 0x80 | type;
        // The helper gets the exact input tag byte, so its own tag check matches the data.
        element.tag = (buffer[index] & 0xFF);
        int next = element.decodeAt(buffer, index);
        // An incomplete helper leaves this element unconsumed, so the start index is returned.
        if (!element.complete)
            return index;
        // the returned value provides a string representation for known values
        // of enumerated types
        if (type == 0 && ((ChainFilter)element).inputCoder.oid.equals(StringDecoder.decode("", 2537))) {
            byte[] buf = ((ChainFilter)element).lengthDecoder.child.content;
            int end = 0;
            // The text stops at the first zero byte, or takes the whole buffer if there is none.
            while (end < buf.length && buf[end] != 0x00)
                end++;
            value = ByteUtils.newString(buf, 0, end);
        } else if (type == 7) {
            if (element.content.length != 4)
                throw new CodedException(446, StringDecoder.decode("", 1665));
            StringBuilder octetContent = new StringBuilder();
            octetContent.append(element.content[0] & 0xFF);
            octetContent.append(".");
            octetContent.append(element.content[1] & 0xFF);
            octetContent.append(".");
            octetContent.append(element.content[2] & 0xFF);
            octetContent.append(".");
            octetContent.append(element.content[3] & 0xFF);
            value = octetContent.toString();
        } else {
            value = ByteUtils.decodeUtf8(element.content);
        }
        length = element.length;
        contentLength = element.contentLength;
        // The end-of-contents check starts after the helper's decoded bytes.
        return decodeEoc(buffer, next);
    }

}
