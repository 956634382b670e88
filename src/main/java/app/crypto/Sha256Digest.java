/*
 * Computes SHA-256 on BlockDigest's buffer and counters. The constructor sets an eight-word state
 * and 256 output bits. compress expands each full 64-byte block to 64 words and runs 64 rounds
 * with K, and doFinal takes outputBits/8 bytes from finish.
 */
package app.crypto;

/* SHA-256 (FIPS 180-4). Also the base of SHA-224 (SboxKeySchedule), which sets outputBits and
 * overwrites the starting words after initialize(). */
public class Sha256Digest extends BlockDigest {
    public int[] w = new int[64];

    /**
     * These are the round constants, one per round, read as K[t] in compress.
     */
    public static final int[] K = {
        0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5,
        0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3, 0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174,
        0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
        0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967,
        0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13, 0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85,
        0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3, 0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
        0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3,
        0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208, 0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2
    };

    public Sha256Digest() {
        super(8);
        this.outputBits = 256;
        // initialize throws nothing here, so the empty catch only meets the checked
        // CryptoException it declares.
        try {
            this.initialize();
        } catch (Exception e) {
        }
    }

    // Copies the running state, so the target continues from the same point.
    public void copyTo(Sha256Digest target) {
        // Copying the whole 64-byte buffer, the offset, the byte count and outputBits means a
        // target hashing the same further input gives the same digest, including a 224-bit length;
        // the target's arrays must be at least as long.
        System.arraycopy(this.state, 0, target.state, 0, 8);
        System.arraycopy(this.xBuf, 0, target.xBuf, 0, 64);
        target.xBufOff = this.xBufOff;
        target.byteCount = this.byteCount;
        target.outputBits = this.outputBits;
    }

    @Override
    public void initialize() throws CryptoException {
        this.xBufOff = 0;
        this.byteCount = 0L;
        this.state[0] = 0x6A09E667;
        this.state[1] = 0xBB67AE85;
        this.state[2] = 0x3C6EF372;
        this.state[3] = 0xA54FF53A;
        this.state[4] = 0x510E527F;
        this.state[5] = 0x9B05688C;
        this.state[6] = 0x1F83D9AB;
        this.state[7] = 0x5BE0CD19;
    }

    @Override
    public byte[] doFinal() {
        // 256 bits give 32 bytes; a subclass that sets 224 gets 28, so the truncation happens
        // here.
        return this.finish(true, this.outputBits / 8);
    }

    // Runs the 64 rounds over the full buffer and adds the result into the state.
    public final void compress() {
        for (int t = 0; t < 16; t++) {
            this.w[t] = (this.xBuf[t * 4] & 255) << 24 | (this.xBuf[t * 4 + 1] & 255) << 16
                    | (this.xBuf[t * 4 + 2] & 255) << 8 | (this.xBuf[t * 4 + 3] & 255);
        }
        for (int t = 16; t < 64; t++) {
            // s0 and s1 mix earlier schedule words; >>> is an unsigned shift, so no sign bits
            // enter.
            int s0 = Integer.rotateRight(this.w[t - 15], 7) ^ Integer.rotateRight(this.w[t - 15], 18) ^ (this.w[t - 15] >>> 3);
            int s1 = Integer.rotateRight(this.w[t - 2], 17) ^ Integer.rotateRight(this.w[t - 2], 19) ^ (this.w[t - 2] >>> 10);
            this.w[t] = this.w[t - 16] + s0 + this.w[t - 7] + s1;
        }
        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];
        int e = this.state[4];
        int f = this.state[5];
        int g = this.state[6];
        int h = this.state[7];
        for (int t = 0; t < 64; t++) {
            // With & above ^ in precedence, e&f ^ ~e&g picks f where e has 1 bits and g elsewhere,
            // and a&b ^ a&c ^ b&c below is the bitwise majority.
            int t1 = h + (Integer.rotateRight(e, 6) ^ Integer.rotateRight(e, 11) ^ Integer.rotateRight(e, 25))
                    + (e & f ^ ~e & g) + K[t] + this.w[t];
            int t2 = (Integer.rotateRight(a, 2) ^ Integer.rotateRight(a, 13) ^ Integer.rotateRight(a, 22))
                    + (a & b ^ a & c ^ b & c);
            h = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }
        // Adding the round result into the previous state, modulo 2^32, chains this block to the
        // next.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
        this.state[4] += e;
        this.state[5] += f;
        this.state[6] += g;
        this.state[7] += h;
        // Resetting the offset makes the next block fill from the start of the buffer.
        this.xBufOff = 0;
    }
}
