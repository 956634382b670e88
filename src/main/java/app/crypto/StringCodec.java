/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.crypto;

/**
 * Every method ignores key and returns text as it is, null included. The three instances hold no
 * state.
 */
public class StringCodec {
    public static final StringCodec Decoder = new StringCodec();
    public static final StringCodec instance = new StringCodec();
    public static final StringCodec shared = new StringCodec();
    public static String decode(String text, int key) {
        return text;
    }
    public static String decode(int key, String text) {
        return text;
    }
    public static String unscramble(String text, int key) {
        return text;
    }
    public static String decodeWithKey(int key, String text) {
        return text;
    }
}
