/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package text;

public class Strings {
    /**
     * Both overloads return text. Only the argument order differs.
     */
    public static String get(int key, String text) {
        return text;
    }
    public static String get(String text, int key) {
        return text;
    }
}
