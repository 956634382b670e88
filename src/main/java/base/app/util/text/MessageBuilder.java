/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package base.app.util.text;

public class MessageBuilder {
    public static String compose(int key, String text, StringBuilder message) {
        // key is unused. The text is appended to message and the whole builder text returned.
        return message.append(text).toString();
    }
}
