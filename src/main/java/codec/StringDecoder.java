/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package codec;

public class StringDecoder {
    /**
     * Returns text exactly as given. key is not read.
     */
    public static String decode(String text, int key) {
        return text;
    }
    public static String decodeKeyed(int key, String text) {
        return text;
    }
    /**
     * Returns the value key had before, or null if key was absent. Hashtable refuses a null key or
     * value with NullPointerException.
     */
    public static Object put(java.util.Hashtable table, Object key, Object value) {
        return table.put(key, value);
    }
    /* Not about hidden text: base64url (RFC 7515 section 2) and UTF-8 helpers of the JOSE header. */
    public static void decodeText(String text, app.crypto.ByteStore out) {
        app.crypto.StringDecoder.decodeBase64(text, out);
    }
    /**
     * Appends the base64url text of length bytes of data, starting at offset.
     */
    public static void encodeBytes(byte[] data, int offset, int length, app.crypto.ByteStore out) {
        app.crypto.StringDecoder.encodeBase64(data, offset, length, out);
    }
    /* out becomes the UTF-8 bytes of the text. */
    public static void stringToBytes(String text, app.crypto.ByteStore out) {
        out.setText(text);
    }
}
