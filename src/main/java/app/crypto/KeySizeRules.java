package app.crypto;

/* Sizes of the TLS finite-field named groups (RFC 7919): group code to prime length in bits. */
public class KeySizeRules {
    public static int codeToFlags(int code) {
        switch (code) {
            case 256: return 2048;
            case 257: return 3072;
            case 258: return 4096;
            case 259: return 6144;
            case 260: return 8192;
            // Any code outside 256 to 260 returns 0.
            default: return 0;
        }
    }
}
