package app.crypto;

/* SHA-1 (FIPS 180-4). */
public class Sha1Digest extends CipherBase {
    public int[] state = new int[5];
    public byte[] xBuf = new byte[64];
    public int[] w = new int[80];
    public int xBufOff = 0;
    public long byteCount = 0L;

    public Sha1Digest() {
        this.outputBits = 160;
        this.initialize();
    }

    // Hashes the whole array in one call.
    public byte[] digest(byte[] data) throws CryptoException {
        return this.finishAll(data);
    }

    @Override
    public void initialize() {
        this.xBufOff = 0;
        this.byteCount = 0L;
        this.state[0] = 0x67452301;
        this.state[1] = 0xEFCDAB89;
        this.state[2] = 0x98BADCFE;
        this.state[3] = 0x10325476;
        this.state[4] = 0xC3D2E1F0;
    }

    @Override
    public void absorb(byte[] in, int off, int len) {
        while (len > 0) {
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

    @Override
    public byte[] doFinal() {
        // 0x80 after the data, zeros, then the bit length in the last 8 bytes (big-endian); a
        // tail of more than 55 bytes leaves no room for the length, so it takes an extra block.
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
        for (int i = 63; i >= 56; i--) {
            this.xBuf[i] = (byte) bits;
            bits >>>= 8;
        }
        this.compress();
        this.result = new byte[20];
        for (int i = 0; i < 20; i++) {
            this.result[i] = (byte) (this.state[i >> 2] >>> (24 - (i & 3) * 8));
        }
        return this.result;
    }

    // Runs the 80 steps over the full buffer and adds the result into the state.
    public final void compress() {
        for (int t = 0; t < 16; t++) {
            this.w[t] = (this.xBuf[t * 4] & 255) << 24 | (this.xBuf[t * 4 + 1] & 255) << 16
                    | (this.xBuf[t * 4 + 2] & 255) << 8 | (this.xBuf[t * 4 + 3] & 255);
        }
        for (int t = 16; t < 80; t++) {
            this.w[t] = Integer.rotateLeft(this.w[t - 3] ^ this.w[t - 8] ^ this.w[t - 14] ^ this.w[t - 16], 1);
        }
        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];
        int e = this.state[4];
        for (int t = 0; t < 80; t++) {
            int f;
            int k;
            if (t < 20) {
                f = b & c | ~b & d;
                k = 0x5A827999;
            } else if (t < 40) {
                f = b ^ c ^ d;
                k = 0x6ED9EBA1;
            } else if (t < 60) {
                f = b & c | b & d | c & d;
                k = 0x8F1BBCDC;
            } else {
                f = b ^ c ^ d;
                k = 0xCA62C1D6;
            }
            int temp = Integer.rotateLeft(a, 5) + f + e + k + this.w[t];
            e = d;
            d = c;
            c = Integer.rotateLeft(b, 30);
            b = a;
            a = temp;
        }
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
        this.state[4] += e;
        this.xBufOff = 0;
    }
}
