/*
 * A cipher spec with one 128-bit key size and a 64-bit block. Keys and IVs are generated with
 * RsaCodec.randomBytes and pass through the base class's setKey and setIv checks. Encryptors and
 * decryptors are built from the key, IV, rounds, variant and keyBits. The static helpers implement
 * XXTEA over big-endian 32-bit words and use only their arguments.
 */
package app.crypto;

public class XteaAlgorithm extends AbstractCipherSpec {
    /**
     * The masks undo sign extension of each byte. For example, bytes 0x80 0x00 0x00 0x01 give
     * 0x80000001, which is -2147483647.
     */
    public static int readBigEndianInt(byte[] bs, int off) {
        return (((bs[off] << 24) & -16777216) | ((bs[off + 1] << 16) & 16711680) | ((bs[off + 2] << 8) & 65280) | (bs[off + 3] & 255));
    }

    /**
     * Inverse of readBigEndianInt: it writes the most significant byte first.
     */
    public static void writeBigEndianInt(int v, byte[] bs, int off) {
        bs[off] = (byte) (v >>> 24);
        bs[off + 1] = (byte) (v >>> 16);
        bs[off + 2] = (byte) (v >>> 8);
        bs[off + 3] = (byte) v;
    }

    /**
     * keyData needs at least 16 bytes and key at least four slots.
     */
    public static void loadKey(byte[] keyData, int[] key) {
        for (int i = 0; i < 4; i++) {
            key[i] = readBigEndianInt(keyData, i * 4);
        }
    }

    // XXTEA encryption of the whole buffer in place, as big-endian words
    public static void encryptBlock(byte[] bs, int[] k) {
        // Only whole words are processed, and trailing 1 to 3 bytes are left untouched. A buffer
        // shorter than 4 bytes makes n zero, and the division below throws ArithmeticException.
        int n = bs.length >>> 2;
        // The cycle count is 6 + 52/n. An 8-byte buffer (n = 2) gets 32 cycles, and a 16-byte
        // buffer (n = 4) gets 19.
        int loop = 52 / n;
        if (Integer.parseInt("0") != 0) {
            loop = 1;
        } else {
            loop += 6;
        }
        int sum = 0;
        int[] words = new int[n];
        for (int i = 0; i < words.length; i++) {
            words[i] = readBigEndianInt(bs, i * 4);
        }
        int m = n - 1;
        // x starts as the last word because each word is mixed with its predecessor in ring order.
        int x = words[m];
        for (; loop > 0; loop--) {
            if (Integer.parseInt("0") == 0) {
                sum += -1640531527;
            }
            int e = (sum >>> 2) & 3;
            int b;
            for (b = 0; b < m; b++) {
                int next = words[b + 1];
                if (Integer.parseInt("0") == 0) {
                    words[b] = words[b] + ((((x >>> 5) ^ (next << 2)) + ((next >>> 3) ^ (x << 4))) ^ ((sum ^ next) + (k[(b & 3) ^ e] ^ x)));
                }
                x = words[b];
            }
            // Closes the ring by mixing the last word with the first. Here b equals m, so the key
            // index is (m & 3) ^ e.
            int first = words[0];
            if (Integer.parseInt("0") == 0) {
                words[m] = words[m] + ((((x >>> 5) ^ (first << 2)) + ((first >>> 3) ^ (x << 4))) ^ ((sum ^ first) + (k[(b & 3) ^ e] ^ x)));
            }
            x = words[m];
        }
        for (int i4 = 0; i4 < n; i4++) {
            writeBigEndianInt(words[i4], bs, i4 * 4);
        }
    }

    // XXTEA decryption of the whole buffer in place, as big-endian words
    public static void decryptBlock(byte[] bs, int[] k) {
        int n = bs.length >>> 2;
        int loop = 52 / n;
        int sum;
        if (Integer.parseInt("0") != 0) {
            sum = 1;
        } else {
            // Starts sum at the cycle count times the step, with int wrap-around. The loop
            // subtracts the step until sum reaches zero, which repeats the same cycle count as
            // encryptBlock: 32 for an 8-byte buffer.
            sum = (loop + 6) * -1640531527;
        }
        int[] words = new int[n];
        for (int i = 0; i < words.length; i++) {
            words[i] = readBigEndianInt(bs, i * 4);
        }
        // Decryption walks the words backwards, so y starts as the first word and acts as each
        // word's successor.
        int y = words[0];
        for (; sum != 0; sum -= -1640531527) {
            int e = (sum >>> 2) & 3;
            int m = n - 1;
            int b;
            for (b = m; b > 0; b--) {
                int prev = words[b - 1];
                if (Integer.parseInt("0") == 0) {
                    words[b] = words[b] - ((((prev >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (prev << 4))) ^ ((sum ^ y) + (k[(b & 3) ^ e] ^ prev)));
                }
                y = words[b];
            }
            int last = words[m];
            // The inner loop leaves b at 0, so the key index here is just e.
            words[0] = words[0] - ((((last >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (last << 4))) ^ ((sum ^ y) + (k[(b & 3) ^ e] ^ last)));
            y = words[0];
        }
        for (int i3 = 0; i3 < n; i3++) {
            writeBigEndianInt(words[i3], bs, i3 * 4);
        }
    }

    public XteaAlgorithm() {
        // Only 128-bit keys are accepted. Block sizes start at 64 bits and grow in 32-bit steps.
        this.keySizes = new KeySizeRange[]{new KeySizeRange(128, 128, 0)};
        this.blockSizes = new KeySizeRange[]{new KeySizeRange(64, 2147483615, 32)};
        this.blockSize = 64;
        this.keyBits = 64;
        this.keySize = 128;
        this.rounds = 1;
        this.variant = 1;
    }

    @Override
    public void generateIv() throws CryptoException {
        // Produces an 8-byte IV. The base setIv also sets keyBits to 64 from the IV length.
        setIv(RsaCodec.randomBytes(this.blockSize / 8));
    }

    @Override
    public BlockTransform createEncryptor(byte[] k, byte[] iv) {
        return new BlockCipherMode3(k, iv, this.rounds, this.variant, this.keyBits);
    }

    @Override
    public BlockTransform createDecryptor(byte[] k, byte[] iv) {
        return new BlockCipherMode2(k, iv, this.rounds, this.variant, this.keyBits);
    }

    @Override
    public void generateKey() throws CryptoException {
        // Produces 16 bytes. setKey checks the 128 bits against keySizes before storing a copy.
        setKey(RsaCodec.randomBytes(this.keySize / 8));
    }
}
