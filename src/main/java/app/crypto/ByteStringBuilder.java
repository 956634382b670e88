/*
 * Growable byte buffer: data is the backing array and length is the number of bytes in use, so
 * bytes past length are stale. append and appendByte grow data through ensureRemaining, assign
 * replaces the contents, and the copy methods return only bytes below length. capacity is applied
 * only by resizeToCapacity, and charset is used only by toCharString. The static helpers compare
 * and search plain byte arrays.
 */
package app.crypto;

public class ByteStringBuilder {
    public byte[] data;
    public int length;
    public String charset;
    public int capacity;

    public ByteStringBuilder() {
        this.data = new byte[256];
        this.capacity = 256;
    }

    public ByteStringBuilder(byte[] bs, int i, int i2) {
        this.data = new byte[256];
        this.capacity = 256;
        assign(bs, i, i2);
    }

    public ByteStringBuilder(int i) {
        this.data = new byte[i];
        this.capacity = i;
    }

    /**
     * True when bArr begins with bArr2; an empty prefix always matches.
     */
    public static boolean startsWith(byte[] bArr, byte[] bArr2) {
        if (bArr.length < bArr2.length) {
            return false;
        }
        for (int i = 0; i < bArr2.length; i++) {
            if (bArr[i] != bArr2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries start positions from i up to i2 minus the pattern length, so i2 acts as an exclusive
     * end for the whole match. With i = 0, i2 = 10 and a 3-byte pattern, starts 0 through 7 are
     * tried. An empty pattern returns -1.
     */
    public static int indexOf(byte[] bArr, byte[] bArr2, int i, int i2) {
        int length = bArr2.length;
        if (Integer.parseInt("0") == 0) {
            i2 = i2 - length + 1;
        }
        if (bArr2.length == 0 || i2 < 0) {
            return -1;
        }
        byte b = bArr2[0];
        while (i < i2) {
            if (bArr[i] == b) {
                int i3 = 1;
                while (true) {
                    if (i3 >= bArr2.length) {
                        return i;
                    } else if (bArr[i + i3] != bArr2[i3]) {
                        break;
                    } else {
                        i3++;
                    }
                }
            }
            i++;
        }
        return -1;
    }

    /**
     * Null on either side gives false, even when both are null.
     */
    public static boolean contentEquals(byte[] bArr, byte[] bArr2) {
        if (bArr == null || bArr2 == null || bArr.length != bArr2.length) {
            return false;
        }
        for (int i = 0; i < bArr.length; i++) {
            if (bArr[i] != bArr2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empties the builder and replaces data with a fresh array only when its size differs from
     * capacity; stored bytes are not kept.
     */
    public void resizeToCapacity() {
        byte[] bArr;
        if (Integer.parseInt("0") != 0) {
            bArr = null;
        } else {
            this.length = 0;
            bArr = this.data;
        }
        if (bArr.length != this.capacity) {
            this.data = new byte[this.capacity];
        }
    }

    public void clear() {
        this.length = 0;
    }

    public void setCapacity(int i) {
        this.capacity = i;
        resizeToCapacity();
    }

    /**
     * Here i2 is a byte count. The existing array is reused only when it is strictly longer than
     * the count; otherwise data becomes a new slice.
     */
    public ByteStringBuilder assign(byte[] bArr, int i, int i2) {
        if (this.data.length > i2) {
            System.arraycopy(bArr, i, this.data, 0, i2);
        } else {
            this.data = ByteUtils.slice(bArr, i, i2);
        }
        this.length = i2;
        return this;
    }

    public ByteStringBuilder assign(byte[] bArr) {
        return assign(bArr, 0, bArr.length);
    }

    public ByteStringBuilder setOrAppend(byte[] bArr) {
        return this.length == 0 ? assign(bArr) : append(bArr);
    }

    /**
     * Unlike assign, i2 is an end index here, matching the range form of append.
     */
    public ByteStringBuilder setOrAppend(byte[] bArr, int i, int i2) {
        return this.length == 0 ? assign(bArr, i, i2 - i) : append(bArr, i, i2);
    }

    public ByteStringBuilder append(byte[] bArr) {
        return append(bArr, 0, bArr.length);
    }

    /**
     * i2 is an exclusive end, so append(b, 2, 5) copies three bytes; a null array is ignored.
     */
    public ByteStringBuilder append(byte[] bArr, int i, int i2) {
        char c;
        ByteStringBuilder byteStringBuilder;
        int i3;
        if (bArr != null) {
            if (Integer.parseInt("0") != 0) {
                i2 = 1;
                i = 1;
                c = '\b';
                byteStringBuilder = null;
            } else {
                i2 -= i;
                c = 7;
                byteStringBuilder = this;
            }
            if (c != 0) {
                byteStringBuilder.ensureRemaining(i2);
                System.arraycopy(bArr, i, this.data, this.length, i2);
                i3 = this.length;
            } else {
                i3 = 1;
            }
            this.length = i3 + i2;
        }
        return this;
    }

    public ByteStringBuilder append(int i) {
        return append(ByteUtils.toMinimalBytes(i));
    }

    public ByteStringBuilder appendByte(byte b) {
        byte[] bArr;
        if (Integer.parseInt("0") != 0) {
            bArr = null;
        } else {
            ensureRemaining(1);
            bArr = this.data;
        }
        int i = this.length;
        this.length = i + 1;
        bArr[i] = b;
        return this;
    }

    /**
     * Deletes bytes i to i2 (exclusive) by shifting the tail left. With length 6, removeRange(1,
     * 3) moves three bytes to index 1 and leaves length 4. An invalid range changes nothing.
     */
    public ByteStringBuilder removeRange(int i, int i2) {
        if (i >= 0 && i < i2 && i2 <= this.length) {
            byte[] bArr = this.data;
            System.arraycopy(bArr, i2, bArr, i, this.length - i2);
            this.length = this.length - (i2 - i);
        }
        return this;
    }

    /**
     * Reads the backing array directly, so only indexes below length give stored bytes.
     */
    public byte byteAt(int i) {
        return this.data[i];
    }

    public byte[] toByteArray() {
        ByteStringBuilder byteStringBuilder;
        byte[] bArr;
        if (Integer.parseInt("0") != 0) {
            byteStringBuilder = null;
            bArr = null;
        } else {
            bArr = new byte[this.length];
            byteStringBuilder = this;
        }
        System.arraycopy(byteStringBuilder.data, 0, bArr, 0, this.length);
        return bArr;
    }

    /**
     * Copies the backing array from i up to i2, exclusive.
     */
    public byte[] subArray(int i, int i2) {
        byte[] bArr;
        if (Integer.parseInt("0") != 0) {
            bArr = null;
        } else {
            bArr = new byte[i2 - i];
        }
        System.arraycopy(this.data, i, bArr, 0, i2 - i);
        return bArr;
    }

    public byte[] subArrayFrom(int i) {
        return subArray(i, this.length);
    }

    @Override
    public String toString() {
        return ByteUtils.newString(this.data, 0, this.length);
    }

    /**
     * Decodes only the first length bytes, using charset.
     */
    public String toCharString() throws CodedException {
        char c;
        int i;
        int i2 = 0;
        int i3 = 1;
        if (Integer.parseInt("0") != 0) {
            c = 7;
            i = 1;
            i2 = 1;
        } else {
            c = 15;
            i2 = this.length;
            i = 0;
        }
        if (c != 0) {
            i3 = i2;
        }
        return ByteUtils.decodeWithCharset(this.data, i, i3, this.charset);
    }

    /**
     * Reallocates only when length + i exceeds the array. With length 250, i = 10 and a 256-byte
     * array, the need is 260 and the new array holds 325. Running out of memory becomes a
     * CodedException.
     */
    public final void ensureRemaining(int i) {
        int i2 = this.length;
        if (Integer.parseInt("0") != 0) {
            i = 1;
        } else {
            i += i2;
        }
        if (this.data.length < i) {
            try {
                // grow by a quarter over the required size
                byte[] bArr = new byte[Integer.parseInt("0") != 0 ? 1 : i + (i / 4)];
                System.arraycopy(this.data, 0, bArr, 0, this.length);
                this.data = bArr;
            } catch (OutOfMemoryError unused) {
                throw new CodedException(StringDecoder.decode(-85, ""));
            }
        }
    }
}
