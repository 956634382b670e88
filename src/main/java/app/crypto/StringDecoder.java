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

    /* Not about hidden text: file, random, hex and base64url helpers of the component classes. */
    public static boolean fileExists(String path) {
        return new java.io.File(path).exists();
    }
    public static long fileLength(String path) {
        return new java.io.File(path).length();
    }
    /* Reads the stream to its end into out (appended). */
    public static void readAll(java.io.InputStream in, ByteStore out) {
        byte[] chunk = new byte[65536];
        try {
            int count;
            while ((count = in.read(chunk)) > 0) {
                out.appendLimited(chunk, count);
            }
        } catch (java.io.IOException e) {
            throw new CodedException(e, 104, CodedException.describe(e));
        }
    }
    /* out becomes count random bytes. */
    public static void randomBytes(ByteStore out, int count) {
        out.setBytes(ByteArrays.randomBytes(count));
    }
    /* Hex: out becomes the hex text of the first count bytes of data. */
    public static void encode(byte[] data, int count, ByteStore out) {
        out.setBytes(ByteUtils.transformRange(8, data, 0, count, false));
    }
    /* Hex: out becomes the bytes the hex text stands for. */
    public static void decodeText(String text, ByteStore out) {
        out.setBytes(ByteUtils.decodeAll(8, ByteUtils.getBytesLatin(text)));
    }
    public static boolean isEncodedChar(char c) {
        return Character.digit(c, 16) >= 0;
    }
    /* Whether the text is hex: an even count of hex digits. */
    public static boolean isEncoded(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isEncodedChar(text.charAt(i))) {
                return false;
            }
        }
        return text.length() % 2 == 0;
    }
    /* A hash over chunks: absorbs length bytes of data and, on the last chunk, appends the digest to out. */
    public static void processChunk(CipherBase digest, byte[] data, int length, boolean last, ByteStore out) throws CryptoException {
        digest.absorb(data, 0, length);
        if (last) {
            out.append(digest.doFinal());
        }
    }
    /* Key bytes from a key buffer: format 0 takes the bytes as they are, another format decodes them
       with ByteUtils.decode (1 Base64, 8 hex). out becomes the key. */
    public static void deriveKey(ByteStore key, int format, ByteStore out) {
        byte[] raw = key.toBytes();
        out.setBytes(format == 0 ? raw : ByteUtils.decode(format, raw, 0, raw.length));
    }
    /* The parts of a compact serialization: the text split at each '.', empty parts kept. */
    public static void splitParts(String text, StringList parts) {
        parts.clear();
        String[] split = ByteUtils.splitFull(text, ".", false, true);
        for (int i = 0; i < split.length; i++) {
            parts.addString(split[i]);
        }
    }
    /* base64url without padding (RFC 7515 section 2): appends the encoding of length bytes of data at offset. */
    public static void encodeBase64(byte[] data, int offset, int length, ByteStore out) {
        out.append(java.util.Base64.getUrlEncoder().withoutPadding().encode(ByteUtils.slice(data, offset, length)));
    }
    /* base64url, padding optional: appends the decoded bytes. */
    public static void decodeBase64(String text, ByteStore out) {
        try {
            out.append(java.util.Base64.getUrlDecoder().decode(text.trim()));
        } catch (IllegalArgumentException e) {
            throw new CodedException(e, 201, CodedException.describe(e));
        }
    }
}
