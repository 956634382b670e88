package app.crypto;

import java.math.BigInteger;

/**
 * Blowfish core (Schneier, "Description of a New Variable-Length Key, 64-Bit Block Cipher")
 * under the name the registry gives the Blowfish spec, with the expensive key schedule of bcrypt
 * (a salted expandKey) and bcrypt_pbkdf's hash.
 */
public class BlowfishCore extends DefaultCipherSpec {
    /** The initial P-array and S-boxes: the fractional hexadecimal digits of pi, 18 + 4 * 256 words. */
    public static final int[] PI_WORDS = new int[18 + 1024];

    static {
        // pi = 16 atan(1/5) - 4 atan(1/239) (Machin), in fixed point with 64 guard bits.
        int bits = 32 * PI_WORDS.length + 64;
        BigInteger pi = arctanInverse(5, bits).shiftLeft(4).subtract(arctanInverse(239, bits).shiftLeft(2));
        // Subtracting 3 leaves the fraction, so word 0 is the first 32 bits after the point.
        BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits));
        for (int i = 0; i < PI_WORDS.length; i++) {
            // intValue keeps the low 32 bits of the shifted value, which is word i counted from
            // the point.
            PI_WORDS[i] = fraction.shiftRight(bits - 32 * (i + 1)).intValue();
        }
    }

    /**
     * arctan(1/x) * 2^bits by its alternating series. Integer division truncates each term, and
     * the loop ends once a term reaches 0.
     */
    public static BigInteger arctanInverse(int x, int bits) {
        BigInteger xx = BigInteger.valueOf((long) x * x);
        BigInteger term = BigInteger.ONE.shiftLeft(bits).divide(BigInteger.valueOf(x));
        BigInteger sum = term;
        for (int n = 1; term.signum() != 0; n++) {
            // term holds 2^bits / x^(2n+1); divided by 2n+1 it gives series term n.
            term = term.divide(xx);
            BigInteger t = term.divide(BigInteger.valueOf(2 * n + 1));
            sum = (n & 1) != 0 ? sum.subtract(t) : sum.add(t);
        }
        return sum;
    }

    /** Seeds P and the four S-boxes with the digits of pi. */
    public static void fillTables(int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        System.arraycopy(PI_WORDS, 0, p, 0, 18);
        System.arraycopy(PI_WORDS, 18, s0, 0, 256);
        System.arraycopy(PI_WORDS, 18 + 256, s1, 0, 256);
        System.arraycopy(PI_WORDS, 18 + 512, s2, 0, 256);
        System.arraycopy(PI_WORDS, 18 + 768, s3, 0, 256);
    }

    /** Next big-endian word of data, read cyclically from pos[0]. */
    public static int streamWord(byte[] data, int[] pos) {
        int w = 0;
        for (int i = 0; i < 4; i++) {
            w = (w << 8) | (data[pos[0]] & 0xFF);
            // Wraps to the start, so short data repeats. An empty array throws on the first read.
            pos[0] = (pos[0] + 1) % data.length;
        }
        return w;
    }

    public static int f(int x, int[] s0, int[] s1, int[] s2, int[] s3) {
        // The top byte of x indexes s0. The unsigned shift keeps every index in 0 to 255.
        return ((s0[x >>> 24] + s1[(x >>> 16) & 0xFF]) ^ s2[(x >>> 8) & 0xFF]) + s3[x & 0xFF];
    }

    public static void encipher(int[] lr, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        int l = lr[0], r = lr[1];
        for (int i = 0; i < 16; i += 2) {
            l ^= p[i];
            r ^= f(l, s0, s1, s2, s3);
            r ^= p[i + 1];
            l ^= f(r, s0, s1, s2, s3);
        }
        // Undoes the last swap; P[16] and P[17] whiten the output.
        lr[0] = r ^ p[17];
        lr[1] = l ^ p[16];
    }

    public static void decipher(int[] lr, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        int l = lr[0], r = lr[1];
        // Walks P in reverse, from 17 down to 2, so this inverts encipher.
        for (int i = 17; i > 1; i -= 2) {
            l ^= p[i];
            r ^= f(l, s0, s1, s2, s3);
            r ^= p[i - 1];
            l ^= f(r, s0, s1, s2, s3);
        }
        lr[0] = r ^ p[0];
        lr[1] = l ^ p[1];
    }

    /**
     * Mixes key into the seeded tables. With a null salt this is the Blowfish key schedule; with a
     * salt, its words are XORed in before each encryption (bcrypt's expandstate).
     */
    public static void expandKey(byte[] key, byte[] salt, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        int[] pos = { 0 };
        // XORs 18 key words into P, consuming 72 key bytes cyclically.
        for (int i = 0; i < 18; i++) {
            p[i] ^= streamWord(key, pos);
        }
        int[] saltPos = { 0 };
        int[] lr = { 0, 0 };
        int[][] tables = { p, s0, s1, s2, s3 };
        // Each table is replaced two words at a time by encrypting the running lr with the tables
        // as changed so far. The order p, s0 to s3 therefore matters.
        for (int[] table : tables) {
            for (int i = 0; i < table.length; i += 2) {
                if (salt != null) {
                    lr[0] ^= streamWord(salt, saltPos);
                    lr[1] ^= streamWord(salt, saltPos);
                }
                encipher(lr, p, s0, s1, s2, s3);
                table[i] = lr[0];
                table[i + 1] = lr[1];
            }
        }
    }

    public static void crypt(byte[] block, boolean decrypt, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        int[] lr = new int[2];
        // Only whole 8-byte blocks are processed; a trailing partial block is left unchanged.
        for (int off = 0; off + 8 <= block.length; off += 8) {
            lr[0] = ByteOps.readIntBE(block, off);
            lr[1] = ByteOps.readIntBE(block, off + 4);
            if (decrypt) {
                decipher(lr, p, s0, s1, s2, s3);
            } else {
                encipher(lr, p, s0, s1, s2, s3);
            }
            ByteOps.writeIntBE(lr[0], block, off);
            ByteOps.writeIntBE(lr[1], block, off + 4);
        }
    }

    /** Encrypts each whole 8-byte block of block in place. */
    public static void process(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        crypt(block, false, p, s0, s1, s2, s3);
    }

    /** Decrypts each whole 8-byte block of block in place. */
    public static void decryptBlocks(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
        crypt(block, true, p, s0, s1, s2, s3);
    }

    /**
     * bcrypt_pbkdf's inner hash: an expensive key schedule over the hashed password and salt, then
     * 64 encryptions of "OxychromaticBlowfishSwatDynamite", written out as little-endian words.
     */
    public static void hash(byte[] password, byte[] salt, byte[] out) {
        int[] p = new int[18], s0 = new int[256], s1 = new int[256], s2 = new int[256], s3 = new int[256];
        fillTables(p, s0, s1, s2, s3);
        expandKey(password, salt, p, s0, s1, s2, s3);
        // 64 alternating salt and password schedules without salt mixing; this is the deliberately
        // costly part.
        for (int i = 0; i < 64; i++) {
            expandKey(salt, null, p, s0, s1, s2, s3);
            expandKey(password, null, p, s0, s1, s2, s3);
        }
        byte[] text = "OxychromaticBlowfishSwatDynamite".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        // Encrypts the 32-byte text in place 64 times, four blocks each time.
        for (int i = 0; i < 64; i++) {
            process(text, p, s0, s1, s2, s3);
        }
        // out needs at least 32 bytes. Bytes are swapped within each word to turn big-endian words
        // little-endian: out[0] = text[3].
        for (int i = 0; i < 32; i++) {
            out[i] = text[(i & ~3) + 3 - (i & 3)];
        }
    }
}
