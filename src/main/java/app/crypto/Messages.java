/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.crypto;

public class Messages {
    public static final Messages decoder = new Messages();
    /**
     * Both methods return text exactly as passed, whatever the key.
     */
    public static String decode(int key, String text) {
        return text;
    }
    public static String decodeAt(String text, int key) {
        return text;
    }
}
