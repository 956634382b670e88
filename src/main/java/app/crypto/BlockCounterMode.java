/*
 * Produces outputBits of derived bytes from a keyed cipher. input is written into the cipher
 * before every round, and iv plus a 4-byte counter seeds the first round of each block. crypt
 * reads none of the mode, password, salt, rounds or outputBits fields; it works from its
 * parameters and leaves its result in output.
 */
package app.crypto;

/* Derives outputBits of key material: for every counter block the keyed hash is
   chained over the given number of rounds and all round outputs are XOR-ed together. */
public class BlockCounterMode {

    public static byte[] EMPTY = new byte[0];

    public String mode = StringDecoder.decode(5, "");
    public byte[] password = new byte[0];
    public byte[] salt = new byte[0];
    public int rounds;
    public int outputBits;
    public byte[] output;

    public byte[] crypt(KeyedCipherBase cipher, byte[] input, byte[] iv, int rounds, int outputBits)
            throws CryptoException {
        int outLen = outputBits / 8;
        int hashLen = RsaCodec.getLength(cipher) / 8;
        output = new byte[outLen];
        // Caps output at 2^32 - 1 blocks of the hash length, the most a 4-byte counter can number;
        // larger requests fail with code 200.
        if ((double) outLen > (Math.pow(2.0, 32.0) - 1.0) * hashLen) {
            throw new CodedException(200, StringDecoder.decodeFrom("", 19));
        }
        if (input == null) {
            input = EMPTY;
        }
        if (iv == null) {
            iv = EMPTY;
        }
        // Rounds up to whole blocks. For example, outputBits 384 with a 32-byte hash gives outLen
        // 48 and blocks 2, so result holds 64 bytes and only the first 48 are copied out.
        int blocks = outLen / hashLen + (outLen % hashLen > 0 ? 1 : 0);
        byte[] result = new byte[blocks * hashLen];
        int pos = 0;
        int counter = 0;
        while (counter < blocks) {
            // The counter is incremented before use, so the first block carries counter 1 (00 00
            // 00 01).
            counter++;
            byte[] block = new byte[iv.length + 4];
            System.arraycopy(iv, 0, block, 0, iv.length);
            // big-endian block counter appended to the salt
            block[iv.length + 0] = (byte) ((counter & 0xff000000) >> 24);
            block[iv.length + 1] = (byte) ((counter & 0xff0000) >> 16);
            block[iv.length + 2] = (byte) ((counter & 0xff00) >> 8);
            block[iv.length + 3] = (byte) (counter & 0xff);
            byte[] acc = new byte[RsaCodec.getLength(cipher) / 8];
            // Each round resets the cipher, writes input, then processes the previous round's
            // output, starting from iv plus counter. With rounds 0 the block stays all zeros.
            for (int r = 0; r < rounds; r++) {
                cipher.reset();
                RsaCodec.writeBytes(cipher, input);
                block = cipher.doFinal(block, 0, block.length);
                block = RsaCodec.getData(cipher);
                for (int k = 0; k < acc.length; k++) {
                    acc[k] ^= block[k];
                }
            }
            System.arraycopy(acc, 0, result, pos, acc.length);
            pos += hashLen;
        }
        System.arraycopy(result, 0, output, 0, outLen);
        return output;
    }
}
