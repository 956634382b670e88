package app.crypto;

/**
 * DES core (FIPS 46-3) under the name the registry gives the DES spec. A key schedule is 32 ints:
 * the 16 round subkeys of 48 bits, each as a high and a low 24-bit half. Blocks are also handled
 * as two words read little-endian from the 8 bytes (the form Block128Engine passes).
 */
public class CipherFactoryB extends BlockCipherBase {
    /**
     * Entries number the input bits 1..64 from the most significant end.
     */
    public static final int[] IP = {
        58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
        62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
        57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3,
        61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7,
    };

    /**
     * The inverse of IP, filled in by the static block.
     */
    public static final int[] FP = new int[64];

    /**
     * Expands 32 bits to 48, built in the static block.
     */
    public static final int[] E = new int[48];

    public static final int[] P = {
        16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10,
        2, 8, 24, 14, 32, 27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25,
    };

    public static final int[] PC1 = {
        57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
        10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
        63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
        14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4,
    };

    public static final int[] PC2 = {
        14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10,
        23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
        41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48,
        44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32,
    };

    public static final int[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };

    public static final byte[][] SBOXES = {
        { 14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7,
          0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8,
          4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0,
          15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13 },
        { 15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10,
          3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5,
          0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15,
          13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9 },
        { 10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8,
          13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1,
          13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7,
          1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12 },
        { 7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15,
          13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9,
          10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4,
          3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14 },
        { 2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9,
          14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6,
          4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14,
          11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3 },
        { 12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11,
          10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8,
          9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6,
          4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13 },
        { 4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1,
          13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6,
          1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2,
          6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12 },
        { 13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7,
          1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2,
          7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8,
          2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11 },
    };

    static {
        for (int i = 0; i < 64; i++) {
            // If IP moves bit p to position i + 1, FP moves it back. For example, IP[0] = 58 makes
            // FP[57] = 1.
            FP[IP[i] - 1] = i + 1;
        }
        // E: each 6-bit group repeats the neighbouring bits of its 4-bit group, wrapping around.
        for (int j = 0; j < 8; j++) {
            for (int b = 0; b < 6; b++) {
                // Group 0 takes bits 32, 1, 2, 3, 4, 5.
                E[6 * j + b] = (4 * j + b + 31) % 32 + 1;
            }
        }
    }

    /** Bit permutation: table entries number the input bits from 1 at the most significant end. */
    public static long permute(long in, int inBits, int[] table) {
        long out = 0;
        for (int p : table) {
            // One output bit per entry, so the result has table.length bits with the first entry
            // highest.
            out = (out << 1) | ((in >>> (inBits - p)) & 1);
        }
        return out;
    }

    /** Fills the encryption key schedule from the 8 key bytes at off. */
    public static void expandKey(byte[] key, int off, int[] ks) {
        long k = 0;
        for (int i = 0; i < 8; i++) {
            // Big-endian: key[off] is the most significant byte.
            k = (k << 8) | (key[off + i] & 0xFF);
        }
        // PC1 drops the 8 parity bits, leaving 56. C is the top 28 bits and D the bottom 28.
        long cd = permute(k, 64, PC1);
        int c = (int) (cd >>> 28) & 0xFFFFFFF;
        int d = (int) cd & 0xFFFFFFF;
        for (int i = 0; i < 16; i++) {
            // Each half rotates left within 28 bits. The shifts sum to 28, so C and D are back at
            // the start after round 16.
            c = ((c << SHIFTS[i]) | (c >>> (28 - SHIFTS[i]))) & 0xFFFFFFF;
            d = ((d << SHIFTS[i]) | (d >>> (28 - SHIFTS[i]))) & 0xFFFFFFF;
            long sub = permute(((long) c << 28) | d, 56, PC2);
            // The 48-bit subkey is split into 24-bit halves. f joins them again as high << 24 |
            // low.
            ks[2 * i] = (int) (sub >>> 24);
            ks[2 * i + 1] = (int) sub & 0xFFFFFF;
        }
    }

    /** Fills the decryption key schedule (the subkeys in reverse order) from the 8 key bytes at off. */
    public static void loadWords(byte[] key, int off, int[] ks) {
        int[] enc = new int[32];
        expandKey(key, off, enc);
        for (int i = 0; i < 16; i++) {
            // Subkey i of the result is subkey 15 - i of the encryption schedule.
            ks[2 * i] = enc[30 - 2 * i];
            ks[2 * i + 1] = enc[31 - 2 * i];
        }
    }

    public static int f(int r, int[] ks, int i) {
        long e = permute(r & 0xFFFFFFFFL, 32, E) ^ (((long) ks[2 * i] << 24) | ks[2 * i + 1]);
        int s = 0;
        for (int j = 0; j < 8; j++) {
            // Six-bit group j, counted from the most significant end of the 48 bits.
            int six = (int) (e >>> (42 - 6 * j)) & 63;
            // The row comes from the outer bits and the column from the middle four. For example,
            // 0b100101 gives row 3, column 2.
            s = (s << 4) | SBOXES[j][((six >>> 4) & 2 | (six & 1)) * 16 + ((six >>> 1) & 15)];
        }
        return (int) permute(s & 0xFFFFFFFFL, 32, P);
    }

    /** The 16 rounds with the subkeys of ks in order (reverse = true takes them last to first). */
    public static long des(long block, int[] ks, boolean reverse) {
        long x = permute(block, 64, IP);
        int l = (int) (x >>> 32);
        int r = (int) x;
        for (int i = 0; i < 16; i++) {
            int t = r;
            r = l ^ f(r, ks, reverse ? 15 - i : i);
            l = t;
        }
        // Halves are swapped before FP, undoing the swap of the last round.
        return permute(((long) r << 32) | (l & 0xFFFFFFFFL), 64, FP);
    }

    public static void run(int[] wk, int[] ks, boolean reverse) {
        // Each word holds four block bytes little-endian. reverseBytes restores the big-endian
        // order des works on.
        long block = ((long) Integer.reverseBytes(wk[0]) << 32) | (Integer.reverseBytes(wk[1]) & 0xFFFFFFFFL);
        block = des(block, ks, reverse);
        wk[0] = Integer.reverseBytes((int) (block >>> 32));
        wk[1] = Integer.reverseBytes((int) block);
    }

    /** Runs DES over the two little-endian block words with ks as given. */
    public static void subRound(int[] wk, int[] ks) {
        // With a schedule from loadWords this decrypts, because the subkeys are already reversed.
        run(wk, ks, false);
    }

    /** Runs DES over the two little-endian block words with ks taken in reverse (the inverse of subRound). */
    public static void mixRound(int[] wk, int[] ks) {
        run(wk, ks, true);
    }

    /**
     * buf[0] is the most significant byte of the block, both in and out.
     */
    public static void runBlock(byte[] buf, int[] ks, boolean reverse) {
        long block = 0;
        for (int i = 0; i < 8; i++) {
            block = (block << 8) | (buf[i] & 0xFF);
        }
        block = des(block, ks, reverse);
        for (int i = 7; i >= 0; i--) {
            buf[i] = (byte) block;
            block >>>= 8;
        }
    }

    /** Encrypts the 8-byte block in buf in place with an encryption schedule. */
    public static void encryptBlock(byte[] buf, int[] ks) {
        runBlock(buf, ks, false);
    }

    /** Decrypts the 8-byte block in buf in place with an encryption schedule. */
    public static void decryptBlock(byte[] buf, int[] ks) {
        // Takes the same schedule as encryptBlock and applies its subkeys last to first.
        runBlock(buf, ks, true);
    }
}
