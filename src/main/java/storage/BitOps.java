/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package storage;

public class BitOps {
    /**
     * Shared instance with no state. Every method is static.
     */
    public static final BitOps instance = new BitOps();
    /**
     * key is ignored. Returns the builder so that more can be appended.
     */
    public static StringBuilder appendDecoded(int key, String text, StringBuilder message, Object value) {
        return message.append(text).append(value);
    }
    public static String buildDecoded(int key, String text, StringBuilder message) {
        return message.append(text).toString();
    }
    /**
     * Same as buildDecoded with key and text swapped.
     */
    public static String build(String text, int key, StringBuilder message) {
        return message.append(text).toString();
    }
}
