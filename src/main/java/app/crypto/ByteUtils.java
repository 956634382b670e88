/*
 * Static conversions that hold no state. Most text and byte conversions use UTF-8 whatever the
 * method is called. ISO-8859-1 is used where each byte must map to exactly one char, and the
 * platform default is used where a charset name is empty. The mode-based methods all pass through
 * transformRange, which copies the range and then switches on the mode. The decode flag changes
 * only Base64 and hex, and of the mode callers only transformWithMode encodes. The PEM helpers put
 * Base64 inside BEGIN/END lines and take it back out, and sameDigest picks a hash by the length of
 * the expected value.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.UUID;
import java.util.Vector;

/*
 * Static byte and string helpers: slices, text <-> bytes, big/little-endian numbers, splitting,
 * and the mode transforms (1 = Base64, 6 = MD5, 8 = hex). Base64Codec is the same class.
 */
public class ByteUtils {

    /**
     * A length past the end of data makes arraycopy throw, and a negative length fails when the
     * array is allocated.
     */
    public static byte[] slice(byte[] data, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    public static byte[] copyBytes(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        // Two null arrays compare equal, while null and an empty array do not.
        return java.util.Arrays.equals(a, b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String nullToEmpty(byte[] data) {
        return data == null ? "" : decodeUtf8(data);
    }

    public static byte[] nullToEmptyBytes(byte[] data) {
        // A non-null argument is returned itself, not a copy.
        return data == null ? new byte[0] : data;
    }

    public static byte[] nullToEmptyBytes(String s) {
        return s == null ? new byte[0] : getBytesUtf8(s);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal, but null and any string are not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean matches(String a, String b) {
        // A null first argument never matches, even when the second is null too.
        return a != null && a.equals(b);
    }

    public static String substringRange(String s, int start, int end) {
        return s.substring(start, end);
    }

    public static String substringFrom(String s, int start) {
        return s.substring(start);
    }

    public static String substringBuffer(StringBuffer s, int start, int end) {
        return s.substring(start, end);
    }

    // text -> bytes

    public static byte[] getBytes(String s) {
        // Always UTF-8, never the platform default.
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBytesUtf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String getBytesUtf8(byte[] data) {
        return decodeUtf8(data);
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBytesLatin(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Despite the name this encodes to Latin-1, the same as getBytesLatin. Characters above 255
     * become '?'.
     */
    public static byte[] decodeLatin(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /* An empty charset name means the platform default. */
    public static byte[] getBytesWith(String s, String charset) throws CodedException {
        try {
            // An empty charset name uses the platform default. An unknown charset name surfaces as
            // CodedException.
            return isEmpty(charset) ? s.getBytes() : s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new CodedException(e);
        }
    }

    // bytes -> text

    public static String decodeUtf8(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static String decodeAscii(byte[] data, int offset, int length) {
        // Decodes as UTF-8. For pure ASCII input the result is the same.
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    public static String newString(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] data) {
        // Latin-1 maps each byte to one char from 0 to 255, so getBytesLatin gives the bytes back
        // unchanged.
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public static String decodeDefault(byte[] data) {
        return new String(data);
    }

    public static String decodeTrimmed(byte[] data) {
        return decodeUtf8(data).trim();
    }

    public static String decodeWithCharset(byte[] data, int offset, int length, String charset) throws CodedException {
        try {
            return isEmpty(charset) ? new String(data, offset, length) : new String(data, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            throw new CodedException(e);
        }
    }

    public static String decodeWith(byte[] data, String charset) throws CodedException {
        return decodeWithCharset(data, 0, data.length, charset);
    }

    // splitting: sep is a set of delimiter characters

    public static String[] splitFull(String text, String sep, boolean trim, boolean keepEmpty) {
        // Each character of sep is a delimiter. Index text.length() acts as a final delimiter so
        // that the last part is flushed. With keepEmpty, "a,,b" splits on "," into a, "" and b;
        // without it, only a and b remain.
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || sep.indexOf(text.charAt(i)) >= 0) {
                String part = text.substring(start, i);
                if (trim) {
                    part = part.trim();
                }
                // After trimming, a part made only of spaces counts as empty.
                if (keepEmpty || part.length() > 0) {
                    parts.addElement(part);
                }
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static String[] split(String text, String sep, boolean trim) {
        return splitFull(text, sep, trim, false);
    }

    public static String[] splitTrimmed(String text, String sep) {
        return splitFull(text, sep, true, false);
    }

    // numbers

    public static byte[] intToBytes(int value, int width) {
        byte[] result = new byte[width];
        // Only the low width bytes are kept, so intToBytes(0x1234, 1) gives {0x34}. The int is
        // sign-extended to a long, so a negative value with width 5 gets a leading 0xFF.
        writeBigEndian(value, result, 0, width);
        return result;
    }

    /* Big-endian bytes with no leading zero bytes; one byte for 0-255. */
    public static byte[] toMinimalBytes(int value) {
        int width = 1;
        // For 0x1234, 0x1234 >>> 8 is nonzero, so width becomes 2, and 0x1234 >>> 16 is zero,
        // which stops the loop, giving {0x12, 0x34}. Zero gives {0}. The shift is unsigned, so any
        // negative value takes 4 bytes.
        while (width < 4 && (value >>> (8 * width)) != 0) {
            width++;
        }
        return intToBytes(value, width);
    }

    public static int readUnsigned(byte[] data, int offset, int length) {
        // The cast keeps the low 32 bits, so four 0xFF bytes read as -1.
        return (int) readBigEndianLong(data, offset, length);
    }

    public static long readBigEndianLong(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending over the bits already
            // read.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public static long readLittleEndianLong(byte[] data, int offset, int length) {
        long value = 0;
        // The last byte is the most significant, so {0x01, 0x02} reads as 0x0201.
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public static void writeBigEndian(long value, byte[] data, int offset, int length) {
        for (int i = length - 1; i >= 0; i--) {
            // Fills from the last position backwards, and bits above length * 8 are dropped.
            data[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static void writeLittleEndian(long value, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static long parseHexInt(String s) {
        // Accepts a leading '-' and rejects values above Long.MAX_VALUE. parseHexLong instead
        // reads "ffffffffffffffff" as -1.
        return Long.parseLong(s, 16);
    }

    public static long parseHexLong(String s) {
        return Long.parseUnsignedLong(s, 16);
    }

    public static String toHex(int value) {
        return Integer.toHexString(value);
    }

    /* value as 2 * width hex digits. */
    public static String longToString(long value, int width, boolean upper) {
        // For value 255 with width 2, the bytes are {0x00, 0xFF}, which gives "00ff", or "00FF"
        // when upper is set.
        byte[] bytes = new byte[width];
        writeBigEndian(value, bytes, 0, width);
        String hex = new String(transformWithMode(8, bytes), StandardCharsets.ISO_8859_1);
        return upper ? hex.toUpperCase() : hex;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    // mode transforms

    public static byte[] transformRange(int mode, byte[] data, int offset, int length) {
        return transformRange(mode, data, offset, length, true);
    }

    /* decode: Base64/hex text to bytes; else bytes to Base64/hex text. Mode 6 hashes either way. */
    public static byte[] transformRange(int mode, byte[] data, int offset, int length, boolean decode) {
        // The range is copied first, so an out-of-range offset or length throws before any
        // transform runs.
        byte[] in = slice(data, offset, length);
        switch (mode) {
        case 1:
            // Decoding reads each byte as one Latin-1 char. Encoding gives standard Base64 with no
            // line breaks.
            return decode ? fromBase64(new String(in, StandardCharsets.ISO_8859_1)) : Base64.getEncoder().encode(in);
        case 6:
            try {
                // Hashes in both directions and always returns 16 bytes.
                return MessageDigest.getInstance("MD5").digest(in);
            } catch (NoSuchAlgorithmException e) {
                throw new CodedException(e);
            }
        case 8:
            return decode ? fromHex(in) : hexOf(in);
        default:
            // Any other mode code is rejected.
            throw new IllegalArgumentException("unsupported mode " + mode);
        }
    }

    public static byte[] transformWithMode(int mode, byte[] data) {
        // Goes the encoding way, unlike transform, decodeAll and decode, which all decode.
        return transformRange(mode, data, 0, data.length, false);
    }

    public static byte[] transform(int mode, byte[] data) {
        return transformRange(mode, data, 0, data.length);
    }

    public static byte[] decodeAll(int mode, byte[] data) {
        return transformRange(mode, data, 0, data.length);
    }

    public static byte[] decode(int mode, byte[] data, int offset, int length) {
        return transformRange(mode, data, offset, length);
    }

    public static String inspect(byte[] data) {
        return new String(hexOf(data), StandardCharsets.ISO_8859_1);
    }

    private static byte[] hexOf(byte[] data) {
        byte[] out = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // forDigit gives lower-case digits. Masking with 0xF removes the sign extension from
            // shifting a negative byte.
            out[2 * i] = (byte) Character.forDigit((data[i] >> 4) & 0xF, 16);
            out[2 * i + 1] = (byte) Character.forDigit(data[i] & 0xF, 16);
        }
        return out;
    }

    /* Hex text to bytes; whitespace between the digits is skipped. */
    private static byte[] fromHex(byte[] text) {
        ByteStringBuilder out = new ByteStringBuilder();
        int high = -1;
        for (byte b : text) {
            // Any character that is not a hex digit is skipped, not only whitespace. A final
            // unpaired digit is dropped, so "a b c" gives the single byte 0xAB.
            int digit = Character.digit((char) (b & 0xFF), 16);
            if (digit < 0) {
                continue;
            }
            if (high < 0) {
                high = digit;
            } else {
                out.appendByte((byte) ((high << 4) | digit));
                high = -1;
            }
        }
        return out.toByteArray();
    }

    // Base64 and PEM (RFC 4648, RFC 7468)

    /* Base64 text to bytes; PEM armor lines and whitespace are skipped. */
    private static byte[] fromBase64(String text) {
        int begin = text.indexOf("-----BEGIN");
        if (begin >= 0) {
            int bodyStart = text.indexOf('\n', begin) + 1;
            int end = text.indexOf("-----END", bodyStart);
            // When there is no END line, the body runs to the end of the text.
            text = text.substring(bodyStart, end < 0 ? text.length() : end);
        }
        // The MIME decoder ignores characters outside the Base64 alphabet, so line breaks inside
        // the body are fine.
        return Base64.getMimeDecoder().decode(text);
    }

    public static byte[] encodeString(String text) {
        // Despite the name this decodes Base64 or PEM text to bytes.
        return fromBase64(text);
    }

    public static byte[] encode(byte[] text) {
        return fromBase64(new String(text, StandardCharsets.ISO_8859_1));
    }

    /* PEM text of a label (decodeWithName reads it back). */
    public static byte[] signWith(byte[] der, String label) {
        // Lines of 64 chars are separated by CRLF. The encoder adds no separator after the last
        // line, which is why one is added before the END line.
        String body = Base64.getMimeEncoder(64, new byte[] {'\r', '\n'}).encodeToString(der);
        return getBytesUtf8("-----BEGIN " + label + "-----\r\n" + body + "\r\n-----END " + label + "-----\r\n");
    }

    public static byte[] wrapBytes(byte[] data, String label) {
        return signWith(data, label);
    }

    public static byte[] encodeWith(byte[] der, String label) {
        return signWith(der, label);
    }

    public static byte[] signDefault(byte[] der) {
        // Plain Base64 with no armor and no line breaks.
        return Base64.getEncoder().encode(der);
    }

    public static byte[] decodeWithName(byte[] pem, String label) {
        String text = decodeUtf8(pem);
        // When no BEGIN line with this label is found, the whole text is passed on, and fromBase64
        // then looks for any BEGIN line.
        int begin = text.indexOf("-----BEGIN " + label);
        return fromBase64(begin < 0 ? text : text.substring(begin));
    }

    /* Binary (DER) data rather than text: a byte outside printable ASCII and line breaks. */
    public static boolean isEncoded(byte[] data) {
        for (byte b : data) {
            // Bytes are signed, so 0x80 to 0xFF fall under b < 0x20. Non-ASCII UTF-8 text
            // therefore counts as binary, and an empty array does not.
            if ((b < 0x20 || b > 0x7E) && b != '\r' && b != '\n' && b != '\t') {
                return true;
            }
        }
        return false;
    }

    public static boolean isEncodedBytes(byte[] data) {
        return isEncoded(data);
    }

    public static boolean isNormalized(byte[] data) {
        return isEncoded(data);
    }

    public static boolean needsDecoding(byte[] data) {
        // An empty array returns true.
        return !isEncoded(data);
    }

    /* Whether data's digest (MD5, SHA-1 or SHA-256, chosen by the fingerprint's length) is fingerprint. */
    public static boolean sameDigest(byte[] data, byte[] fingerprint) {
        // A null fingerprint, or a length other than 16, 20 or 32, gives false without hashing.
        String algorithm = fingerprint == null ? null : fingerprint.length == 16 ? "MD5"
                : fingerprint.length == 20 ? "SHA-1" : fingerprint.length == 32 ? "SHA-256" : null;
        try {
            return algorithm != null && MessageDigest.isEqual(MessageDigest.getInstance(algorithm).digest(data), fingerprint);
        } catch (NoSuchAlgorithmException e) {
            throw new CodedException(e);
        }
    }
}
