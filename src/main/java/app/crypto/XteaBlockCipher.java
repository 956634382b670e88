/*
 * Runs XTEA over the data one block at a time through BlockCipherMode, keyed by four words read
 * from keyBytes. For modes 3, 4 and 6, cipherBlock delegates the block to ByteOps.xteaProcess. For
 * any other mode, it runs the XTEA decryption rounds inline on the buffer. The variant value picks
 * between two versions of the round mixing function.
 */
package app.crypto;

/**
 * Algoritmo Xtea
 */
public class XteaBlockCipher extends BlockCipherMode {

    // Constructor
    public XteaBlockCipher(byte[] keyBytes, byte[] data, int offset, int length, int roundCount, int variant, int mode) {
        super(data, 8, 8, offset, length, mode);
        // Fills the four-element key2 array from keyBytes. Each round picks a key word with an
        // index masked to 0..3.
        ByteOps.readWords(keyBytes, key2);
        rounds = roundCount;
        mode2 = variant;
    }

    @Override
    public void cipherBlock() throws Exception {
        if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
            ByteOps.xteaProcess(this.buffer, this.key2, this.rounds, this.mode2);
        } else {
            // The block is read as two big-endian 32-bit words and written back in the same order
            // after the rounds.
            int v0 = ByteOps.readIntBE(this.buffer,0);
            int v1 = ByteOps.readIntBE(this.buffer,4);
            int delta = -1640531527;
            int sum;
            // 32 * delta wraps to -957401312, so the special case gives the same start sum as the
            // general product. Decryption starts at rounds * delta and subtracts delta each round
            // until the sum is back to zero.
            if(this.rounds == 32)
                sum = -957401312; // 0xC6EF3720
            else
                sum = this.rounds * delta;

            int round;
            // Variant 0 adds x inside the XOR. Any other variant uses the standard XTEA form, ((x
            // << 4) ^ (x >>> 5)) + x.
            if(this.mode2 == 0) {
                // Variante con mezcla (x << 4) ^ ((x >>> 5) + x)
                for(round = 0; round < this.rounds; ++round) {
                    v1 -= ((v0 << 4) ^ ((v0 >>> 5) + v0)) ^ (sum + key2[sum >>> 11 & 3]);
                    sum -= delta;
                    v0 -= ((v1 << 4) ^ ((v1 >>> 5) + v1)) ^ (sum + key2[sum & 3]);
                }
            } else {
                for(round = 0; round < this.rounds; ++round) {
                    v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key2[sum >>> 11 & 3]);
                    sum -= delta;
                    v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key2[sum & 3]);
                }
            }

            ByteOps.writeIntBE(v0, this.buffer, 0);
            ByteOps.writeIntBE(v1, this.buffer, 4);
        }
    }
    // Fields
    public int[] key2 = new int[4];
    /**
     * Defaults of 32 rounds and variant 0 are replaced by the constructor arguments.
     */
    public int rounds = 32;
    public int mode2 = 0;
}
