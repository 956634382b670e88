/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package util;

public class StringDecoder {
    /**
     * Returns text unchanged. key is never read by any of the text methods.
     */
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
    /**
     * Returns the previous value for key, or null. Hashtable refuses a null key or value.
     */
    public static Object put(java.util.Hashtable table, Object key, Object value) {
        return table.put(key, value);
    }
    /* Not about hidden text: file, base64url, hash and key helpers of the JWS and RSA classes. */
    public static boolean exists(String path) {
        // true when a file exists at path.
        return app.crypto.StringDecoder.fileExists(path);
    }
    public static void readAll(java.io.InputStream in, app.crypto.ByteStore out) {
        // Appends everything read from in to out.
        app.crypto.StringDecoder.readAll(in, out);
    }
    /* base64url without padding: appends the encoding of length bytes of data at offset. */
    public static void encode(byte[] data, int offset, int length, app.crypto.ByteStore out) {
        app.crypto.StringDecoder.encodeBase64(data, offset, length, out);
    }
    /* Base64 (RFC 4648): appends the encoding of the first length bytes of data. */
    public static void encodeInto(byte[] data, int length, app.crypto.ByteStore out) {
        // Only data[0..length) is encoded. Any bytes past length are ignored.
        out.append(app.crypto.ByteUtils.transformRange(1, data, 0, length, false));
    }
    /* Base64 in either alphabet (RFC 4648 sections 4 and 5), padding optional: appends the bytes. */
    public static void decodeInto(String text, app.crypto.ByteStore out) {
        // Maps the standard alphabet onto base64url, then drops '=' and all whitespace. For
        // example, "a+b/\n==" decodes like "a-b_".
        app.crypto.StringDecoder.decodeBase64(text.replace('+', '-').replace('/', '_').replace("=", "").replaceAll("\\s", ""), out);
    }
    /* The parts of a compact serialization (split at '.'). */
    public static void split(String text, app.crypto.StringList parts) {
        app.crypto.StringDecoder.splitParts(text, parts);
    }
    /* The key bytes of a key buffer in the given format (see app.crypto.StringDecoder.deriveKey). */
    public static void digest(app.crypto.ByteStore key, int format, app.crypto.ByteStore out) {
        app.crypto.StringDecoder.deriveKey(key, format, out);
    }
    /* A hash over chunks (see app.crypto.StringDecoder.processChunk). */
    public static void process(app.crypto.CipherBase digest, byte[] data, int length, boolean last, app.crypto.ByteStore out) throws app.crypto.CryptoException {
        app.crypto.StringDecoder.processChunk(digest, data, length, last, out);
    }
    /* An algorithm name as the registry compares it. */
    public static String normalize(String name) {
        // Trimmed and lowercased, so " HS256 " and "hs256" compare equal.
        return name.trim().toLowerCase();
    }
    /* Hidden text: the name of a hash by its index.
       Like decode, the stand-in decodes nothing; its stored text is empty. */
    public static String nameOf(int index) {
        return "";
    }
}
