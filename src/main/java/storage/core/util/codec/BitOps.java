/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package storage.core.util.codec;

public class BitOps {
    /**
     * key is ignored. text lands at the end of message.
     */
    public static String format(String text, int key, StringBuilder message) {
        return message.append(text).toString();
    }
}
