/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package strings;

public class StringConstants {
    /**
     * Both methods return text as given. They differ only in argument order.
     */
    public static String getKeyedConstant(String text, int key) {
        return text;
    }
    public static String getStringConstant(int key, String text) {
        return text;
    }
}
