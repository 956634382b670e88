/*
 * Transforms the mode's eight-byte buffer in place, using subkeys expanded from the key.
 */
package app.crypto;

public class ShortWordCipher extends BlockCipherMode {
    public int[] subkeys;

    public ShortWordCipher(byte[] key, byte[] iv, int mode, int padding, int blockSize) {
        super(iv, 8, 8, mode, padding, blockSize);
        int i = this.mode;

        // Both branches expand the key the same way, so the subkeys do not depend on mode.
        if (i != 4 && i != 3) {
            this.subkeys = BlockKernel.expandKey(key);
        } else {
            this.subkeys = BlockKernel.expandKey(key);
        }

    }

    @Override
    public void cipherBlock() throws Exception {
        int i = this.mode;

        // Modes 3, 4 and 6 go to BlockKernel.processBlock. Every other mode runs the inline
        // sequence below, which threads a key index starting at 63 through each mixRound call.
        if (i != 4 && i != 3 && i != 6) {
            byte[] block = this.buffer;
            int[] keys = this.subkeys;
            int key = 63;
            int[] state = new int[4];

            // Four words loaded from byte offsets 0, 2, 4 and 6 cover the whole eight-byte block.
            for (int pass = 0; pass < state.length; ++pass) {
                state[pass] = BlockKernel.loadWord(block, pass * 2);
            }

            for (int round = 0; round < 5; ++round) {
                key = BlockKernel.mixRound(state, keys, key);
            }

            BlockKernel.finalRound(state, keys);

            for (int round = 0; round < 6; ++round) {
                key = BlockKernel.mixRound(state, keys, key);
            }

            BlockKernel.finalRound(state, keys);

            for (int round = 0; round < 5; ++round) {
                // In the last five rounds, the returned index is masked to the range 0–255.
                key = BlockKernel.mixRound(state, keys, key) & 255;
            }

            for (int word = 0; word < state.length; ++word) {
                BlockKernel.storeWord(state[word], block, word * 2);
            }
        } else {
            BlockKernel.processBlock(this.buffer, this.subkeys);
        }
    }
}
