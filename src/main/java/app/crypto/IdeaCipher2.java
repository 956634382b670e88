package app.crypto;

/**
 * IDEA block cipher (64-bit blocks).
 */
public class IdeaCipher2 extends BlockCipherMode {
    /**
     * Holds 52 subkeys: eight rounds of six, plus four for the output transformation.
     */
    public short[] encryptionKeys = new short[52];

    public IdeaCipher2(byte[] key, byte[] iv, int padding, int prng, int mode) {
        super(iv, 8, 8, padding, prng, mode);

        // Generate encryption keys from key
        if ((this.mode == 4) || (this.mode == 3) || (this.mode == 6)) {
            // Modes 3, 4 and 6 use the forward schedule as it is. Every other mode gets the inverted
            // schedule built below, so cipherBlock runs one transform with no mode check.
            IdeaCipher.expandKey(key, this.encryptionKeys);
        }
        else {
            // Generate decryption keys from key
            {
                // Temporary storage for encryption subkeys
                short[] dKeys = new short[52];

                // Generate encryption subkeys from key
                IdeaCipher.expandKey(key, dKeys);

                // Generate decryption subkeys from encryption subkeys
                this.encryptionKeys[48] = IdeaCipher.mulInverse(dKeys[0]);
                // This is the additive inverse modulo 65536. For example, a subkey of 1 gives
                // 0xffff.
                this.encryptionKeys[49] = (short) (-(int) dKeys[1] & 0xffff);
                this.encryptionKeys[50] = (short) (-(int) dKeys[2] & 0xffff);
                this.encryptionKeys[51] = IdeaCipher.mulInverse(dKeys[3]);

                // Rounds are filled backwards, six slots at a time. Meanwhile p reads encryption
                // subkeys forwards from 4 to 51.
                for (int i = 42, p = 4; i >= 0; i -= 6) {
                    this.encryptionKeys[i + 4] = dKeys[p++];
                    this.encryptionKeys[i + 5] = dKeys[p++];

                    this.encryptionKeys[i] = IdeaCipher.mulInverse(dKeys[p++]);

                    // Every round but round 0 stores its two additive inverses in swapped order.
                    // Round 0 keeps them in place.
                    if (i > 0) {
                        this.encryptionKeys[i + 2] = (short) (-(int) dKeys[p++] & 0xffff);
                        this.encryptionKeys[i + 1] = (short) (-(int) dKeys[p++] & 0xffff);
                    }
                    else {
                        this.encryptionKeys[1] = (short) (-(int) dKeys[p++] & 0xffff);
                        this.encryptionKeys[2] = (short) (-(int) dKeys[p++] & 0xffff);
                    }

                    this.encryptionKeys[i + 3] = IdeaCipher.mulInverse(dKeys[p++]);
                }
            }
        }
    }

    @Override
    public void cipherBlock()
            throws Exception {
        IdeaCipher.transformBlock(this.buffer, this.encryptionKeys);
    }
}
