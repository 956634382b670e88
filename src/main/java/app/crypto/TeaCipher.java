/*
 * Encrypts the first 8 bytes of a buffer in place with a four-word key, reading and writing
 * big-endian ints.
 */
package app.crypto;

public class TeaCipher extends SymmetricCipher {
    public static int readInt(byte[] data, int idx) {
        // The masks drop sign extension, so bytes 0x12,0x34,0x56,0x78 give 0x12345678.
        return (data[idx] << 24 & -16777216) | (data[idx + 1] << 16 & 16711680) | (data[idx + 2] << 8 & 65280) | ((data[idx + 3] << 0) & 255);
    }

    public static void writeInt(int val, byte[] dst, int idx) {
        dst[idx] = (byte) (val >>> 24);
        dst[idx + 1] = (byte) (val >>> 16);
        dst[idx + 2] = (byte) (val >>> 8);
        dst[idx + 3] = (byte) val;
    }

    /**
     * Reads buf bytes 0–15, so buf needs 16 bytes and dst four slots.
     */
    public static void readWords(byte[] buf, int[] dst) {
        for (int i = 0; i < 4; i++) {
            dst[i] = readInt(buf, i * 4);
        }
    }

    public static void encrypt(byte[] buf, int[] key, int rounds) {
        int delta = -1640531527;
        int sum = 0;
        int v0 = readInt(buf, 0);
        int v1 = readInt(buf, 4);
        // If rounds is zero or less, the block is written back unchanged.
        for (int i = 0; i < rounds; i++) {
            sum += delta;
            v0 += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
            // This uses the v0 just updated, so the two updates can't be reordered.
            v1 += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
        }
        writeInt(v0, buf, 0);
        writeInt(v1, buf, 4);
    }
}
