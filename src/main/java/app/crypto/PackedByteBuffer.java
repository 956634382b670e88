package app.crypto;

import strings.StringDecoder;

public class PackedByteBuffer {
    public byte[] data = BaseCodec.EMPTY_BYTES;
    public int limit = 0;
    public Codec64 coder = null;
    public int position = 0;

    public Codec64 createCoder() {
        return new MemoryAccessor();
    }

    public PackedByteBuffer() {
        this.coder = this.createCoder();
    }

    public PackedByteBuffer(byte[] data, int offset, int length) {
        this();
        this.setData(data, offset, length);
    }

    public PackedByteBuffer(byte[] data) {
        this(data, 0, data.length);
    }

    public PackedByteBuffer(int channels) {
        this(new byte[channels]);
        this.limit = 0;
    }

    public void setData(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public void setData(byte[] data, int offset, int length) {
        if (offset == 0 && length == data.length) {
            this.setData(data);
        } else {
            this.setData(ByteUtils.slice(data, offset, length));
        }
    }

    public byte getByte(int index) {
        return this.data[index];
    }

    public void putShortAt(int offset, long value) {
        this.coder.encodeLong(value, this.data, offset, 2);
    }

    public int getShortAt(int offset) {
        return (short) (int) this.coder.decodeLong(this.data, offset, 2);
    }

    public void putIntAt(int offset, long value) {
        this.coder.encodeLong(value, this.data, offset, 4);
    }

    public void putMediumAt(int offset, int value) {
        this.coder.encodeLong(value, this.data, offset, 3);
    }

    public byte[] getRange(int offset, int length) {
        return ByteUtils.slice(this.data, offset, length);
    }

    public int getLimit() {
        return this.limit;
    }

    public int getPosition() {
        return this.position;
    }

    public void advance(int distance) {
        this.position += distance;
    }

    public void reset() {
        this.data = BaseCodec.EMPTY_BYTES;
        this.limit = 0;
        this.position = 0;
    }

    public void rewind() {
        this.position = 0;
    }

    public int remaining() {
        return this.limit - this.position;
    }

    public byte[] toByteArray() {
        if (this.limit == this.data.length) {
            return this.data;
        }
        return ByteUtils.slice(this.data, 0, this.limit);
    }

    public byte[] array() {
        return this.data;
    }

    public byte[] copyFrom(int offset) {
        return ByteUtils.slice(this.data, offset, this.limit - offset);
    }

    // Grows the backing array; only the bytes before the current position are carried over.
    public void ensureCapacity(int required) {
        int need = (this.position + required) - this.data.length;
        if (need > 0) {
            byte[] grown = new byte[this.data.length + need];
            System.arraycopy(this.data, 0, grown, 0, this.position);
            this.data = grown;
        }
    }

    public void writeBytes(byte[] data) {
        this.writeBytes(data, 0, data.length);
    }

    public void writeBytes(byte[] data, int offset, int length) {
        this.ensureCapacity(length);
        System.arraycopy(data, offset, this.data, this.position, length);
        this.position += length;
        this.limit += length;
    }

    // Writes the string up to its first zero byte, appending a terminator if it had none.
    public void writeString(String value) {
        byte[] data = ByteUtils.getBytes(value);
        int length = 0;
        while (length < data.length && data[length] != 0) {
            length++;
        }
        this.writeBytes(data, 0, length);
        if (length == data.length) {
            this.writeByteValue(0);
        }
    }

    public void writeByteValue(int value) {
        this.writeByte((byte) value);
    }

    public void writeByte(byte value) {
        this.ensureCapacity(1);
        this.data[this.position++] = value;
        this.limit++;
    }

    public void writeShortValue(int value) {
        this.writeLongWidth(value, 2);
    }

    public void writeShort(short value) {
        this.writeLongWidth(value, 2);
    }

    public void writeMedium(int value) {
        this.writeLongWidth(value, 3);
    }

    public void writeInt(int value) {
        this.writeLongWidth(value, 4);
    }

    public void writeLong(long value) {
        this.writeLongWidth(value, 8);
    }

    public final void writeLongWidth(long value, int size) {
        this.ensureCapacity(size);
        this.coder.encodeLong(value, this.data, this.position, size);
        this.position += size;
        this.limit += size;
    }

    public void writeVarint(int size) {
        this.ensureCapacity(size);
        RandomBytes.fillRandomRange(this.data, this.position, size);
        this.position += size;
        this.limit += size;
    }

    public void checkAvailable(int n) {
        if (this.position + n <= this.limit) {
            return;
        }
        throw new CodedException(0, StringDecoder.decode(51, "Cuv}rl9nts=mw/36m"));
    }

    public byte[] readBytes(int count) {
        this.checkAvailable(count);
        byte[] dest = new byte[count];
        int countToRead = Math.min(this.limit - this.position, count);
        System.arraycopy(this.data, this.position, dest, 0, countToRead);
        this.position += countToRead;
        return dest;
    }

    public byte[] readPrefixedBytes() {
        return this.readBytes(this.readInt());
    }

    public String readPrefixedString() {
        return ByteUtils.decodeUtf8(this.readPrefixedBytes());
    }

    public byte[] readRemainingBytes() {
        return this.readBytes(this.limit - this.position);
    }

    public byte[] readBitArray() {
        return this.readBytes((7 + this.readInt()) / 8);
    }

    // Reads a zero-terminated string and skips past the terminator.
    public String readString() {
        int end = this.position;
        while (end < this.limit && this.data[end] != 0) {
            end++;
        }
        if (end > this.limit) {
            throw new CodedException(0, StringDecoder.decode("\u0002-6(!f)'=j-%#*o>$>?t!3%504:(2,\u007ffnp#wqtnfn$", 1377));
        }
        String result = ByteUtils.newString(this.data, this.position, end - this.position);
        this.position = end + 1;
        return result;
    }

    public byte readByte() {
        this.checkAvailable(1);
        byte[] bytes = this.data;
        int index = this.position;
        this.position = index + 1;
        return bytes[index];
    }

    public long readLongOfSize(int size) {
        this.checkAvailable(size);
        long result = this.coder.decodeLong(this.data, this.position, size);
        this.position += size;
        return result;
    }

    public short readShort() {
        return (short) ((int) this.readLongOfSize(2));
    }

    public int readMedium() {
        return (int) this.readLongOfSize(3);
    }

    public int readInt() {
        return (int) this.readLongOfSize(4);
    }

    public long readLong() {
        return this.readLongOfSize(8);
    }
}
