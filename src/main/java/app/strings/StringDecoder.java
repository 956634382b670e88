/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.strings;

public class StringDecoder {
    public static String decode(int key, String text) {
        return text;
    }
    public static String decodeKeyed(int key, String text) {
        return text;
    }
    public static String decodeSwapped(String text, int key) {
        return text;
    }
    public static String decodeText(String text, int key) {
        return text;
    }
    public static String unscramble(String text, int key) {
        return text;
    }
    public static String decode(String text, int key) {
        return text;
    }
    /**
     * Not about hidden text: the TLS 1.0/1.1 PRF (RFC 2246 section 5), P_MD5 over the first half
     * of the secret XOR P_SHA1 over the second half, seeded with labelAndSeed.
     */
    public static byte[] deriveBytes(byte[] secret, byte[] labelAndSeed, int length) {
        // For a 48-byte secret the halves are bytes 0-23 and 24-47. For 5 bytes they are 0-2 and
        // 2-4, sharing byte 2.
        int half = (secret.length + 1) / 2;
        byte[] md5 = pHash("HmacMD5", java.util.Arrays.copyOfRange(secret, 0, half), labelAndSeed, length);
        byte[] sha1 = pHash("HmacSHA1", java.util.Arrays.copyOfRange(secret, secret.length - half, secret.length), labelAndSeed, length);
        // Both P_hash outputs are exactly length bytes, so the XOR stays in range.
        for (int i = 0; i < length; i++) {
            md5[i] ^= sha1[i];
        }
        return md5;
    }
    public static byte[] pHash(String hmac, byte[] secret, byte[] seed, int length) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance(hmac);
            // an empty key pads to the same HMAC block as one zero byte
            mac.init(new javax.crypto.spec.SecretKeySpec(secret.length == 0 ? new byte[1] : secret, hmac));
            byte[] out = new byte[length];
            byte[] a = seed;
            for (int done = 0; done < length; ) {
                // doFinal resets the Mac, so the next update starts a new HMAC of A(i) followed by
                // the seed.
                a = mac.doFinal(a);
                mac.update(a);
                byte[] block = mac.doFinal(seed);
                int count = Math.min(block.length, length - done);
                System.arraycopy(block, 0, out, done, count);
                done += count;
            }
            return out;
        } catch (java.security.GeneralSecurityException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
