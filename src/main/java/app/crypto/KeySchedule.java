package app.crypto;

/**
 * AES core (FIPS 197) under the name the registry gives the AES spec: Rijndael with 16-byte
 * blocks. Round-key arrays need room for 60 words.
 */
public class KeySchedule extends AesCipher {
    /** Fills enc with the encryption round keys and dec with the decryption ones; returns the round count. */
    public static int expandKey(byte[] key, int[] enc, int[] dec) {
        // The round count follows the key length per FIPS 197: 10, 12 or 14 for 16-, 24- or
        // 32-byte keys.
        return EcdhAgreement.expandKey(key, 16, enc, dec);
    }

    /**
     * rounds must be the value expandKey returned for these keys.
     */
    public static void encryptBlock(byte[] buf, int[] enc, int rounds) {
        EcdhAgreement.encryptBlock(buf, enc, rounds, 16);
    }

    public static void decryptBlock(byte[] buf, int[] dec, int rounds) {
        EcdhAgreement.decryptBlock(buf, dec, rounds, 16);
    }
}
