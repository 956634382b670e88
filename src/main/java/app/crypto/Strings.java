/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.crypto;

public class Strings {
    public static final Strings pool = new Strings();
    /**
     * Both methods ignore key and return text as it is, null included.
     */
    public static String decode(int key, String text) {
        return text;
    }
    public static String lookup(String text, int key) {
        return text;
    }
}
