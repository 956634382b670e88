/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package shared.text.format.util;

public class MessageFormatter {
    /**
     * Returns the builder for chaining. key is ignored, and a null value appends "null".
     */
    public static StringBuilder append(int key, String text, StringBuilder message, Object value) {
        return message.append(text).append(value);
    }
    /**
     * The result is all of message, including text appended before this call.
     */
    public static String build(int key, String text, StringBuilder message) {
        return message.append(text).toString();
    }
}
