/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.util;

public class StringDecoder {
    /**
     * Both methods ignore key and return text as it is.
     */
    public static String decode(String text, int key) {
        return text;
    }
    public static String decode(int key, String text) {
        return text;
    }
}
