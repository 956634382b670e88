package app.crypto;

/**
 * Rijndael core (the AES of FIPS 197 with 128, 192 or 256-bit blocks) on expanded round-key
 * words, under the name the registry gives the Rijndael spec.
 */
public class EcdhAgreement extends AesSpec {
    public static final byte[] SBOX = new byte[256];
    public static final byte[] INV_SBOX = new byte[256];

    static {
        // S-box: multiplicative inverse in GF(2^8) followed by the affine map of FIPS 197 5.1.1.
        int p = 1, q = 1;
        // p steps through all 255 nonzero elements as powers of 3, and q tracks its inverse, so
        // the loop ends when p returns to 1.
        do {
            // p times 3, computed as p ^ xtime(p).
            p = (p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
            // These shifts and the 0x09 step divide q by 3, keeping p * q = 1.
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            if ((q & 0x80) != 0) {
                q ^= 0x09;
            }
            // Affine map: q xor its rotations by 1 to 4 bits, then xor 0x63.
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
            SBOX[p] = (byte) (x ^ 0x63);
        } while (p != 1);
        // 0 has no inverse and never comes up in the loop; FIPS 197 maps it to 0x63.
        SBOX[0] = 0x63;
        for (int i = 0; i < 256; i++) {
            INV_SBOX[SBOX[i] & 0xFF] = (byte) i;
        }
    }

    public static int rotl8(int x, int n) {
        return ((x << n) | (x >>> (8 - n))) & 0xFF;
    }

    public static int xtime(int b) {
        return ((b << 1) ^ ((b & 0x80) != 0 ? 0x1B : 0)) & 0xFF;
    }

    public static int subWord(int w) {
        return ((SBOX[w >>> 24] & 0xFF) << 24) | ((SBOX[(w >>> 16) & 0xFF] & 0xFF) << 16)
                | ((SBOX[(w >>> 8) & 0xFF] & 0xFF) << 8) | (SBOX[w & 0xFF] & 0xFF);
    }

    /**
     * Expands a 16, 24 or 32-byte key for blocks of blockBytes bytes: enc gets the round keys
     * in order, dec the same round keys from the last round to the first (for decryptBlock).
     * Returns the round count.
     */
    public static int expandKey(byte[] key, int blockBytes, int[] enc, int[] dec) {
        int nk = key.length / 4;
        int nb = blockBytes / 4;
        // The larger of key and block decides: 10 rounds for 16-byte key and block, 12 for 24
        // bytes, 14 for 32, and also 14 for a 16-byte key with 32-byte blocks.
        int rounds = Math.max(nk, nb) + 6;
        // Round key words needed; enc and dec must hold at least this many, e.g. 4 * 11 = 44 for
        // AES-128.
        int total = nb * (rounds + 1);
        for (int i = 0; i < nk; i++) {
            enc[i] = ((key[4 * i] & 0xFF) << 24) | ((key[4 * i + 1] & 0xFF) << 16)
                    | ((key[4 * i + 2] & 0xFF) << 8) | (key[4 * i + 3] & 0xFF);
        }
        int rcon = 1;
        for (int i = nk; i < total; i++) {
            int t = enc[i - 1];
            if (i % nk == 0) {
                // RotWord, SubWord and Rcon in the top byte; rcon runs 1, 2, 4, ... 0x80, 0x1B,
                // 0x36 by doubling in GF(2^8).
                t = subWord((t << 8) | (t >>> 24)) ^ (rcon << 24);
                rcon = xtime(rcon);
            } else if (nk > 6 && i % nk == 4) {
                // Only 32-byte keys (nk = 8) take the extra SubWord at word 4 of each group.
                t = subWord(t);
            }
            enc[i] = enc[i - nk] ^ t;
        }
        for (int r = 0; r <= rounds; r++) {
            // Round r of dec is round rounds - r of enc, copied as whole words. decryptBlock runs
            // InvMixColumns on the state, so the keys need no transform.
            System.arraycopy(enc, (rounds - r) * nb, dec, r * nb, nb);
        }
        return rounds;
    }

    public static void addRoundKey(byte[] s, int[] rk, int round, int nb) {
        // State byte 4 * c + r is row r of column c; the top byte of the round key word goes to
        // row 0.
        for (int c = 0; c < nb; c++) {
            int w = rk[round * nb + c];
            s[4 * c] ^= (byte) (w >>> 24);
            s[4 * c + 1] ^= (byte) (w >>> 16);
            s[4 * c + 2] ^= (byte) (w >>> 8);
            s[4 * c + 3] ^= (byte) w;
        }
    }

    /** Row r moves left by shift(r) columns: 1, 2, 3 for 4 and 6-column blocks, 1, 3, 4 for 8. */
    public static int shift(int row, int nb) {
        return (nb == 8 && row > 1) ? row + 1 : row;
    }

    public static void shiftRows(byte[] s, int nb, boolean inverse) {
        // Copy first: every target byte is read from another column that the loop may already have
        // overwritten.
        byte[] t = new byte[4 * nb];
        for (int c = 0; c < nb; c++) {
            for (int r = 0; r < 4; r++) {
                // The inverse moves right by the same amount, which equals a left move by nb -
                // shift.
                int from = (c + (inverse ? nb - shift(r, nb) : shift(r, nb))) % nb;
                t[4 * c + r] = s[4 * from + r];
            }
        }
        System.arraycopy(t, 0, s, 0, 4 * nb);
    }

    public static void mixColumns(byte[] s, int nb) {
        for (int c = 0; c < nb; c++) {
            int a0 = s[4 * c] & 0xFF, a1 = s[4 * c + 1] & 0xFF, a2 = s[4 * c + 2] & 0xFF, a3 = s[4 * c + 3] & 0xFF;
            // 2a0 ^ 3a1 ^ a2 ^ a3 equals a0 ^ all ^ xtime(a0 ^ a1); the other rows rotate the same
            // pattern.
            int all = a0 ^ a1 ^ a2 ^ a3;
            s[4 * c] = (byte) (a0 ^ all ^ xtime(a0 ^ a1));
            s[4 * c + 1] = (byte) (a1 ^ all ^ xtime(a1 ^ a2));
            s[4 * c + 2] = (byte) (a2 ^ all ^ xtime(a2 ^ a3));
            s[4 * c + 3] = (byte) (a3 ^ all ^ xtime(a3 ^ a0));
        }
    }

    public static void invMixColumns(byte[] s, int nb) {
        // InvMixColumns = MixColumns after adding 4*(a0^a2) to rows 0, 2 and 4*(a1^a3) to rows 1, 3.
        for (int c = 0; c < nb; c++) {
            int u = xtime(xtime((s[4 * c] ^ s[4 * c + 2]) & 0xFF));
            int v = xtime(xtime((s[4 * c + 1] ^ s[4 * c + 3]) & 0xFF));
            s[4 * c] ^= (byte) u;
            s[4 * c + 1] ^= (byte) v;
            s[4 * c + 2] ^= (byte) u;
            s[4 * c + 3] ^= (byte) v;
        }
        mixColumns(s, nb);
    }

    public static void subBytes(byte[] s, int n, byte[] box) {
        for (int i = 0; i < n; i++) {
            s[i] = box[s[i] & 0xFF];
        }
    }

    /** Encrypts the first blockBytes bytes of buf in place with the round keys enc. */
    public static void encryptBlock(byte[] buf, int[] enc, int rounds, int blockBytes) {
        int nb = blockBytes / 4;
        addRoundKey(buf, enc, 0, nb);
        for (int r = 1; r <= rounds; r++) {
            subBytes(buf, blockBytes, SBOX);
            shiftRows(buf, nb, false);
            // The last round has no MixColumns.
            if (r != rounds) {
                mixColumns(buf, nb);
            }
            addRoundKey(buf, enc, r, nb);
        }
    }

    /** Decrypts the first blockBytes bytes of buf in place with the reversed round keys dec. */
    public static void decryptBlock(byte[] buf, int[] dec, int rounds, int blockBytes) {
        int nb = blockBytes / 4;
        // dec holds the last round key first, so each round here undoes one encryption round, with
        // the steps in reverse order.
        addRoundKey(buf, dec, 0, nb);
        for (int r = 1; r <= rounds; r++) {
            shiftRows(buf, nb, true);
            subBytes(buf, blockBytes, INV_SBOX);
            addRoundKey(buf, dec, r, nb);
            if (r != rounds) {
                invMixColumns(buf, nb);
            }
        }
    }
}
