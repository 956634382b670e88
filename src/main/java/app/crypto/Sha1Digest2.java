/*
 * Computes a 128-bit digest by buffering input into 64-byte blocks and folding each full block
 * into a four-word chaining state. absorb fills xBuf and calls processBlock whenever the buffer
 * reaches 64 bytes. doFinal pads the last block, appends the message bit length, runs the final
 * block and emits the state as 16 little-endian bytes. The state, buffer offset and byte count are
 * shared fields, so calls must go initialize, absorb any number of times, then doFinal once.
 */
package app.crypto;

import common.util.math.bits.IntOps;

public class Sha1Digest2 extends CipherBase {
    /**
     * Chaining words carried from block to block and added into by each processBlock.
     */
    public int[] state = new int[4];
    /**
     * Holds the current partial block; xBufOff counts its filled bytes, from 0 to 64.
     */
    public byte[] xBuf = new byte[64];
    public int[] w = new int[16];
    public int xBufOff = 0;
    /**
     * Total bytes absorbed; doFinal turns it into a bit count for the padding.
     */
    public long byteCount = 0L;

    public Sha1Digest2() {
        this.outputBits = 128;
        // Seeds the chaining words and clears the counters, so a new instance is ready for absorb.
        this.initialize();
    }

    @Override
    public void initialize() {
        // doFinal zeroes the state words, so this must run again before the object hashes a second
        // message.
        this.xBufOff = 0;
        this.byteCount = 0L;
        this.state[0] = 1732584193;
        this.state[1] = -271733879;
        this.state[2] = -1732584194;
        this.state[3] = 271733878;
    }

    @Override
    public void absorb(byte[] in, int off, int len) {
        while(len > 0) {
            // Room left in the block; copying at most this much keeps xBuf from overflowing, and a
            // full block is processed before the next pass.
            int l1 = 64 - this.xBufOff;
            int l2 = Math.min(len, l1);
            System.arraycopy(in, off, this.xBuf, this.xBufOff, l2);
            len -= l2;
            off += l2;
            this.byteCount += (long)l2;
            this.xBufOff += l2;
            // processBlock resets xBufOff to 0, so the next loop pass starts a fresh block.
            if (this.xBufOff == 64) {
                this.processBlock();
            }
        }

    }

    @Override
    public byte[] doFinal() {
        // Appends the 0x80 marker byte; the buffer always has room because a full buffer was
        // processed in absorb.
        this.xBuf[this.xBufOff++] = -128;
        // The length needs bytes 56 to 63. After 55 message bytes the marker lands at 55, xBufOff
        // becomes 56 and one block suffices; after 56 bytes it becomes 57, so this block is
        // zero-filled and processed and the length goes in an extra block.
        if (this.xBufOff > 56) {
            while(this.xBufOff < 64) {
                this.xBuf[this.xBufOff++] = 0;
            }

            this.processBlock();
        }

        while(this.xBufOff < 56) {
            this.xBuf[this.xBufOff++] = 0;
        }

        // Bytes to bits, e.g. 3 bytes gives 24.
        this.byteCount *= 8L;

        // bit length, little-endian, four bytes per pass
        while(this.xBufOff < 64) {
            this.xBuf[this.xBufOff++] = (byte)((int)(255L & this.byteCount));
            this.xBuf[this.xBufOff++] = (byte)((int)(this.byteCount >>> 8));
            this.xBuf[this.xBufOff++] = (byte)((int)(this.byteCount >>> 16));
            this.xBuf[this.xBufOff++] = (byte)((int)(this.byteCount >>> 24));
            this.byteCount >>>= 32;
        }

        this.processBlock();
        this.result = new byte[16];
        int off = 0;

        // Writes each state word lowest byte first, giving 4 words times 4 bytes, matching the 128
        // output bits, then wipes the word.
        for(int i = 0; i < 4; ++i) {
            this.result[off++] = (byte)this.state[i];
            this.result[off++] = (byte)(this.state[i] >>> 8);
            this.result[off++] = (byte)(this.state[i] >>> 16);
            this.result[off++] = (byte)(this.state[i] >>> 24);
            this.state[i] = 0;
        }

        return this.result;
    }

    public final void processBlock() {
        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];
        int off = 0;

        // Decodes the 64-byte block into sixteen words, lowest-addressed byte as the least
        // significant; masking with 255 stops sign extension of negative bytes.
        for(int i = 0; i < 16; ++i) {
            this.w[i] = 0 | (255 & this.xBuf[off++]) << 0 | (255 & this.xBuf[off++]) << 8 | (255 & this.xBuf[off++]) << 16 | (255 & this.xBuf[off++]) << 24;
        }

        // round 1: x & y | ~x & z
        a = Integer.rotateLeft(a + (b & c | ~b & d) + this.w[0], 3);
        d = Integer.rotateLeft(d + (a & b | ~a & c) + this.w[1], 7);
        c = Integer.rotateLeft(c + (d & a | ~d & b) + this.w[2], 11);
        b = Integer.rotateLeft(b + (c & d | ~c & a) + this.w[3], 19);

        a = Integer.rotateLeft(a + (b & c | ~b & d) + this.w[4], 3);
        d = Integer.rotateLeft(d + (a & b | ~a & c) + this.w[5], 7);
        c = Integer.rotateLeft(c + (d & a | ~d & b) + this.w[6], 11);
        b = Integer.rotateLeft(b + (c & d | ~c & a) + this.w[7], 19);

        a = Integer.rotateLeft(a + (b & c | ~b & d) + this.w[8], 3);
        d = Integer.rotateLeft(d + (a & b | ~a & c) + this.w[9], 7);
        c = Integer.rotateLeft(c + (d & a | ~d & b) + this.w[10], 11);
        b = Integer.rotateLeft(b + (c & d | ~c & a) + this.w[11], 19);

        a = Integer.rotateLeft(a + (b & c | ~b & d) + this.w[12], 3);
        d = Integer.rotateLeft(d + (a & b | ~a & c) + this.w[13], 7);
        c = Integer.rotateLeft(c + (d & a | ~d & b) + this.w[14], 11);
        b = Integer.rotateLeft(b + (c & d | ~c & a) + this.w[15], 19);

        // round 2: majority of x, y, z
        a = Integer.rotateLeft(a + (b & c | b & d | c & d) + this.w[0] + 1518500249, 3);
        d = Integer.rotateLeft(d + (a & b | a & c | b & c) + this.w[4] + 1518500249, 5);
        c = Integer.rotateLeft(c + (d & a | d & b | a & b) + this.w[8] + 1518500249, 9);
        b = Integer.rotateLeft(b + (c & d | c & a | d & a) + this.w[12] + 1518500249, 13);

        a = Integer.rotateLeft(a + (b & c | b & d | c & d) + this.w[1] + 1518500249, 3);
        d = Integer.rotateLeft(d + (a & b | a & c | b & c) + this.w[5] + 1518500249, 5);
        c = Integer.rotateLeft(c + (d & a | d & b | a & b) + this.w[9] + 1518500249, 9);
        b = Integer.rotateLeft(b + (c & d | c & a | d & a) + this.w[13] + 1518500249, 13);

        a = Integer.rotateLeft(a + (b & c | b & d | c & d) + this.w[2] + 1518500249, 3);
        d = Integer.rotateLeft(d + (a & b | a & c | b & c) + this.w[6] + 1518500249, 5);
        c = Integer.rotateLeft(c + (d & a | d & b | a & b) + this.w[10] + 1518500249, 9);
        b = Integer.rotateLeft(b + (c & d | c & a | d & a) + this.w[14] + 1518500249, 13);

        a = Integer.rotateLeft(IntOps.sum(b & c | b & d | c & d, this.w[3], 1518500249, a), 3);
        d = Integer.rotateLeft(IntOps.sum(a & b | a & c | b & c, this.w[7], 1518500249, d), 5);
        c = Integer.rotateLeft(IntOps.sum(d & a | d & b | a & b, this.w[11], 1518500249, c), 9);
        b = Integer.rotateLeft(IntOps.sum(c & d | c & a | d & a, this.w[15], 1518500249, b), 13);

        // round 3: x ^ y ^ z
        a = Integer.rotateLeft(IntOps.sum(b ^ c ^ d, this.w[0], 1859775393, a), 3);
        d = Integer.rotateLeft(IntOps.sum(a ^ b ^ c, this.w[8], 1859775393, d), 9);
        c = Integer.rotateLeft(IntOps.sum(d ^ a ^ b, this.w[4], 1859775393, c), 11);
        b = Integer.rotateLeft(IntOps.sum(c ^ d ^ a, this.w[12], 1859775393, b), 15);

        a = Integer.rotateLeft(IntOps.sum(b ^ c ^ d, this.w[2], 1859775393, a), 3);
        d = Integer.rotateLeft(IntOps.sum(a ^ b ^ c, this.w[10], 1859775393, d), 9);
        c = Integer.rotateLeft(IntOps.sum(d ^ a ^ b, this.w[6], 1859775393, c), 11);
        b = Integer.rotateLeft(IntOps.sum(c ^ d ^ a, this.w[14], 1859775393, b), 15);

        a = Integer.rotateLeft(IntOps.sum(b ^ c ^ d, this.w[1], 1859775393, a), 3);
        d = Integer.rotateLeft(IntOps.sum(a ^ b ^ c, this.w[9], 1859775393, d), 9);
        c = Integer.rotateLeft(IntOps.sum(d ^ a ^ b, this.w[5], 1859775393, c), 11);
        b = Integer.rotateLeft(IntOps.sum(c ^ d ^ a, this.w[13], 1859775393, b), 15);

        a = Integer.rotateLeft(IntOps.sum(b ^ c ^ d, this.w[3], 1859775393, a), 3);
        d = Integer.rotateLeft(IntOps.sum(a ^ b ^ c, this.w[11], 1859775393, d), 9);
        c = Integer.rotateLeft(IntOps.sum(d ^ a ^ b, this.w[7], 1859775393, c), 11);
        b = Integer.rotateLeft(IntOps.sum(c ^ d ^ a, this.w[15], 1859775393, b), 15);

        // Adds the block result into the chaining state; int addition wraps modulo 2^32.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
        // Marks the buffer empty for the next block, which absorb and doFinal both rely on.
        this.xBufOff = 0;
    }
}
