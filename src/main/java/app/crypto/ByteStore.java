package app.crypto;

/**
 * A mutable byte-array buffer that can also be treated as text.
 */
public class ByteStore {
    public ByteStringBuilder buffer = new ByteStringBuilder();

    /** Append all bytes to the buffer. */
    public int append(byte[] bytes) {
        if (bytes != null) {
            buffer.append(bytes);
        }
        return 0;
    }

    /** Append the first 'count' bytes to the buffer. */
    public int appendLimited(byte[] bytes, int count) {
        // A zero or negative count appends nothing.
        if (count > 0) {
            buffer.append(bytes, 0, count);
        }
        return 0;
    }

    /** Replace the buffer contents entirely. */
    public int setBytes(byte[] bytes) {
        if (bytes == null) {
            clear();
        } else {
            buffer.assign(bytes);
        }
        return 0;
    }

    /** Replace the buffer contents with the first 'count' bytes. */
    public int setBytesLimited(byte[] bytes, int count) {
        if (bytes == null) {
            clear();
        } else if (count >= 0) {
            buffer.assign(bytes, 0, count);
        }
        return 0;
    }

    /** Append a single byte to the buffer. */
    public int appendByte(byte b) {
        buffer.appendByte(b);
        return 0;
    }

    /** Return the buffer contents as a string. */
    public String asText() {
        return ByteUtils.decodeUtf8(buffer.toByteArray());
    }

    /** Return the raw byte array. */
    public byte[] toBytes() {
        return buffer.toByteArray();
    }

    /** Clear the buffer. */
    public int clear() {
        buffer.resizeToCapacity();
        return 0;
    }

    /** Return the buffer length. */
    public int length() {
        return buffer.length;
    }

    /**
     * Return a sub-array from index 'from' to the end.
     * Returns null if from is negative or >= length().
     */
    public byte[] subBytes(int from) {
        // An empty buffer always yields null.
        if (from >= 0 && from < length()) {
            return buffer.subArray(from, buffer.length);
        }
        return null;
    }

    /** Return the byte at the specified position, or 0 past the end. */
    public char charAt(int index) {
        // A stored zero byte and a position past the end both read as 0.
        if (index >= buffer.length) {
            return 0;
        }
        return (char) buffer.data[index];
    }

    /** Skip the first 'count' bytes (capped at buffer length). */
    public int skip(int count) {
        // Skipping more than the length leaves the buffer empty.
        if (count > buffer.length)
            count = buffer.length;
        buffer.assign(buffer.subArrayFrom(count));
        return 0;
    }

    /** Compare the text content with a String. */
    @Override
    public boolean equals(Object other) {
        // Only this direction matches: String.equals never returns true for a ByteStore. Any other
        // argument falls back to Object identity.
        if (other instanceof String) {
            String s = (String) other;
            if (s == null) {
                s = "";
            }
            return this.asText().equals(s);
        }
        return super.equals(other);
    }
}
