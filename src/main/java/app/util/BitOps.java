/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.util;

public class BitOps {
    public static String join(StringBuilder message, Object first, Object second) {
        // Appends both values to message in order and returns the whole builder text.
        return message.append(first).append(second).toString();
    }
}
