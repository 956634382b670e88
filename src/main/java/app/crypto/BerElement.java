/*
 * Holds one BER tag-length-value element and decodes it incrementally. decodeAt parses the header
 * with decodeLength, can check the tag, then reads content with decodeContent. Each step returns
 * the position it reached, so a caller can call again once more bytes arrive. The state fields
 * persist between calls. Subclasses override decodeContent to decode child elements and call
 * decodeEoc to consume an indefinite-length terminator, while encoding goes through writeTo into a
 * BufferWriter.
 */
package app.crypto;

/**
 * Base ASN.1 encode/decode class.
 */
public class BerElement {
    public int tag = 5;
    public byte[] content = new byte[0];
    /**
     * When true, decodeAt rejects a header whose identifier differs from tag.
     */
    public boolean strictLength = true;
    /**
     * Not read by this class; containers such as ExtendedSequence use it as the presence flag of
     * an optional child.
     */
    public boolean lengthEnabled = true;
    /**
     * Header size in bytes for a definite length: identifier, length byte and any extra length
     * bytes, so 0x82 0x01 0x00 after the identifier gives 4.
     */
    public int length = 0;
    public int firstByte = 0;
    public int contentLength = 0;
    public boolean indefinite = false;
    public boolean lengthKnown = false;
    public boolean complete = false;

    public void writeTo(BufferWriter bufferWriter) throws CodedException {
        bufferWriter.writeTagged(this.content, this.tag);
    }

    public void decode(byte[] bArr) throws CodedException {
        decodeAt(bArr, 0);
        if (!this.complete) {
            throw new CodedException(447, StringDecoder.decode("", 1219));
        }
    }

    /**
     * Resumable: a complete element returns i unchanged, a header cut short returns the position
     * to restart from, and a definite zero length completes without reading content.
     */
    public int decodeAt(byte[] bArr, int i) throws CodedException {
        if (this.complete) {
            return i;
        }
        if (!this.lengthKnown) {
            i = decodeLength(bArr, i);
            if (!this.lengthKnown) {
                return i;
            }
            if (!this.indefinite && this.contentLength == 0) {
                this.complete = true;
                return i;
            }
            if (this.strictLength) {
                checkTag();
            }
        }
        int next = decodeContent(bArr, i);
        if (this.complete) {
            finishContent();
        }
        return next;
    }

    /**
     * Handles definite lengths only. It waits until all contentLength bytes are present, slices
     * them into content and steps past them, so 5 content bytes starting at i = 2 return 7.
     */
    public int decodeContent(byte[] bArr, int i) {
        int i2 = i;
        if (!this.indefinite) {
            if (this.lengthKnown) {
                int i3 = this.contentLength;
                if (i2 + i3 <= bArr.length) {
                    int i4 = 0;
                    this.content = ByteUtils.slice(bArr, i2, i3);
                    this.complete = true;
                    if (Integer.parseInt("0") == 0) {
                        i4 = i2;
                        i2 = this.contentLength;
                    } else {
                        i4 = 1;
                    }
                    return decodeEoc(bArr, i4 + i2);
                }
            }
            return i2;
        }
        // Indefinite content is not decoded here; subclasses that accept it override this method.
        throw new CodedException(702, StringDecoder.decode(141, ""));
    }

    public void finishContent() {
    }

    /**
     * Needs at least two bytes from i, otherwise returns i untouched so the caller can retry with
     * more data.
     */
    public int decodeLength(byte[] bArr, int i) {
        if (bArr.length - i < 2) {
            return i;
        }
        int i2;
        if (Integer.parseInt("0") != 0) {
            i2 = 1;
        } else {
            i2 = bArr[i] & 255;
            i++;
        }
        this.firstByte = i2;
        // An identifier whose low five bits are all set would need further tag bytes, which this
        // parser refuses.
        if ((this.firstByte & 31) == 31) {
            throw new CodedException(305, StringDecoder.decode(6, ""));
        }
        int headerLength = 1;
        int i3 = i + 1;
        int readUnsigned = readUnsigned(bArr, i);
        if (Integer.parseInt("0") == 0) {
            headerLength = 2;
        }
        // a zero tag with zero length marks end-of-contents
        this.complete = (this.firstByte & -33) == 0 && (readUnsigned & -33) == 0;
        if (this.complete) {
            return i3;
        }
        // Long form: the low seven bits count the length bytes that follow. Zero means indefinite
        // length, and more than four is rejected so the value fits an int.
        if ((readUnsigned & 128) > 0) {
            byte b = (byte) (readUnsigned & -129);
            this.indefinite = b == 0;
            if (this.indefinite) {
                this.lengthKnown = true;
                return i3;
            }
            if (b > 4) {
                throw new CodedException(446, StringDecoder.decode(89, ""));
            }
            this.contentLength = 0;
            // If the length bytes are not all present yet, returns the identifier position so the
            // whole header is read again later.
            if (i3 + b > bArr.length) {
                return i3 - 2;
            }
            for (int i4 = 0; i4 < b; i4++) {
                // Big-endian accumulation: 0x82 0x01 0x2C gives contentLength 300.
                this.contentLength = (this.contentLength << 8) | readUnsigned(bArr, i3);
                i3++;
                headerLength++;
            }
        } else {
            this.contentLength = readUnsigned;
        }
        this.lengthKnown = true;
        this.length = headerLength;
        return i3;
    }

    public int readUnsigned(byte[] bArr, int i) {
        return bArr[i] & 255;
    }

    public byte[] encodeToBytes() {
        BufferWriter bufferWriter = new BufferWriter();
        writeTo(bufferWriter);
        return bufferWriter.encode().bytes;
    }

    public ByteCursor toElement() throws CodedException {
        BufferWriter bufferWriter = new BufferWriter();
        writeTo(bufferWriter);
        return bufferWriter.encode();
    }

    /**
     * Bit 0x20 is cleared on both sides, so constructed and primitive forms of the same tag both
     * pass.
     */
    public void checkTag() throws CodedException {
        if ((this.firstByte & -33) != (this.tag & -33)) {
            throw new CodedException(222, StringDecoder.decode("", -89) + this.tag + StringDecoder.decode("", 621) + this.firstByte);
        }
    }

    public void restoreTag() {
        this.tag = this.firstByte;
    }

    /**
     * For indefinite lengths, expects two zero bytes at i and steps past them. If fewer than two
     * bytes remain, it returns i without setting complete, so decoding can resume. For definite
     * lengths it only marks the element complete.
     */
    public int decodeEoc(byte[] bArr, int i) {
        if (this.indefinite) {
            int i2 = i + 1;
            if (i2 >= bArr.length) {
                return i;
            }
            if ((bArr[i] & 255) != 0 || readUnsigned(bArr, i2) != 0) {
                throw new CodedException(446, StringDecoder.decode("", 3));
            }
            i += 2;
        }
        this.complete = true;
        return i;
    }
}
