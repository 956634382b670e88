/*
 * A block mode that expands its key once at construction and runs each buffered block through
 * EcdhAgreement. Modes 3, 4 and 6 put the expanded key into sKey through expandKey's first array
 * slot and use encryptBlock. Every other mode uses the second slot and decryptBlock. The count
 * returned by expandKey is kept as usedRounds and is passed with rounds on each block.
 */
package app.crypto;

public class XteaKeyedCipher extends BlockCipherMode {
    public int[] sKey = new int[120];
    public int rounds = 16;
    public int usedRounds = 10;

    public XteaKeyedCipher(byte[] bytes, byte[] iv, int mode, int padding, int rounds, int rawDataLen) {
        // The rounds value is passed to the superclass in two argument positions.
        super(iv, rounds, rounds, mode, padding, rawDataLen);
        int[] tempKey = new int[120];
        this.rounds = rounds;
        // The mode picks which of expandKey's two output arrays becomes sKey, and tempKey receives
        // the other.
        if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
            this.usedRounds = EcdhAgreement.expandKey(bytes, rounds, this.sKey, tempKey);
        } else {
            this.usedRounds = EcdhAgreement.expandKey(bytes, rounds, tempKey, this.sKey);
        }
    }

    @Override
    public void cipherBlock() throws Exception {
        XteaKeyedCipher decryptOwner;
        XteaKeyedCipher encryptOwner;
        int[] keys = null;
        if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
            byte[] block = this.buffer;
            if (Integer.parseInt("0") != 0) {
                decryptOwner = null;
            } else {
                keys = this.sKey;
                decryptOwner = this;
            }
            EcdhAgreement.encryptBlock(block, keys, decryptOwner.usedRounds, this.rounds);
            return;
        }
        byte[] block = this.buffer;
        if (Integer.parseInt("0") != 0) {
            encryptOwner = null;
        } else {
            keys = this.sKey;
            encryptOwner = this;
        }
        EcdhAgreement.decryptBlock(block, keys, encryptOwner.usedRounds, this.rounds);
    }
}
