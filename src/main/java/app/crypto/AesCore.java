package app.crypto;

/**
 * Poly1305 one-time authenticator (RFC 8439 2.5), in 26-bit limbs. words holds r (clamped by the
 * caller after loadWords) and hashWords s; process buffers a partial 16-byte block until more
 * data or computeTag arrives.
 */
public class AesCore {
    /**
     * r as four little-endian words; block splits it into five 26-bit limbs again on every call.
     */
    public int[] words = new int[4];
    public int[] hashWords = new int[4];
    public long[] accumulator = new long[5];
    public byte[] pending = new byte[16];
    public int pendingLength = 0;
    public byte[] tag = null;

    /**
     * Clears the key, the accumulator and the partial block, so the state can authenticate a new
     * message under a new key.
     */
    public void reset() {
        for (int i = 0; i < 4; i++) {
            words[i] = 0;
            hashWords[i] = 0;
        }
        for (int i = 0; i < 5; i++) {
            accumulator[i] = 0;
        }
        pendingLength = 0;
        tag = null;
    }

    /** Reads len bytes at off as little-endian words into dst. */
    public static void loadWords(byte[] b, int off, int len, int[] dst) {
        // Reads len / 4 words; when len is not a multiple of 4, the trailing bytes are ignored.
        for (int i = 0; i < len / 4; i++) {
            dst[i] = StreamCipher.readWordLE(b, off + 4 * i);
        }
    }

    /** Adds the 16-byte block at off (with the high bit hibit) to the accumulator and multiplies by r. */
    public static void block(AesCore st, byte[] m, int off, long hibit) {
        long mask = 0x3ffffff;
        int[] w = st.words;
        // r in 26-bit limbs. For example, r1 is bits 26 to 51: the top 6 bits of w[0] and the low
        // 20 bits of w[1].
        long r0 = w[0] & mask;
        long r1 = ((w[0] >>> 26) | (w[1] << 6)) & mask;
        long r2 = ((w[1] >>> 20) | (w[2] << 12)) & mask;
        long r3 = ((w[2] >>> 14) | (w[3] << 18)) & mask;
        long r4 = (w[3] >>> 8) & mask;
        // 2^130 is 5 mod p, so limb products that land at or past 2^130 fold back multiplied by 5.
        long s1 = r1 * 5, s2 = r2 * 5, s3 = r3 * 5, s4 = r4 * 5;
        int t0 = StreamCipher.readWordLE(m, off), t1 = StreamCipher.readWordLE(m, off + 4);
        int t2 = StreamCipher.readWordLE(m, off + 8), t3 = StreamCipher.readWordLE(m, off + 12);
        long[] h = st.accumulator;
        long h0 = h[0] + (t0 & mask);
        long h1 = h[1] + (((t0 >>> 26) | (t1 << 6)) & mask);
        long h2 = h[2] + (((t1 >>> 20) | (t2 << 12)) & mask);
        long h3 = h[3] + (((t2 >>> 14) | (t3 << 18)) & mask);
        // For a full block, hibit 1 << 24 sets bit 128 (bit 24 of limb 4). The padded last block
        // passes 0 because its 1 byte is already in the data.
        long h4 = h[4] + ((t3 >>> 8) | hibit);
        // Limbs stay near 2^26 and the s values near 5 * 2^26, so each sum of five products stays
        // far below 2^63.
        long d0 = h0 * r0 + h1 * s4 + h2 * s3 + h3 * s2 + h4 * s1;
        long d1 = h0 * r1 + h1 * r0 + h2 * s4 + h3 * s3 + h4 * s2;
        long d2 = h0 * r2 + h1 * r1 + h2 * r0 + h3 * s4 + h4 * s3;
        long d3 = h0 * r3 + h1 * r2 + h2 * r1 + h3 * r0 + h4 * s4;
        long d4 = h0 * r4 + h1 * r3 + h2 * r2 + h3 * r1 + h4 * r0;
        // Carry chain: the carry out of d4 goes back into h0 times 5, and h[1] takes the last
        // small carry. The limbs are therefore only partly reduced between blocks.
        d1 += d0 >>> 26;
        d2 += d1 >>> 26;
        d3 += d2 >>> 26;
        d4 += d3 >>> 26;
        h0 = (d0 & mask) + (d4 >>> 26) * 5;
        h[0] = h0 & mask;
        h[1] = (d1 & mask) + (h0 >>> 26);
        h[2] = d2 & mask;
        h[3] = d3 & mask;
        h[4] = d4 & mask;
    }

    /** Feeds len bytes of data at off into the authenticator st. */
    public static void process(byte[] data, int off, int len, AesCore st) {
        // Bytes collect in pending; each time 16 are held the block runs at once, so a trailing
        // partial block waits for computeTag.
        for (int i = 0; i < len; i++) {
            st.pending[st.pendingLength++] = data[off + i];
            if (st.pendingLength == 16) {
                block(st, st.pending, 0, 1L << 24);
                st.pendingLength = 0;
            }
        }
    }

    /** Finishes st: the partial block (padded with 1 and zeros), reduction mod 2^130 - 5, plus s. */
    public static byte[] computeTag(AesCore st) {
        // The 1 byte written after a partial block's data takes the place of the hibit that full
        // blocks carry.
        if (st.pendingLength > 0) {
            st.pending[st.pendingLength] = 1;
            for (int i = st.pendingLength + 1; i < 16; i++) {
                st.pending[i] = 0;
            }
            block(st, st.pending, 0, 0);
            st.pendingLength = 0;
        }
        long mask = 0x3ffffff;
        long[] h = st.accumulator;
        long h0 = h[0], h1 = h[1], h2 = h[2], h3 = h[3], h4 = h[4];
        // A full carry pass brings every limb under 2^26 before the comparison with p.
        h2 += h1 >>> 26; h1 &= mask;
        h3 += h2 >>> 26; h2 &= mask;
        h4 += h3 >>> 26; h3 &= mask;
        h0 += (h4 >>> 26) * 5; h4 &= mask;
        h1 += h0 >>> 26; h0 &= mask;
        // h - p = h + 5 - 2^130: taken when it does not go negative
        long g0 = h0 + 5;
        long g1 = h1 + (g0 >>> 26); g0 &= mask;
        long g2 = h2 + (g1 >>> 26); g1 &= mask;
        long g3 = h3 + (g2 >>> 26); g2 &= mask;
        long g4 = h4 + (g3 >>> 26) - (1L << 26); g3 &= mask;
        if (g4 >= 0) {
            h0 = g0; h1 = g1; h2 = g2; h3 = g3; h4 = g4;
        }
        // Packs the 130-bit h into four 32-bit words and adds s with carries. The carry past 128
        // bits is dropped, giving (h + s) mod 2^128.
        long f0 = ((h0 | (h1 << 26)) & 0xffffffffL) + (st.hashWords[0] & 0xffffffffL);
        long f1 = (((h1 >>> 6) | (h2 << 20)) & 0xffffffffL) + (st.hashWords[1] & 0xffffffffL) + (f0 >>> 32);
        long f2 = (((h2 >>> 12) | (h3 << 14)) & 0xffffffffL) + (st.hashWords[2] & 0xffffffffL) + (f1 >>> 32);
        long f3 = (((h3 >>> 18) | (h4 << 8)) & 0xffffffffL) + (st.hashWords[3] & 0xffffffffL) + (f2 >>> 32);
        byte[] out = new byte[16];
        CipherCore.writeWordLE((int) f0, out, 0);
        CipherCore.writeWordLE((int) f1, out, 4);
        CipherCore.writeWordLE((int) f2, out, 8);
        CipherCore.writeWordLE((int) f3, out, 12);
        return out;
    }
}
