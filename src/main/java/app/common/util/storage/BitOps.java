/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.common.util.storage;

public class BitOps {
    /**
     * A new builder per call; a null text throws NullPointerException from the StringBuilder
     * constructor.
     */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }
}
