package app.crypto;

/**
 * Blowfish block cipher.
 */
public class BlowfishCipher extends BlockCipherMode {
    public int[] pArray = new int[18];
    public int[] sBox0 = new int[256];
    public int[] sBox1 = new int[256];
    public int[] sBox2 = new int[256];
    public int[] sBox3 = new int[256];

    public BlowfishCipher(byte[] key, byte[] iv, int padding, int prng, int mode) {
        super(iv, 8, 8, padding, prng, mode);

        // Initialize keys
        BlowfishCore.fillTables(this.pArray, this.sBox0, this.sBox1, this.sBox2, this.sBox3);
        // The boxes must be seeded before expandKey mixes the key into them. Otherwise seeding would
        // overwrite the key schedule.
        BlowfishCore.expandKey(key, null, this.pArray, this.sBox0, this.sBox1, this.sBox2, this.sBox3);
    }

    @Override
    public void cipherBlock()
            throws Exception {
        // Modes 3, 4 and 6 encrypt and all other modes decrypt. Both directions share the one key
        // schedule built in the constructor.
        if ((this.mode != 4) && (this.mode != 3) && (this.mode != 6)) {
            BlowfishCore.decryptBlocks(this.buffer, this.pArray, this.sBox0, this.sBox1, this.sBox2, this.sBox3);
        }
        else {
            BlowfishCore.process(this.buffer, this.pArray, this.sBox0, this.sBox1, this.sBox2, this.sBox3);
        }
    }
}
