/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package lib.util.text.format;

public class BitOps {
    /**
     * text must not be null, since new StringBuilder(null) throws NullPointerException.
     */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
    public static String format(String text, int key, StringBuilder message) {
        return message.append(text).toString();
    }
}
