/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package lib.text.format.join;

public class MessageJoiner {
    /**
     * finish and seal differ only in argument order. Both ignore key and grow message.
     */
    public static String finish(int key, String text, StringBuilder message) {
        return message.append(text).toString();
    }
    public static String seal(String text, int key, StringBuilder message) {
        return message.append(text).toString();
    }
}
