/*
 * Packs variable-width bit fields, least significant bit first, into a growable byte array and
 * hands the bytes out again. writeBits gathers bits in an int and stores them two bytes at a time,
 * and flushBits stores the last one or two partial bytes. readBytes drains stored bytes into a
 * caller's array. Writes advance writePos and reads advance readPos in the same buffer, and both
 * return to zero once every stored byte has been read.
 */
package app.crypto;

public class BitBuffer {
    public int bitBuffer;
    public int bitCount;
    public byte[] buffer;
    public int limit;
    public int readPos;
    public int writePos;

    public BitBuffer() {
        // The limit is kept 20 bytes below the array length, the same gap expand restores, so
        // writeBits still has room for its two bytes after passing the limit check.
        this.buffer = new byte[33068];
        this.limit = 33048;
    }

    public void reset() {
        this.writePos = 0;
        this.readPos = 0;
        this.bitCount = 0;
    }

    /**
     * Doubles the array, copies every old byte to the same index, and moves limit back to 20 bytes
     * below the new length.
     */
    public void expand() {
        int newSize = 1;
        if (Integer.parseInt("0") == 0) {
            newSize = this.buffer.length * 2;
        }
        byte[] grown = new byte[newSize];
        if (Integer.parseInt("0") == 0) {
            System.arraycopy(this.buffer, 0, grown, 0, this.buffer.length);
        }
        this.buffer = grown;
        (Integer.parseInt("0") != 0 ? null : this).limit = this.buffer.length - 20;
    }

    /**
     * Stores the pending bits as one byte when 1 to 8 are pending, or as two bytes low byte first
     * when 9 to 15 are, then clears the accumulator; with no bits pending it writes nothing.
     */
    public void flushBits() {
        if (this.writePos == this.buffer.length) {
            expand();
        }
        if (this.bitCount > 0) {
            int pos;
            byte[] target;
            if (Integer.parseInt("0") == 0) {
                target = this.buffer;
                pos = this.writePos;
            } else {
                pos = 1;
                target = null;
            }
            this.writePos = pos + 1;
            target[pos] = (byte) this.bitBuffer;
        }
        if (this.bitCount > 8) {
            byte[] target;
            int pos;
            int skipped = 0;
            if (Integer.parseInt("0") == 0) {
                target = this.buffer;
                pos = this.writePos;
            } else {
                pos = 1;
                target = null;
                skipped = 1;
            }
            this.writePos = pos + 1;
            target[pos] = (byte) (skipped != 0 ? 1 : this.bitBuffer >> 8);
        }
        this.bitBuffer = 0;
        this.bitCount = 0;
    }

    /**
     * Places the low count bits of bits above the ones already pending; set bits at or above count
     * would be ORed into later fields, so callers must clear them. Between calls fewer than 16
     * bits stay pending.
     */
    public void writeBits(int bits, int count) {
        int merged = Integer.parseInt("0") != 0 ? 1 : this.bitBuffer | (bits << this.bitCount);
        BitBuffer target = null;
        if (Integer.parseInt("0") == 0) {
            target = this;
        }
        target.bitBuffer = merged;
        this.bitCount = this.bitCount + count;
        // Emit two bytes once at least 16 bits are pending
        if (this.bitCount >= 16) {
            // Growing before the two writes keeps both of them in bounds, because limit sits 20
            // bytes below the length.
            if (this.writePos > this.limit) {
                expand();
            }
            int pos = 0;
            byte[] out = null;
            if (Integer.parseInt("0") == 0) {
                pos = this.writePos;
                this.writePos = pos + 1;
                out = this.buffer;
            }
            out[pos] = (byte) (Integer.parseInt("0") != 0 ? 1 : this.bitBuffer);
            byte[] out2 = this.buffer;
            int pos2 = 1;
            if (Integer.parseInt("0") == 0) {
                pos2 = this.writePos;
                this.writePos = pos2 + 1;
            }
            out2[pos2] = (byte) (this.bitBuffer >> 8);
            // Example: with 3 bits 101 pending, writeBits(0x3FFF, 14) makes 0x1FFFD with 17 bits
            // pending, stores 0xFD and then 0xFF, and keeps 1 pending bit of value 1.
            this.bitBuffer >>>= 16;
            this.bitCount -= 16;
        }
    }

    /**
     * If 8 or more bits are pending, one whole byte is first moved into the buffer. Then at most
     * length stored bytes are copied from readPos into buf at offset, and the count copied is
     * returned, which is 0 when nothing is stored.
     */
    public int readBytes(byte[] buf, int offset, int length) {
        if (this.bitCount >= 8) {
            byte[] out = this.buffer;
            int pos = 1;
            if (Integer.parseInt("0") == 0) {
                pos = this.writePos;
                this.writePos = pos + 1;
            }
            out[pos] = (byte) (Integer.parseInt("0") != 0 ? 1 : this.bitBuffer);
            int value = 1;
            int shift = 1;
            if (Integer.parseInt("0") == 0) {
                value = this.bitBuffer;
                shift = 8;
            }
            this.bitBuffer = value >>> shift;
            this.bitCount -= 8;
        }
        int readable = Math.min(length, Integer.parseInt("0") != 0 ? 1 : this.writePos - this.readPos);
        System.arraycopy(this.buffer, Integer.parseInt("0") != 0 ? 1 : this.readPos, buf, offset, readable);
        this.readPos += readable;
        // Once everything is drained, both positions rewind so the array is reused from the start.
        if (this.readPos == this.writePos) {
            this.writePos = 0;
            this.readPos = 0;
        }
        return readable;
    }

    /**
     * Looks only at stored bytes, so bits still pending in the accumulator do not make it
     * non-empty.
     */
    public boolean isEmpty() {
        return this.writePos == 0;
    }
}
