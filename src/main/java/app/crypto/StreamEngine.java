package app.crypto;

/**
 * Salsa20 keystream (Bernstein, "Salsa20 specification") with 8, 12 or 20 rounds, over a 16 or
 * 32-byte key. Variant 1 is XSalsa20: HSalsa20 turns the key and the first 16 nonce bytes into
 * the key, and nonce bytes 16 to 23 serve as the Salsa20 nonce; any other variant takes an 8-byte
 * nonce.
 */
public class StreamEngine {
    public static final int[] SIGMA = { 0x61707865, 0x3320646e, 0x79622d32, 0x6b206574 }; // "expand 32-byte k"
    public static final int[] TAU = { 0x61707865, 0x3120646e, 0x79622d36, 0x6b206574 }; // "expand 16-byte k"

    public int[] state = new int[16];
    public byte[] keystream = new byte[64];
    /** Position in the current keystream block; 0 means a new block is due. */
    public int offset = 0;
    public int rounds = 20;

    /**
     * Variant 1 needs at least 24 nonce bytes and any other variant at least 8. Longer nonces are
     * accepted, and only the leading bytes are read. counter is the first block number.
     */
    public void init(byte[] key, byte[] iv, long counter, int rounds, int variant) throws CryptoException {
        if ((key.length != 16 && key.length != 32) || iv.length < (variant == 1 ? 24 : 8)) {
            throw new CryptoException("Salsa20: bad key or nonce length");
        }
        this.rounds = rounds;
        int nonceOffset = 0;
        if (variant == 1) {
            setup(key, iv, 0, state);
            state[8] = StreamCipher.readWordLE(iv, 8);
            state[9] = StreamCipher.readWordLE(iv, 12);
            // HSalsa20 runs the rounds on a copy and leaves out the final addition of the input
            // words.
            int[] x = state.clone();
            doubleRounds(x, rounds);
            // These eight words form the 32-byte subkey, so the second setup always uses SIGMA,
            // even for a 16-byte input key.
            int[] sub = { x[0], x[5], x[10], x[15], x[6], x[7], x[8], x[9] };
            key = new byte[32];
            for (int i = 0; i < 8; i++) {
                CipherCore.writeWordLE(sub[i], key, 4 * i);
            }
            nonceOffset = 16;
        }
        setup(key, iv, nonceOffset, state);
        // The low 32 bits of counter go to word 8 and the high 32 bits to word 9.
        state[8] = (int) counter;
        state[9] = (int) (counter >>> 32);
        offset = 0;
    }

    public static void setup(byte[] key, byte[] iv, int nonceOffset, int[] s) {
        int[] c = key.length == 32 ? SIGMA : TAU;
        int second = key.length == 32 ? 16 : 0;
        s[0] = c[0];
        s[5] = c[1];
        s[10] = c[2];
        s[15] = c[3];
        for (int i = 0; i < 4; i++) {
            s[1 + i] = StreamCipher.readWordLE(key, 4 * i);
            s[11 + i] = StreamCipher.readWordLE(key, second + 4 * i);
        }
        s[6] = StreamCipher.readWordLE(iv, nonceOffset);
        s[7] = StreamCipher.readWordLE(iv, nonceOffset + 4);
    }

    /**
     * Each step reads the word the step before it just changed, so the four lines must stay in
     * this order.
     */
    public static void quarterRound(int[] x, int a, int b, int c, int d) {
        x[b] ^= Integer.rotateLeft(x[a] + x[d], 7);
        x[c] ^= Integer.rotateLeft(x[b] + x[a], 9);
        x[d] ^= Integer.rotateLeft(x[c] + x[b], 13);
        x[a] ^= Integer.rotateLeft(x[d] + x[c], 18);
    }

    /** Column rounds and row rounds in turn, rounds in all. */
    public static void doubleRounds(int[] x, int rounds) {
        // Each pass does two rounds, so 20 gives 10 passes. An odd count rounds up: 9 runs 10
        // rounds.
        for (int i = 0; i < rounds; i += 2) {
            quarterRound(x, 0, 4, 8, 12);
            quarterRound(x, 5, 9, 13, 1);
            quarterRound(x, 10, 14, 2, 6);
            quarterRound(x, 15, 3, 7, 11);
            quarterRound(x, 0, 1, 2, 3);
            quarterRound(x, 5, 6, 7, 4);
            quarterRound(x, 10, 11, 8, 9);
            quarterRound(x, 15, 12, 13, 14);
        }
    }

    /** XORs data in place with the keystream, carrying the position over to the next call. */
    public void update(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (offset == 0) {
                int[] x = state.clone();
                doubleRounds(x, rounds);
                for (int j = 0; j < 16; j++) {
                    // The input words are added back here, as Salsa20 requires; HSalsa20 above
                    // leaves this step out.
                    CipherCore.writeWordLE(x[j] + state[j], keystream, 4 * j);
                }
                // Words 8 and 9 hold one 64-bit block counter, and a carry out of word 8 goes into
                // word 9.
                if (++state[8] == 0) {
                    state[9]++;
                }
            }
            data[i] ^= keystream[offset];
            // 63 wraps to 0, so the next byte starts a fresh block.
            offset = (offset + 1) & 63;
        }
    }
}
