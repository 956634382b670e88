/*
 * Block mode that reads key words from data into a four-int keySchedule. advanceBlock runs
 * ByteOps.xteaProcess on buffer with keySchedule, keySize and offset, and the remaining block
 * handling comes from CipherMode.
 */
package app.crypto;

public class KeyedCipherMode extends CipherMode {
    public int[] keySchedule = new int[4];
    public int keySize = 32;
    public int offset = 0;

    public KeyedCipherMode(byte[] data, byte[] seed, int dataOffs, int dataLen, int keySize, int offset, int fillSize) {
        super(seed, 8, 8, dataOffs, dataLen, fillSize);
        ByteOps.readWords(data, keySchedule);
        this.keySize = keySize;
        this.offset = offset;
    }

    @Override
    public void advanceBlock() throws Exception {
        ByteOps.xteaProcess(this.buffer, this.keySchedule, this.keySize, this.offset);
    }
}
