/*
 * Runs CAST-128 through BlockCipherMode: the constructor expands the key once into the mask and
 * rotate subkey arrays, and cipherBlock applies them to the mode's buffer in the direction the
 * mode calls for.
 */
package app.crypto;

/**
 * CAST-128 decryptor: modes 3, 4 and 6 run the forward cipher, the others the inverse one.
 */
public class KeyedBlockCipher2 extends BlockCipherMode {
    public int[] maskKeys = new int[16];
    public byte[] rotateKeys = new byte[16];
    public int rounds = 16;

    public KeyedBlockCipher2(byte[] key, byte[] iv, int mode, int padding, int feedback) {
        super(iv, 8, 8, mode, padding, feedback);
        // The round count comes back from the key expansion, so the field's 16 is only a default
        // until the constructor runs.
        this.rounds = BlockMath.expandKey(key, this.maskKeys, this.rotateKeys);
    }

    @Override
    public void cipherBlock() throws Exception {
        // The mode is read on every block, so it must be fixed before the first block is
        // processed.
        if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
            BlockMath.transform(this.buffer, this.maskKeys, this.rotateKeys, this.rounds);
        } else {
            BlockMath.decrypt(this.buffer, this.maskKeys, this.rotateKeys, this.rounds);
        }
    }
}
