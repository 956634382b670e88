/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package text;

public class StringTable {
    /**
     * Both methods return text unchanged, whichever order key and text come in.
     */
    public static String decode(String text, int key) {
        return text;
    }
    public static String lookup(int key, String text) {
        return text;
    }
}
