/*
 * Runs each block through three key schedules loaded from key offsets 0, 8 and 16, encrypting or
 * decrypting according to mode.
 */
package app.crypto;

public class TripleKeyCipher extends BlockCipherMode {

    public int[] keySchedule1;
    public int[] keySchedule2;
    public int[] keySchedule3 = new int[32];

    public TripleKeyCipher(byte[] key, byte[] iv, int mode, int padding, int blockSize) {
        super(iv, 8, 8, mode, padding, blockSize);
        keySchedule1 = new int[32];
        keySchedule2 = new int[32];
        CipherFactoryB.loadWords(key, 0, keySchedule1);
        CipherFactoryB.loadWords(key, 8, keySchedule2);

        // A 24-byte key yields three separate schedules. Any other length reuses the first
        // schedule as the third, replacing the field's initial array.
        if (key.length == 24) {
            keySchedule3 = new int[32];
            CipherFactoryB.loadWords(key, 16, keySchedule3);
        } else {
            keySchedule3 = keySchedule1;
        }
    }

    @Override
    public void cipherBlock() throws Exception {
        // Modes 3, 4 and 6 decrypt, and either call passes the schedules third first.
        if (mode != 4 && mode != 3 && mode != 6) {
            Block128Engine.encryptBlock(buffer, keySchedule3, keySchedule2, keySchedule1);
        } else {
            Block128Engine.decryptBlock(buffer, keySchedule3, keySchedule2, keySchedule1);
        }
    }

}
