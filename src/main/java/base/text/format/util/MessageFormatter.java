/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package base.text.format.util;

public class MessageFormatter {
    /**
     * key is unused in all three methods. Each appends to message, so earlier content stays in the
     * result.
     */
    public static StringBuilder appendPart(int key, String text, StringBuilder message, Object value) {
        return message.append(text).append(value);
    }
    public static String endMessage(int key, String text, StringBuilder message) {
        return message.append(text).toString();
    }
    public static String finishMessage(String text, int key, StringBuilder message) {
        return message.append(text).toString();
    }
}
