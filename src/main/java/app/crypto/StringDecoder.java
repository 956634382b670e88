/* Stand-in for a hidden-string helper of the first commit: it hands back the stored text it is
 * given, unchanged, and decodes nothing (see README). */
package app.crypto;

/**
 * Every decode-style method here ignores key and returns text as it is, null included. The five
 * instances hold no state.
 */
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
        // File.length gives 0 for a missing file, so 0 alone does not show that the file exists.
        return new java.io.File(path).length();
    }
    /* Reads the stream to its end into out (appended). */
    public static void readAll(java.io.InputStream in, ByteStore out) {
        byte[] chunk = new byte[65536];
        try {
            int count;
            // read gives -1 at the end. A 64 KiB chunk is never empty, so the loop ends only
            // there.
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
        // Each byte becomes two characters: 3 bytes give 6.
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
        // The last chunk is absorbed too, before the digest is taken.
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
        // Earlier content of parts is dropped. For example, "a..b" gives three parts: "a", "",
        // "b".
        parts.clear();
        String[] split = ByteUtils.splitFull(text, ".", false, true);
        for (int i = 0; i < split.length; i++) {
            parts.addString(split[i]);
        }
    }
    /* base64url without padding (RFC 7515 section 2): appends the encoding of length bytes of data at offset. */
    public static void encodeBase64(byte[] data, int offset, int length, ByteStore out) {
        // Appends rather than replaces: 3 bytes give 4 characters and 1 byte gives 2.
        out.append(java.util.Base64.getUrlEncoder().withoutPadding().encode(ByteUtils.slice(data, offset, length)));
    }
    /* base64url, padding optional: appends the decoded bytes. */
    public static void decodeBase64(String text, ByteStore out) {
        try {
            // Surrounding whitespace is trimmed first. '+', '/' or a misplaced '=' fail with error
            // 201.
            out.append(java.util.Base64.getUrlDecoder().decode(text.trim()));
        } catch (IllegalArgumentException e) {
            throw new CodedException(e, 201, CodedException.describe(e));
        }
    }
    public static String a(int key, String text) {
        return text;
    }
    // not hidden text: the two parts of a path joined, and a cursor over the keys of a table
    public static String join(String first, String second) {
        // No separator is added: "a/" and "b" give "a/b", but "a" and "b" give "ab".
        return first + second;
    }
    public static IteratorCursor iterate(java.util.Hashtable table) {
        // Keys come in Hashtable iteration order, which is unspecified.
        return new IteratorCursor(table.keySet().iterator());
    }

    /* Not about hidden text: the key-derivation functions TlsSession calls. SSL 3.0 (RFC 6101 6.2.2):
       MD5(secret + SHA-1("A" + secret + seed)) + MD5(secret + SHA-1("BB" + secret + seed)) + ..., cut to length. */
    public static byte[] hmac(byte[] secret, byte[] seed, int length) throws Exception {
        java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
        java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
        byte[] out = new byte[length];
        // Each round adds one 16-byte MD5 block: length 48 takes three rounds, and length 0
        // returns an empty array.
        for (int done = 0, round = 1; done < length; round++) {
            for (int i = 0; i < round; i++) {
                sha1.update((byte) ('A' + round - 1));
            }
            sha1.update(secret);
            sha1.update(seed);
            md5.update(secret);
            // digest resets both MessageDigests, so the next round starts clean.
            byte[] block = md5.digest(sha1.digest());
            int count = Math.min(block.length, length - done);
            System.arraycopy(block, 0, out, done, count);
            done += count;
        }
        return out;
    }
    /* The TLS 1.0/1.1 PRF (RFC 2246 5). */
    public static byte[] hmacTls(byte[] secret, byte[] seed, int length) {
        return app.strings.StringDecoder.deriveBytes(secret, seed, length);
    }
    /* P_hash (RFC 5246 5) over an HMAC already keyed with the secret. */
    public static byte[] hmacWithInput(AbstractHmac mac, byte[] seed, int length) throws CryptoException {
        byte[] out = new byte[length];
        // A(0) is the seed, A(i) is the HMAC of A(i-1), and each output block is the HMAC of A(i)
        // followed by the seed.
        byte[] a = seed;
        for (int done = 0; done < length; ) {
            a = mac.finishAll(a);
            byte[] block = mac.finishAll(LocaleCodes.concat(a, seed));
            // A zero-length block would never move done forward, and the loop would not end.
            if (block.length == 0) {
                throw new CryptoException("HMAC gave no output");
            }
            int count = Math.min(block.length, length - done);
            System.arraycopy(block, 0, out, done, count);
            done += count;
        }
        return out;
    }
    public static byte[] hmacWithMessage(AbstractHmac mac, byte[] seed, int length) throws CryptoException {
        return hmacWithInput(mac, seed, length);
    }
}
