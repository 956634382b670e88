/*
 * Wraps and unwraps a byte string in 64-bit blocks using the 16-byte block transform from
 * AesCipher, guarded by an 8-byte check value that defaults to defaultIv. decrypt runs the forward
 * transform and returns a result 8 bytes longer than its input, with the check block mixed with
 * step counters in front. encrypt runs the inverse transform over the same counters in reverse
 * order, drops those 8 bytes and throws if the recovered check block differs from the IV. Both use
 * writeLongBigEndian to turn a step counter into 8 bytes.
 */
package app.crypto;

import app.strings.StringDecoder;

public class CbcCipher {

    /**
     * Stores value as 8 big-endian bytes at buffer[offset..offset+7], filling from the last byte
     * backward; for example 13 becomes seven zero bytes then 0x0D. The caller must leave 8 bytes
     * of room.
     */
    public static void writeLongBigEndian(long value, byte[] buffer, int offset) {
        int pos = 7;
        while (pos >= 0) {
            buffer[offset + pos] = (byte)(value & 0xFF);
            value >>>= 8;
            --pos;
        }
    }

    public byte[] decrypt(byte[] key, byte[] input, int offset, int length) throws Exception {
        return decrypt(key, null, input, offset, length);
    }

    public byte[] decrypt(byte[] key, byte[] iv, byte[] input, int offset, int length) throws Exception{
        // A null or empty IV falls back to defaultIv, which is what the four-argument overload
        // relies on.
        if ((iv == null) || (iv.length == 0)) iv = defaultIv;
        // Input must be at least two 64-bit blocks and a whole number of them, and the IV exactly
        // 8 bytes, else a CryptoException is thrown.
        if ((length < 16) || (length % 8 != 0) || (iv.length != 8)) throw new CryptoException(StringDecoder.decode("\\xayus\u007f<q{qguj-", 405));
        AbstractCipherSpec cipher = new AesCipher();
        cipher.variant = 1;
        cipher.rounds = 2;
        cipher.setKey(key);
        BlockTransform transform = cipher.createEncryptor();
        // The 8-byte check block sits in front of the copied input, so 16 input bytes give a
        // 24-byte result.
        byte[] buffer = new byte[length + 8];
        byte[] temp = new byte[16];
        int u = length / 8;
        System.arraycopy(iv, 0, buffer, 0, 8);
        System.arraycopy(input, offset, buffer, 8, length);
        // Six passes over every 64-bit block, mixing the block counter into the first block
        for (int j = 0; j <= 5; ++j) {
            for (int i = 1; i <= u; ++i) {
                System.arraycopy(buffer, 0, temp, 0, 8);
                System.arraycopy(buffer, i * 8, temp, 8, 8);
                // The check block and data block i are enciphered together as one 16-byte block;
                // the high half goes back into the check block and the low half replaces block i.
                transform.processBlock(temp, 0, temp.length, temp, 0);
                // The step counter runs from 1 to 6u, for example 1 to 12 when u is 2; writing it
                // first and then XORing leaves buffer[0..7] holding the high half XOR the counter.
                writeLongBigEndian(j * u + i, buffer, 0);

                for (int k = 0; k < 8; ++k) buffer[k] ^= temp[k];
                System.arraycopy(temp, 8, buffer, i * 8, 8);
            }
        }
        return buffer;
    }

    public byte[] encrypt(byte[] key, byte[] input, int offset, int length) throws Exception {
        return encrypt(key, null, input, offset, length);
    }

    public byte[] encrypt(byte[] key, byte[] iv, byte[] input, int offset, int length) throws Exception {
        if ((iv == null) || (iv.length == 0)) iv = defaultIv;
        if ((length < 16) || (length % 8 != 0) || (iv.length != 8)) throw new CryptoException(StringDecoder.decode("Jjsgkam*gici{x?", 3));
        AbstractCipherSpec cipher = new AesCipher();
        cipher.variant = 1;
        cipher.rounds = 2;
        cipher.setKey(key);
        BlockTransform transform = cipher.createDecryptor();
        // The input carries the 8-byte check block in front, so the result is 8 bytes shorter; 24
        // input bytes give 16.
        byte[] buffer = new byte[length - 8];
        byte[] temp = new byte[16];
        int u = (length / 8) - 1;
        byte[] expected = new byte[8];
        System.arraycopy(input, offset, expected, 0, 8);
        System.arraycopy(input, offset + 8, buffer, 0, buffer.length);
        // Reverse passes; the first block must end up equal to the IV
        for (int j = 5; j >= 0; --j) {
            for (int i = u; i > 0; --i) {
                // The counter XOR from the forward step is undone with the same j*u+i values taken
                // in reverse, for example 12 down to 1 when u is 2, before the block is inverted.
                writeLongBigEndian(j * u + i, temp, 0);
                for (int k = 0; k < 8; ++k) temp[k] ^= expected[k];
                System.arraycopy(buffer, (i - 1) * 8, temp, 8, 8);
                transform.processBlock(temp, 0, temp.length, temp, 0);
                System.arraycopy(temp, 0, expected, 0, 8);
                System.arraycopy(temp, 8, buffer, (i - 1) * 8, 8);
            }
        }
        // After all passes the recovered check block must match the IV byte for byte; on any
        // mismatch nothing is returned.
        for (int i = 0; i < 8; ++i) {
            if (iv[i] != expected[i]) throw new CryptoException(StringDecoder.decode("Lhsmnxbxt.lxtqx4sw~t|~5", 5));
        }
        return buffer;
    }

    // Used when no IV is given
    public static final byte[] defaultIv = new byte[]{(byte)0xA6, (byte)0xA6, (byte)0xA6,
            (byte)0xA6, (byte)0xA6, (byte)0xA6, (byte)0xA6, (byte)0xA6};

}
