/*
 * Ciphers 16-byte blocks with round keys that KeySchedule expands into a 64-int table. In modes 3,
 * 4 and 6 the table passed second is kept and encryptBlock is used; in every other mode the table
 * passed third is kept and decryptBlock is used.
 */
package app.crypto;

public class RoundKeyCipher extends BlockCipherMode {
    public int[] roundKeys;
    public int roundCount;

    public RoundKeyCipher(byte[] key, byte[] iv, int mode, int paddingMode, int unusedPaddingParam) {
        super(iv, 16, 16, mode, paddingMode, unusedPaddingParam);
        this.roundKeys = new int[64];
        // Ten is only a starting value, which expandKey's return value replaces.
        this.roundCount = 10;
        if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
            this.roundCount = KeySchedule.expandKey(key, this.roundKeys, new int[64]);
        } else {
            this.roundCount = KeySchedule.expandKey(key, new int[64], this.roundKeys);
        }
    }

    @Override
    public void cipherBlock() throws Exception {
        if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
            KeySchedule.encryptBlock(this.buffer, this.roundKeys, this.roundCount);
        } else {
            KeySchedule.decryptBlock(this.buffer, this.roundKeys, this.roundCount);
        }
    }
}
