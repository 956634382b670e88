/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.support;

public class BitOps {
    /**
     * key is unused. text and then value are appended to message, and the same builder is
     * returned.
     */
    public static StringBuilder appendDecoded(int key, String text, StringBuilder message, Object value) {
        return message.append(text).append(value);
    }
    public static String decode(int key, String text, StringBuilder message) {
        return message.append(text).toString();
    }
}
