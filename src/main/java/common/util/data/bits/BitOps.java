/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package common.util.data.bits;

public class BitOps {
    /**
     * Stores text under entry and returns next. key and state are not read, and an earlier value
     * for entry is replaced.
     */
    public static int combine(String text, int key, java.util.Hashtable table, Object entry, int state, int next) {
        table.put(entry, text);
        return next;
    }
    /**
     * Same as combine, but next comes back boxed.
     */
    public static Integer putAndNext(String text, int key, java.util.Hashtable table, Object entry, int next) {
        table.put(entry, text);
        return Integer.valueOf(next);
    }
}
