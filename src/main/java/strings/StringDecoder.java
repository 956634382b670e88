/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package strings;

public class StringDecoder {
    /**
     * Every method here returns text unchanged and never reads key. The overloads differ only in
     * argument order.
     */
    public static String decode(int key, String text) {
        return text;
    }
    public static String decodeIndexed(int key, String text) {
        return text;
    }
    public static String decodeKeyed(int key, String text) {
        return text;
    }
    public static String decodeMessage(int key, String text) {
        return text;
    }
    public static String decrypt(int key, String text) {
        return text;
    }
    public static String resolve(int key, String text) {
        return text;
    }
    public static String reveal(int key, String text) {
        return text;
    }
    public static String unscramble(String text, int key) {
        return text;
    }
    public static String decode(String text, int key) {
        return text;
    }
    public static String decodeMessage(String text, int key) {
        return text;
    }
}
