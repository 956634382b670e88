/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package lib.text.format;

public class MessageDecoder {
    /**
     * Shared instance with no state. Every method is static.
     */
    public static final MessageDecoder instance = new MessageDecoder();
    public static String decode(String text, int key, StringBuilder message) {
        return message.append(text).toString();
    }
}
