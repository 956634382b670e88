/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.text;

public class StringDecoder {
    /**
     * Every method ignores key and returns text as it is, null included.
     */
    public static String decode(int key, String text) {
        return text;
    }
    public static String decodeFromKey(int key, String text) {
        return text;
    }
    public static String decodeKeyed(int key, String text) {
        return text;
    }
    public static String unscramble(int key, String text) {
        return text;
    }
    public static String decode(String text, int key) {
        return text;
    }
    public static String decodeKeyed(String text, int key) {
        return text;
    }
}
