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

    /** The same as asText(), toBytes() and length() under the names other callers use. */
    public String getText() {
        return asText();
    }

    public String getString() {
        return asText();
    }

    public String text() {
        return asText();
    }

    public byte[] getBytes() {
        return toBytes();
    }

    public byte[] bytes() {
        return toBytes();
    }

    public byte[] value() {
        return toBytes();
    }

    public byte[] toByteArray() {
        return toBytes();
    }

    public int size() {
        return length();
    }

    /** Replace the contents with the UTF-8 bytes of the text. */
    public int setText(String text) {
        return setBytes(ByteUtils.getBytesUtf8(text));
    }

    public int set(String text) {
        return setText(text);
    }

    public int setString(String text) {
        return setText(text);
    }

    /** Append the UTF-8 bytes of the text. */
    public int append(String text) {
        return append(ByteUtils.getBytesUtf8(text));
    }

    /** Append the first 'count' bytes of the text's UTF-8 form. */
    public int appendText(String text, int count) {
        return appendLimited(ByteUtils.getBytesUtf8(text), count);
    }

    public int appendChar(char c) {
        return appendByte((byte) c);
    }

    /** Append the number in decimal. */
    public int appendInt(int n) {
        return append(Integer.toString(n));
    }

    public int appendFormat(String format, Object[] args) {
        return append(String.format(format, args));
    }

    public boolean equalsText(String text) {
        return equals(text);
    }

    public boolean matchesText(String text) {
        return equalsText(text);
    }

    /** Whether the contents are the first 'count' bytes of the array (compared in constant time). */
    public boolean contentEquals(byte[] bytes, int count) {
        return java.security.MessageDigest.isEqual(toBytes(), ByteUtils.slice(bytes, 0, count));
    }

    public byte byteAt(int index) {
        return buffer.data[index];
    }

    public int indexOf(String text) {
        return asText().indexOf(text);
    }

    public boolean startsWith(String text) {
        return asText().startsWith(text);
    }

    public int replace(String from, String to) {
        return setText(asText().replace(from, to));
    }

    public int trim() {
        return setText(asText().trim());
    }

    /** Upper-case the text. */
    public int normalize() {
        return setText(asText().toUpperCase());
    }

    public int copyFrom(ByteStore other) {
        return setBytes(other.toBytes());
    }

    /** Cut the contents to 'length' bytes, or pad them with zero bytes up to it. */
    public int setLength(int length) {
        if (length < buffer.length) {
            buffer.length = length;
        }
        while (buffer.length < length) {
            buffer.appendByte((byte) 0);
        }
        return 0;
    }
}
