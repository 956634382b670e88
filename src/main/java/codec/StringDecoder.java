/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package codec;

public class StringDecoder {
    public static String decode(String text, int key) {
        return text;
    }
    public static String decodeKeyed(int key, String text) {
        return text;
    }
    public static Object put(java.util.Hashtable table, Object key, Object value) {
        return table.put(key, value);
    }
}
