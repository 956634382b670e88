/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.crypto;

public class TextDecoder {
    public static final TextDecoder instance = new TextDecoder();
    /**
     * Ignores key and returns text as it is, null included.
     */
    public static String decode(String text, int key) {
        return text;
    }
}
