/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package util;

public class StringDecoder {
    public static String decode(String text, int key) {
        return text;
    }
    public static String decode(int key, String text) {
        return text;
    }
    public static String decodeShifted(int key, String text) {
        return text;
    }
    public static String lookup(int key, String text) {
        return text;
    }
    public static String text(String text, int key) {
        return text;
    }
    public static String textAt(int key, String text) {
        return text;
    }
    public static Object put(java.util.Hashtable table, Object key, Object value) {
        return table.put(key, value);
    }
}
