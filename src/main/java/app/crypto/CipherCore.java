/*
 * Builds the permutations q0 and q1 once from the nibble tables. expandKey turns a key into the
 * caller's subkeys (40 ints) and sbox (1024 ints), and encryptBlock and decryptBlock then run 16
 * Feistel rounds over four little-endian words using only those arrays. Every method is static and
 * only the constant tables are shared, so the caller owns both arrays and must fill them with
 * expandKey before any block call.
 */
package app.crypto;

/**
 * Twofish core (Schneier et al., "Twofish: A 128-Bit Block Cipher") under the name the registry
 * gives the Twofish spec: 40 round subkeys and the key-dependent S-boxes folded with the MDS
 * matrix into four 256-entry tables (sbox[0..1023]).
 */
public class CipherCore extends AesEngine {
    /**
     * The static block builds q0 from rows 0 to 3 and q1 from rows 4 to 7; each row is a 4-bit
     * permutation.
     */
    public static final byte[][] Q_TABLES = {
        { 0x8, 0x1, 0x7, 0xD, 0x6, 0xF, 0x3, 0x2, 0x0, 0xB, 0x5, 0x9, 0xE, 0xC, 0xA, 0x4 },
        { 0xE, 0xC, 0xB, 0x8, 0x1, 0x2, 0x3, 0x5, 0xF, 0x4, 0xA, 0x6, 0x7, 0x0, 0x9, 0xD },
        { 0xB, 0xA, 0x5, 0xE, 0x6, 0xD, 0x9, 0x0, 0xC, 0x8, 0xF, 0x3, 0x2, 0x4, 0x7, 0x1 },
        { 0xD, 0x7, 0xF, 0x4, 0x1, 0x2, 0x6, 0xE, 0x9, 0xB, 0x3, 0x0, 0x8, 0x5, 0xC, 0xA },
        { 0x2, 0x8, 0xB, 0xD, 0xF, 0x7, 0x6, 0xE, 0x3, 0x1, 0x9, 0x4, 0x0, 0xA, 0xC, 0x5 },
        { 0x1, 0xE, 0x2, 0xB, 0x4, 0xC, 0x3, 0x7, 0x6, 0xD, 0xA, 0x5, 0xF, 0x9, 0x0, 0x8 },
        { 0x4, 0xC, 0x7, 0x5, 0x1, 0x6, 0x9, 0xA, 0x0, 0xE, 0xD, 0x8, 0x2, 0xB, 0x3, 0xF },
        { 0xB, 0x9, 0x5, 0x1, 0xC, 0x3, 0xD, 0xE, 0x6, 0x4, 0x7, 0xF, 0x2, 0x0, 0x8, 0xA },
    };

    /** The permutations q0 and q1. */
    public static final int[][] Q = new int[2][256];

    /**
     * The entries are multiplied in GF(2^8) modulo 0x169 by mdsColumn.
     */
    public static final int[][] MDS = {
        { 0x01, 0xEF, 0x5B, 0x5B },
        { 0x5B, 0xEF, 0xEF, 0x01 },
        { 0xEF, 0x5B, 0x01, 0xEF },
        { 0xEF, 0x01, 0xEF, 0x5B },
    };

    /**
     * Maps each 8 key bytes to one S-box key word, with products taken modulo 0x14D in expandKey.
     */
    public static final int[][] RS = {
        { 0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E },
        { 0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5 },
        { 0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19 },
        { 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03 },
    };

    /** Order of q0 (0) and q1 (1) for each byte position, from the outer layer inwards. */
    public static final int[][] Q_ORDER = {
        { 1, 0, 0, 1 }, // key word 3 layer
        { 1, 1, 0, 0 }, // key word 2 layer
        { 0, 1, 0, 1 }, // key word 1 layer
        { 0, 0, 1, 1 }, // key word 0 layer
        { 1, 0, 1, 0 }, // final layer
    };

    static {
        // Each x splits into a high nibble a and a low nibble b, which pass twice through the
        // mixing step. The result is stored as b<<4 | a.
        for (int n = 0; n < 2; n++) {
            byte[][] t = { Q_TABLES[4 * n], Q_TABLES[4 * n + 1], Q_TABLES[4 * n + 2], Q_TABLES[4 * n + 3] };
            for (int x = 0; x < 256; x++) {
                int a = x >>> 4, b = x & 15;
                for (int i = 0; i < 2; i++) {
                    int a1 = a ^ b;
                    // The low nibble is rotated right by one within 4 bits, and a's low bit is
                    // moved to the top by 8*a after masking. For example, a=5 and b=10 give a1=15
                    // and b1=(5^5^40)&15=8.
                    int b1 = (a ^ ((b >>> 1) | (b << 3)) ^ (8 * a)) & 15;
                    a = t[2 * i][a1];
                    b = t[2 * i + 1][b1];
                }
                Q[n][x] = (b << 4) | a;
            }
        }
    }

    /**
     * Shift-and-add product; poly carries bit 8, so the XOR clears the overflow and keeps a below
     * 256. For example, gfMul(0x80, 2, 0x169): a becomes 0x100, is reduced to 0x69, and that is
     * returned.
     */
    public static int gfMul(int a, int b, int poly) {
        int r = 0;
        while (b != 0) {
            if ((b & 1) != 0) {
                r ^= a;
            }
            a <<= 1;
            if ((a & 0x100) != 0) {
                a ^= poly;
            }
            b >>>= 1;
        }
        return r;
    }

    /** MDS column j times y, as a little-endian word. */
    public static int mdsColumn(int j, int y) {
        int w = 0;
        for (int i = 0; i < 4; i++) {
            // Row i lands in bits 8i, so the first row is the low byte.
            w |= gfMul(MDS[i][j], y, 0x169) << (8 * i);
        }
        return w;
    }

    /** The q-chain of h for byte position j, with the key words l[0..k-1] (k = 2, 3 or 4). */
    public static int qChain(int y, int j, int[] l, int k) {
        // The loop starts at layer 4-k, so k=2 uses only l[1] and then l[0], while k=4 uses l[3]
        // down to l[0].
        for (int layer = 4 - k; layer < 4; layer++) {
            y = Q[Q_ORDER[layer][j]][y] ^ ((l[3 - layer] >>> (8 * j)) & 0xFF);
        }
        return Q[Q_ORDER[4][j]][y];
    }

    /**
     * Each byte of x goes through its own q-chain and MDS column; the four words are combined with
     * XOR.
     */
    public static int h(int x, int[] l, int k) {
        int z = 0;
        for (int j = 0; j < 4; j++) {
            z ^= mdsColumn(j, qChain((x >>> (8 * j)) & 0xFF, j, l, k));
        }
        return z;
    }

    /** Expands a key of up to 32 bytes (zero-padded to 16, 24 or 32) into subkeys[40] and sbox[1024]. */
    public static void expandKey(byte[] key, int[] subkeys, int[] sbox) {
        // 16 or fewer bytes give k=2, 17 to 24 give k=3, and more give k=4. The new array is
        // zero-filled, so short keys are zero-padded, and a key over 32 bytes makes the arraycopy
        // throw.
        int k = key.length <= 16 ? 2 : key.length <= 24 ? 3 : 4;
        byte[] m = new byte[8 * k];
        System.arraycopy(key, 0, m, 0, key.length);
        int[] even = new int[k], odd = new int[k], s = new int[k];
        for (int i = 0; i < k; i++) {
            even[i] = readWordLE(m, 8 * i);
            odd[i] = readWordLE(m, 8 * i + 4);
            int w = 0;
            for (int r = 0; r < 4; r++) {
                int v = 0;
                for (int c = 0; c < 8; c++) {
                    v ^= gfMul(RS[r][c], m[8 * i + c] & 0xFF, 0x14D);
                }
                w |= v << (8 * r);
            }
            // The RS word of the first 8 key bytes is stored last, so the words are reversed
            // relative to even and odd.
            s[k - 1 - i] = w;
        }
        for (int i = 0; i < 20; i++) {
            // The byte 2i is repeated in all four bytes; for example, i=1 gives 0x02020202.
            int a = h(2 * i * 0x01010101, even, k);
            int b = Integer.rotateLeft(h((2 * i + 1) * 0x01010101, odd, k), 8);
            // Each pair combines a and b into two subkeys, as a+b and as (a+2b) rotated left by 9;
            // 20 pairs fill 40 subkeys.
            subkeys[2 * i] = a + b;
            subkeys[2 * i + 1] = Integer.rotateLeft(a + 2 * b, 9);
        }
        for (int j = 0; j < 4; j++) {
            for (int x = 0; x < 256; x++) {
                // Quarter j caches MDS column j of the keyed chain for every byte value, so g
                // needs only four lookups.
                sbox[256 * j + x] = mdsColumn(j, qChain(x, j, s, k));
            }
        }
    }

    public static int readWordLE(byte[] b, int off) {
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
    }

    public static void writeWordLE(int w, byte[] b, int off) {
        b[off] = (byte) w;
        b[off + 1] = (byte) (w >>> 8);
        b[off + 2] = (byte) (w >>> 16);
        b[off + 3] = (byte) (w >>> 24);
    }

    /**
     * Each byte of x indexes its own 256-entry quarter of sbox.
     */
    public static int g(int x, int[] sbox) {
        return sbox[x & 0xFF] ^ sbox[256 + ((x >>> 8) & 0xFF)] ^ sbox[512 + ((x >>> 16) & 0xFF)] ^ sbox[768 + (x >>> 24)];
    }

    /** Encrypts the 16-byte block in buf in place. */
    public static void encryptBlock(byte[] buf, int[] subkeys, int[] sbox) {
        // Input whitening uses subkeys 0 to 3.
        int r0 = readWordLE(buf, 0) ^ subkeys[0];
        int r1 = readWordLE(buf, 4) ^ subkeys[1];
        int r2 = readWordLE(buf, 8) ^ subkeys[2];
        int r3 = readWordLE(buf, 12) ^ subkeys[3];
        for (int r = 0; r < 16; r++) {
            int t0 = g(r0, sbox);
            int t1 = g(Integer.rotateLeft(r1, 8), sbox);
            // Round r uses subkeys 2r+8 and 2r+9. The new r2 is rotated right after its XOR, r3 is
            // rotated left before it, and then the halves swap.
            int n2 = Integer.rotateRight(r2 ^ (t0 + t1 + subkeys[2 * r + 8]), 1);
            int n3 = Integer.rotateLeft(r3, 1) ^ (t0 + 2 * t1 + subkeys[2 * r + 9]);
            r2 = r0;
            r3 = r1;
            r0 = n2;
            r1 = n3;
        }
        // Output whitening uses subkeys 4 to 7, and the swapped word order undoes the swap of the
        // last round.
        writeWordLE(r2 ^ subkeys[4], buf, 0);
        writeWordLE(r3 ^ subkeys[5], buf, 4);
        writeWordLE(r0 ^ subkeys[6], buf, 8);
        writeWordLE(r1 ^ subkeys[7], buf, 12);
    }

    /** Decrypts the 16-byte block in buf in place. */
    public static void decryptBlock(byte[] buf, int[] subkeys, int[] sbox) {
        // Reads the words in the order encryptBlock wrote them, then runs the rounds from 15 down
        // with the inverse rotations.
        int r2 = readWordLE(buf, 0) ^ subkeys[4];
        int r3 = readWordLE(buf, 4) ^ subkeys[5];
        int r0 = readWordLE(buf, 8) ^ subkeys[6];
        int r1 = readWordLE(buf, 12) ^ subkeys[7];
        for (int r = 15; r >= 0; r--) {
            int t0 = g(r2, sbox);
            int t1 = g(Integer.rotateLeft(r3, 8), sbox);
            int p2 = Integer.rotateLeft(r0, 1) ^ (t0 + t1 + subkeys[2 * r + 8]);
            int p3 = Integer.rotateRight(r1 ^ (t0 + 2 * t1 + subkeys[2 * r + 9]), 1);
            r0 = r2;
            r1 = r3;
            r2 = p2;
            r3 = p3;
        }
        // Removes the input whitening and restores the original word order.
        writeWordLE(r0 ^ subkeys[0], buf, 0);
        writeWordLE(r1 ^ subkeys[1], buf, 4);
        writeWordLE(r2 ^ subkeys[2], buf, 8);
        writeWordLE(r3 ^ subkeys[3], buf, 12);
    }
}
