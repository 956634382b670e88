/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package text;

public class StringDecoder {
    /**
     * Each method returns text as given. key has no effect on the result.
     */
    public static String decode(int key, String text) {
        return text;
    }
    public static String decodeAt(int key, String text) {
        return text;
    }
    public static String decodeKeyFirst(int key, String text) {
        return text;
    }
    public static String decodeText(String text, int key) {
        return text;
    }
    public static String lookup(String text, int key) {
        return text;
    }
    public static String unmask(String text, int key) {
        return text;
    }
    public static String decode(String text, int key) {
        return text;
    }
}
