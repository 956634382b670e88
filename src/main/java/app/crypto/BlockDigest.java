package app.crypto;

/* The 64-byte-block buffering and length padding that MD5, SHA-1 and SHA-256 share (RFC 1321, FIPS 180-4):
 * subclasses set the starting state and run compress() over the full buffer. */
public abstract class BlockDigest extends CipherBase {
    public int[] state;
    public byte[] xBuf = new byte[64];
    public int xBufOff = 0;
    public long byteCount = 0L;

    /**
     * words is the state length, for example 4 for MD5, 5 for SHA-1 and 8 for SHA-256.
     */
    public BlockDigest(int words) {
        this.state = new int[words];
    }

    // Runs the rounds over the full buffer, adds the result into the state and empties the buffer.
    public abstract void compress();

    @Override
    public void absorb(byte[] in, int off, int len) {
        while (len > 0) {
            // Copies at most the room left in the 64-byte buffer; compress must reset xBufOff to
            // 0.
            int n = Math.min(len, 64 - this.xBufOff);
            System.arraycopy(in, off, this.xBuf, this.xBufOff, n);
            len -= n;
            off += n;
            this.byteCount += (long) n;
            this.xBufOff += n;
            if (this.xBufOff == 64) {
                this.compress();
            }
        }
    }

    // 0x80 after the data, zeros, then the bit length in the last 8 bytes; a tail of more than 55 bytes
    // leaves no room for the length, so it takes an extra block. bigEndian is the byte order of the length
    // and of the state words in the result, which keeps the first outputBytes bytes.
    public byte[] finish(boolean bigEndian, int outputBytes) {
        this.xBuf[this.xBufOff++] = -128;
        if (this.xBufOff > 56) {
            while (this.xBufOff < 64) {
                this.xBuf[this.xBufOff++] = 0;
            }
            this.compress();
        }
        while (this.xBufOff < 56) {
            this.xBuf[this.xBufOff++] = 0;
        }
        long bits = this.byteCount << 3;
        for (int i = 0; i < 8; i++) {
            // Little-endian puts the lowest length byte at 56; big-endian puts it at 63.
            this.xBuf[bigEndian ? 63 - i : 56 + i] = (byte) bits;
            bits >>>= 8;
        }
        this.compress();
        // outputBytes can be at most 4 times the state length, or the word index overruns.
        this.result = new byte[outputBytes];
        for (int i = 0; i < outputBytes; i++) {
            // Byte i comes from word i / 4, and shift picks its byte in the chosen order. For
            // example, i = 5 big-endian is word 1 >>> 16.
            int shift = (i & 3) * 8;
            this.result[i] = (byte) (this.state[i >> 2] >>> (bigEndian ? 24 - shift : shift));
        }
        return this.result;
    }
}
