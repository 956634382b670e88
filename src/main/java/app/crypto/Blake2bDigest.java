/*
 * Hashes data fed in pieces with SHA-512 arithmetic on 64-bit words. absorb copies input into the
 * 128-byte block buffer and runs compress on each full block, folding it into the eight state
 * words; doFinal pads the partial last block, compresses once or twice and returns the leading
 * outputBits of the big-endian state. state, xBuf, xBufOff and byteCount together are the whole
 * running state, which is why copyTo copies exactly those plus outputBits. doFinal does not reset
 * anything, so a new message needs reset first.
 */
package app.crypto;

/* SHA-512 (FIPS 180-4). Also the base of SHA-384 (Digest384), SHA-512/224 (DigestState) and
 * SHA-512/256 (LongStateBuffer): they set outputBits and overwrite the eight starting words in one
 * of the hooks initialize / reset / initState, which run in that order. */
public class Blake2bDigest extends CipherBase {
    /**
     * Eight 64-bit chaining words; initState loads the SHA-512 starting values and each compress
     * adds its round output into them.
     */
    public long[] state = new long[8];
    // The same array under the name DigestState writes.
    public long[] words = state;
    /**
     * The block being filled and not yet compressed; xBufOff counts its used bytes, and compress
     * sets that count back to 0.
     */
    public byte[] xBuf = new byte[128];
    /**
     * Message schedule: the 16 words of the current block followed by 64 expanded words, rebuilt
     * by every compress call.
     */
    public long[] w = new long[80];
    public int xBufOff = 0;
    /**
     * Total bytes absorbed; doFinal turns it into the 128-bit bit length of the padding.
     */
    public long byteCount = 0L;

    /**
     * The 80 SHA-512 round constants of FIPS 180-4, one per round of compress.
     */
    public static final long[] K = {
        0x428A2F98D728AE22L, 0x7137449123EF65CDL, 0xB5C0FBCFEC4D3B2FL, 0xE9B5DBA58189DBBCL,
        0x3956C25BF348B538L, 0x59F111F1B605D019L, 0x923F82A4AF194F9BL, 0xAB1C5ED5DA6D8118L,
        0xD807AA98A3030242L, 0x12835B0145706FBEL, 0x243185BE4EE4B28CL, 0x550C7DC3D5FFB4E2L,
        0x72BE5D74F27B896FL, 0x80DEB1FE3B1696B1L, 0x9BDC06A725C71235L, 0xC19BF174CF692694L,
        0xE49B69C19EF14AD2L, 0xEFBE4786384F25E3L, 0x0FC19DC68B8CD5B5L, 0x240CA1CC77AC9C65L,
        0x2DE92C6F592B0275L, 0x4A7484AA6EA6E483L, 0x5CB0A9DCBD41FBD4L, 0x76F988DA831153B5L,
        0x983E5152EE66DFABL, 0xA831C66D2DB43210L, 0xB00327C898FB213FL, 0xBF597FC7BEEF0EE4L,
        0xC6E00BF33DA88FC2L, 0xD5A79147930AA725L, 0x06CA6351E003826FL, 0x142929670A0E6E70L,
        0x27B70A8546D22FFCL, 0x2E1B21385C26C926L, 0x4D2C6DFC5AC42AEDL, 0x53380D139D95B3DFL,
        0x650A73548BAF63DEL, 0x766A0ABB3C77B2A8L, 0x81C2C92E47EDAEE6L, 0x92722C851482353BL,
        0xA2BFE8A14CF10364L, 0xA81A664BBC423001L, 0xC24B8B70D0F89791L, 0xC76C51A30654BE30L,
        0xD192E819D6EF5218L, 0xD69906245565A910L, 0xF40E35855771202AL, 0x106AA07032BBD1B8L,
        0x19A4C116B8D2D0C8L, 0x1E376C085141AB53L, 0x2748774CDF8EEB99L, 0x34B0BCB5E19B48A8L,
        0x391C0CB3C5C95A63L, 0x4ED8AA4AE3418ACBL, 0x5B9CCA4F7763E373L, 0x682E6FF3D6B2B8A3L,
        0x748F82EE5DEFB2FCL, 0x78A5636F43172F60L, 0x84C87814A1F0AB72L, 0x8CC702081A6439ECL,
        0x90BEFFFA23631E28L, 0xA4506CEBDE82BDE9L, 0xBEF9A3F7B2C67915L, 0xC67178F2E372532BL,
        0xCA273ECEEA26619CL, 0xD186B8C721C0C207L, 0xEADA7DD6CDE0EB1EL, 0xF57D4F7FEE6ED178L,
        0x06F067AA72176FBAL, 0x0A637DC5A2C898A6L, 0x113F9804BEF90DAEL, 0x1B710B35131C471BL,
        0x28DB77F523047D84L, 0x32CAAB7B40C72493L, 0x3C9EBE0A15C9BEBCL, 0x431D67C49C100D4CL,
        0x4CC5D4BECB3E42B6L, 0x597F299CFC657E2AL, 0x5FCB6FAB3AD6FAECL, 0x6C44198C4A475817L
    };

    /**
     * initialize is a virtual call, so a subclass that overrides it or initState gets its own
     * starting words loaded here, and a new instance is ready to absorb at once.
     */
    public Blake2bDigest() {
        this.outputBits = 512;
        try {
            this.initialize();
        } catch (Exception e) {
        }
    }

    // Copies the running state, so the target continues from the same point.
    public void copyTo(Blake2bDigest target) {
        System.arraycopy(this.state, 0, target.state, 0, 8);
        System.arraycopy(this.xBuf, 0, target.xBuf, 0, 128);
        target.xBufOff = this.xBufOff;
        target.byteCount = this.byteCount;
        target.outputBits = this.outputBits;
    }

    @Override
    public void initialize() throws CryptoException {
        this.reset();
    }

    @Override
    public void reset() throws CryptoException {
        this.initState();
    }

    /**
     * Empties the buffer, zeroes the byte count and loads the SHA-512 initial hash values;
     * subclasses replace these words after or instead of this call.
     */
    public void initState() throws CryptoException {
        this.xBufOff = 0;
        this.byteCount = 0L;
        this.state[0] = 0x6A09E667F3BCC908L;
        this.state[1] = 0xBB67AE8584CAA73BL;
        this.state[2] = 0x3C6EF372FE94F82BL;
        this.state[3] = 0xA54FF53A5F1D36F1L;
        this.state[4] = 0x510E527FADE682D1L;
        this.state[5] = 0x9B05688C2B3E6C1FL;
        this.state[6] = 0x1F83D9ABFB41BD6BL;
        this.state[7] = 0x5BE0CD19137E2179L;
    }

    @Override
    public void absorb(byte[] in, int off, int len) {
        while (len > 0) {
            // Takes no more than the room left in the block: 300 bytes into an empty buffer go in
            // as 128, 128 and 44 bytes, with two compressions.
            int n = Math.min(len, 128 - this.xBufOff);
            System.arraycopy(in, off, this.xBuf, this.xBufOff, n);
            len -= n;
            off += n;
            this.byteCount += (long) n;
            this.xBufOff += n;
            // compress also sets xBufOff back to 0, so the loop keeps filling from the start of
            // the buffer.
            if (this.xBufOff == 128) {
                this.compress();
            }
        }
    }

    @Override
    public byte[] doFinal() {
        // 0x80 after the data, zeros, then the bit length in the last 16 bytes (big-endian);
        // a tail of more than 111 bytes leaves no room for the length, so it takes an extra block.
        this.xBuf[this.xBufOff++] = -128;
        // After the 0x80 byte, a count above 112 leaves no room for the 16 length bytes: a
        // 120-byte tail becomes 121, is zero-filled to 128 and compressed, and the length then
        // goes into a block zeroed up to byte 112.
        if (this.xBufOff > 112) {
            while (this.xBufOff < 128) {
                this.xBuf[this.xBufOff++] = 0;
            }
            this.compress();
        }
        while (this.xBufOff < 112) {
            this.xBuf[this.xBufOff++] = 0;
        }
        // The bit count byteCount * 8 as a 128-bit big-endian number: the high word takes the
        // three top bits that the shift below drops, so 3 bytes give a high word of 0 and a low
        // word of 24.
        writeLong(this.byteCount >>> 61, this.xBuf, 112);
        writeLong(this.byteCount << 3, this.xBuf, 120);
        this.compress();

        // SHA-384, SHA-512/224 and SHA-512/256 keep the first outputBits of the state.
        byte[] full = new byte[64];
        for (int i = 0; i < 8; i++) {
            writeLong(this.state[i], full, i * 8);
        }
        // outputBits / 8 leading bytes of the 64-byte state: all 64 for SHA-512, 48 when a
        // subclass sets 384.
        this.result = new byte[this.outputBits / 8];
        System.arraycopy(full, 0, this.result, 0, this.result.length);
        return this.result;
    }

    /**
     * Fills out[off] to out[off + 7] from the last byte backwards, so the value comes out
     * big-endian.
     */
    public static void writeLong(long value, byte[] out, int off) {
        for (int i = 7; i >= 0; i--) {
            out[off + i] = (byte) value;
            value >>>= 8;
        }
    }

    // Runs the 80 rounds over the full buffer and adds the result into the state.
    public final void compress() {
        // Loads the block as 16 big-endian 64-bit words.
        for (int t = 0; t < 16; t++) {
            long v = 0L;
            for (int i = 0; i < 8; i++) {
                v = v << 8 | (long) (this.xBuf[t * 8 + i] & 255);
            }
            this.w[t] = v;
        }
        // Extends the schedule to 80 words with the sigma0 and sigma1 functions; the sums wrap
        // modulo 2^64 as long arithmetic does.
        for (int t = 16; t < 80; t++) {
            long s0 = Long.rotateRight(this.w[t - 15], 1) ^ Long.rotateRight(this.w[t - 15], 8) ^ (this.w[t - 15] >>> 7);
            long s1 = Long.rotateRight(this.w[t - 2], 19) ^ Long.rotateRight(this.w[t - 2], 61) ^ (this.w[t - 2] >>> 6);
            this.w[t] = this.w[t - 16] + s0 + this.w[t - 7] + s1;
        }
        long a = this.state[0];
        long b = this.state[1];
        long c = this.state[2];
        long d = this.state[3];
        long e = this.state[4];
        long f = this.state[5];
        long g = this.state[6];
        long h = this.state[7];
        // Each round mixes e through Sigma1 and Ch and a through Sigma0 and Maj, then moves the
        // working variables down by one place.
        for (int t = 0; t < 80; t++) {
            long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
                    + (e & f ^ ~e & g) + K[t] + this.w[t];
            long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39))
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
        // Feed-forward: the round output is added to the old chaining words, so the new state
        // depends on both them and the block.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
        this.state[4] += e;
        this.state[5] += f;
        this.state[6] += g;
        this.state[7] += h;
        // Marks the buffer empty so absorb and doFinal start the next block at offset 0.
        this.xBufOff = 0;
    }
}
