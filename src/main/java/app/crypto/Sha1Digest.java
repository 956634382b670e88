/*
 * Computes SHA-1 on the buffer and counters kept by BlockDigest. The constructor sets a five-word
 * state and 160 output bits and loads the start values. compress folds each full 64-byte block
 * into the state, and doFinal asks finish for the 20-byte result.
 */
package app.crypto;

/* SHA-1 (FIPS 180-4). */
public class Sha1Digest extends BlockDigest {
    public int[] w = new int[80];

    public Sha1Digest() {
        super(5);
        this.outputBits = 160;
        this.initialize();
    }

    // Hashes the whole array in one call.
    public byte[] digest(byte[] data) throws CryptoException {
        return this.finishAll(data);
    }

    @Override
    public void initialize() {
        // Clearing the buffer offset and byte count along with the state lets one object hash a
        // new message.
        this.xBufOff = 0;
        this.byteCount = 0L;
        this.state[0] = 0x67452301;
        this.state[1] = 0xEFCDAB89;
        this.state[2] = 0x98BADCFE;
        this.state[3] = 0x10325476;
        this.state[4] = 0xC3D2E1F0;
    }

    @Override
    public byte[] doFinal() {
        return this.finish(true, 20);
    }

    // Runs the 80 steps over the full buffer and adds the result into the state.
    public final void compress() {
        for (int t = 0; t < 16; t++) {
            // Reads the 64 buffered bytes as 16 big-endian words; for example, bytes 61 62 63 80
            // give 0x61626380.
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
                // Since & binds tighter than |, this is (b&c)|(~b&d): it takes c where b has 1
                // bits and d elsewhere.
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
            // int addition wraps modulo 2^32, as the standard requires.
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
