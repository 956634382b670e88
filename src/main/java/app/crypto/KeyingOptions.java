package app.crypto;

/* Nonce options of the Salsa20 family (CipherSuite.variant2): 1 is XSalsa20 with its 24-byte nonce,
   SHORT_KEY is Salsa20 with an 8-byte nonce (StreamEngine takes any other variant as Salsa20). */
public class KeyingOptions {
    /**
     * Any variant other than 1 also runs as Salsa20.
     */
    public static final int SHORT_KEY = 0;
}
