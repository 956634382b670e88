/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.crypto;

public class StringDecoder {
    public static final StringDecoder StringDecoder = new StringDecoder();
    public static final StringDecoder INSTANCE = new StringDecoder();
    public static final StringDecoder instance = new StringDecoder();
    public static final StringDecoder decoder = new StringDecoder();
    public static final StringDecoder Codec = new StringDecoder();
    public static String decode(int key, String text) {
        return text;
    }
    public static String decode(String text, int key) {
        return text;
    }
    public static String decodeAt(int key, String text) {
        return text;
    }
    public static String decodeByName(String text, int key) {
        return text;
    }
    public static String decodeIndexed(String text, int key) {
        return text;
    }
    public static String unmask(String text, int key) {
        return text;
    }
    public static String scheme(String text, int key) {
        return text;
    }
    public static String a(String text, int key) {
        return text;
    }
    public static String decodeFrom(String text, int key) {
        return text;
    }
    public static String decodeMessage(int key, String text) {
        return text;
    }
    public static String decodeText(String text, int key) {
        return text;
    }
    public static String unscramble(String text, int key) {
        return text;
    }
    public static String decodeString(String text, int key) {
        return text;
    }
    public static String lookup(int key, String text) {
        return text;
    }
    public static String lookup(String text, int key) {
        return text;
    }
    public static String a(int key, String text) {
        return text;
    }
    // not hidden text: the two parts of a path joined, and a cursor over the keys of a table
    public static String join(String first, String second) {
        return first + second;
    }
    public static IteratorCursor iterate(java.util.Hashtable table) {
        return new IteratorCursor(table.keySet().iterator());
    }
}
