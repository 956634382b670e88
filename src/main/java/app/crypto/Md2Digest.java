/*
 * Computes the 128-bit MD2 hash: absorb gathers input into 16-byte blocks, and each full block
 * first updates the running checksum and is then mixed into the 48-entry state. doFinal pads the
 * last block, processes it, feeds the checksum through as one more block and returns the first 16
 * state entries. doFinal does not reset anything, so initialize must run before the object hashes
 * again.
 */
package app.crypto;

/* MD2 (RFC 1319). */
public class Md2Digest extends CipherBase {
    /**
     * Entries 0-15 carry the hash, 16-31 the current block and 32-47 block XOR hash; every entry
     * stays in 0..255 because S and the masked bytes do.
     */
    public int[] x = new int[48];
    public int[] checksum = new int[16];
    public byte[] xBuf = new byte[16];
    /**
     * Bytes held in xBuf; compress sets it back to 0, so between calls it stays in 0..15.
     */
    public int xBufOff = 0;

    // Permutation of 0..255 built from the digits of pi (RFC 1319).
    public static final int[] S = {
        41, 46, 67, 201, 162, 216, 124, 1, 61, 54, 84, 161, 236, 240, 6, 19,
        98, 167, 5, 243, 192, 199, 115, 140, 152, 147, 43, 217, 188, 76, 130, 202,
        30, 155, 87, 60, 253, 212, 224, 22, 103, 66, 111, 24, 138, 23, 229, 18,
        190, 78, 196, 214, 218, 158, 222, 73, 160, 251, 245, 142, 187, 47, 238, 122,
        169, 104, 121, 145, 21, 178, 7, 63, 148, 194, 16, 137, 11, 34, 95, 33,
        128, 127, 93, 154, 90, 144, 50, 39, 53, 62, 204, 231, 191, 247, 151, 3,
        255, 25, 48, 179, 72, 165, 181, 209, 215, 94, 146, 42, 172, 86, 170, 198,
        79, 184, 56, 210, 150, 164, 125, 182, 118, 252, 107, 226, 156, 116, 4, 241,
        69, 157, 112, 89, 100, 113, 135, 32, 134, 91, 207, 101, 230, 45, 168, 2,
        27, 96, 37, 173, 174, 176, 185, 246, 28, 70, 97, 105, 52, 64, 126, 15,
        85, 71, 163, 35, 221, 81, 175, 58, 195, 92, 249, 206, 186, 197, 234, 38,
        44, 83, 13, 110, 133, 40, 132, 9, 211, 223, 205, 244, 65, 129, 77, 82,
        106, 220, 55, 200, 108, 193, 171, 250, 36, 225, 123, 8, 12, 189, 177, 74,
        120, 136, 149, 139, 227, 99, 232, 109, 233, 203, 213, 254, 59, 0, 29, 57,
        242, 239, 183, 14, 102, 88, 208, 228, 166, 119, 114, 248, 235, 117, 75, 10,
        49, 68, 80, 180, 143, 237, 31, 26, 219, 153, 141, 51, 159, 17, 131, 20
    };

    public Md2Digest() {
        this.outputBits = 128;
        this.initialize();
    }

    @Override
    public void initialize() {
        this.xBufOff = 0;
        for (int i = 0; i < 48; i++) {
            this.x[i] = 0;
        }
        for (int i = 0; i < 16; i++) {
            this.checksum[i] = 0;
        }
    }

    @Override
    public void absorb(byte[] in, int off, int len) {
        while (len > 0) {
            // Copies only what fits in the block, e.g. with 10 bytes buffered and 20 given, 6
            // complete the block and the other 14 start the next one.
            int n = Math.min(len, 16 - this.xBufOff);
            System.arraycopy(in, off, this.xBuf, this.xBufOff, n);
            len -= n;
            off += n;
            this.xBufOff += n;
            // Both steps read xBuf; compress also sets xBufOff to 0 so the next copy starts a new
            // block.
            if (this.xBufOff == 16) {
                this.updateChecksum();
                this.compress();
            }
        }
    }

    @Override
    public byte[] doFinal() {
        // i bytes of value i fill the block (a whole block of 16s when it was empty); the
        // checksum then goes through as one more block.
        int pad = 16 - this.xBufOff;
        // With 13 bytes buffered, pad is 3 and three bytes of value 3 are added.
        while (this.xBufOff < 16) {
            this.xBuf[this.xBufOff++] = (byte) pad;
        }
        this.updateChecksum();
        this.compress();
        for (int i = 0; i < 16; i++) {
            this.xBuf[i] = (byte) this.checksum[i];
        }
        this.compress();
        this.result = new byte[16];
        for (int i = 0; i < 16; i++) {
            this.result[i] = (byte) this.x[i];
        }
        return this.result;
    }

    // Folds the full buffer into the 16-byte checksum.
    public final void updateChecksum() {
        // Starting l at checksum[15] carries the chaining over from the previous block.
        int l = this.checksum[15];
        for (int j = 0; j < 16; j++) {
            this.checksum[j] ^= S[(this.xBuf[j] & 255) ^ l];
            l = this.checksum[j];
        }
    }

    // Mixes the full buffer into the 48-byte state in 18 passes.
    public final void compress() {
        for (int j = 0; j < 16; j++) {
            this.x[16 + j] = this.xBuf[j] & 255;
            this.x[32 + j] = this.x[16 + j] ^ this.x[j];
        }
        int t = 0;
        for (int j = 0; j < 18; j++) {
            for (int k = 0; k < 48; k++) {
                // t carries over from entry to entry and from pass to pass.
                t = this.x[k] ^= S[t];
            }
            // After pass j, t grows by j modulo 256 before the next pass.
            t = (t + j) & 255;
        }
        this.xBufOff = 0;
    }
}
