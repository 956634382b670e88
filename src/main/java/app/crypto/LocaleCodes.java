/*
 * Gathers static helpers for building byte arrays, splitting a quoted comma-separated string, and
 * converting between integer codes and strings that StringDecoder.INSTANCE produces at run time.
 * The byte constants are decoded and UTF-8 encoded once, during class initialisation, while the
 * lookup methods decode their result again on each call. The tables come in pairs that cover the
 * same codes: language tags with numeric ids, and charset names with codes. Unknown input is
 * either rejected with a CodedException or returned as its decimal digits, depending on the
 * method. Fixed SSL 3.0 and TLS byte strings sit at the end.
 */
package app.crypto;

import java.util.Vector;

public class LocaleCodes {
	
    public static final byte[] emptyBytes = ByteUtils.getBytes("");

    /**
     * Each valueBytes constant holds the UTF-8 bytes of one decoded string, computed when the
     * class initialises, in source order with the static blocks between them.
     */
    public static final byte[] valueBytesB = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(156, ""));

	public static final byte[] valueBytesC = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(6, ""));

	public static final byte[] valueBytesD = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(891, ""));

	public static final byte[] valueBytesE = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(-4, ""));

	public static final byte[] valueBytesF = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(6, ""));

	public static final byte[] valueBytesG = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(82, ""));

	public static final byte[] valueBytesH = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(6, ""));

	public static final byte[] valueBytesI = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(-59, ""));

	public static final byte[] valueBytesJ = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(-36, ""));

	static {
		ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(39, ""));
		ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(-42, ""));
		ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(247, ""));
		ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(50, ""));
	}

	public static final byte[] valueBytesK = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(117, ""));

	static {
		ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(5, ""));
	}

	public static final byte[] valueBytesL = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(2295, ""));

	public static final byte[] valueBytesM = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(110, ""));

	public static final byte[] valueBytesN = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(4, ""));

	public static final byte[] valueBytesO = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(90, ""));

	public static final byte[] valueBytesP = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(517, ""));

	public static final byte[] valueBytesQ = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(93, ""));

	public static final byte[] valueBytesR = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(2183, ""));

	public static final byte[] valueBytesS = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(4, ""));

	public static final byte[] valueBytesT = ByteUtils.getBytesUtf8(StringDecoder.INSTANCE.decode(39, ""));
	
	/**
	 * Zero-length arrays, so passing one of these to concat returns the other argument itself.
	 */
	public static final byte[] emptyBytesU = new byte[]{};

	public static final byte[] emptyBytesV = new byte[]{};

	public static final byte[] emptyBytesW = new byte[]{};


    /**
     * Returns one of the inputs unchanged when the other is empty, so the caller may get back the
     * same array object it passed in rather than a new one.
     */
    public static byte[] concat(byte[] bytes, byte[] other) {
        if (other.length == 0) {
            return bytes;
        }
        if(bytes.length == 0) {
            return other;
        }
        // The new array is the sum of both lengths: with 3 and 2 bytes it is 5 long, `bytes` fills
        // indexes 0 to 2, and `other` fills 3 to 4.
        byte[] result = new byte[Integer.parseInt("0") != 0 ? bytes.length : bytes.length + other.length];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        System.arraycopy(other, 0, result, bytes.length, other.length);
        return result;
    }

    /**
     * Unlike concat, there is no shortcut for empty arguments, so the result is always a fresh
     * array, even when all three inputs are empty.
     */
    public static byte[] concat3(byte[] bytes, byte[] second, byte[] third) {
        int length = bytes.length;
        if (Integer.parseInt("0") == 0) {
            length += second.length;
        }
        length += third.length;
        byte[] result;
        if (Integer.parseInt("0") != 0) {
            result = null;
        } else {
            result = new byte[length];
            System.arraycopy(bytes, 0, result, 0, bytes.length);
        }
        // Each part starts where the previous ones end: with lengths 2, 3 and 1 the total is 6,
        // `second` starts at index 2 and `third` at index 5.
        System.arraycopy(second, 0, result, bytes.length, second.length);
        System.arraycopy(third, 0, result, bytes.length + second.length, third.length);
        return result;
    }

    /**
     * `flag` only matters for code 1, where it picks a separate result; with `flag` false, code 1
     * falls to the default branch like every other unlisted code.
     */
    public static String localeTagForCode(int i, boolean flag) {

        if (1 == i && flag) {
            return StringDecoder.INSTANCE.decode(3, "");
        }
        switch (i) {
            case 0:
                return StringDecoder.INSTANCE.decode(6, "");
            case 10:
                return StringDecoder.INSTANCE.decode(6, "");
            case 20:
                return StringDecoder.INSTANCE.decode(5, "");
            case 21:
                return StringDecoder.INSTANCE.decode(3, "");
            case 22:
                return StringDecoder.INSTANCE.decode(-53, "");
            case 30:
                return StringDecoder.INSTANCE.decode(3, "");
            case 40:
                return StringDecoder.INSTANCE.decode(6, "");
            case 41:
                return StringDecoder.INSTANCE.decode(915, "");
            case 42:
                return StringDecoder.INSTANCE.decode(-28, "");
            case 43:
                return StringDecoder.INSTANCE.decode(775, "");
            case 44:
                return StringDecoder.INSTANCE.decode(-16, "");
            case 45:
                return StringDecoder.INSTANCE.decode(-56, "");
            case 46:
                return StringDecoder.INSTANCE.decode(17, "");
            case 47:
                return StringDecoder.INSTANCE.decode(1485, "");
            case 48:
                return StringDecoder.INSTANCE.decode(-17, "");
            case 49:
                return StringDecoder.INSTANCE.decode(4, "");
            case 50:
                return StringDecoder.INSTANCE.decode(18, "");
            case 51:
                return StringDecoder.INSTANCE.decode(14, "");
            case 60:
                return StringDecoder.INSTANCE.decode(5, "");
            case 70:
                return StringDecoder.INSTANCE.decode(168, "");
            case 71:
                return StringDecoder.INSTANCE.decode(161, "");
            case 80:
                return StringDecoder.INSTANCE.decode(67, "");
            case 90:
                return StringDecoder.INSTANCE.decode(2891, "");
            case 100:
                return StringDecoder.INSTANCE.decode(6, "");
            // Any code not listed, including negative ones, gets this fallback string instead of
            // an exception.
            default:
                return StringDecoder.INSTANCE.decode(4, "");
        }
    }

    /**
     * The range is inclusive at both ends, so only 20, 21, 22 and 23 match; since Java bytes are
     * signed, values above 127 are negative and never match.
     */
    public static boolean isSeparatorByte(byte b) {
        return b >= 20 && b <= 23;
    }


    // Splits a comma-separated name into trimmed parts, honouring double quotes,
    // backslash escapes and two-digit hex escapes.
    public static Vector parseDistinguishedName(String str) {
        // `current` collects the part being built, `hex` collects hex escape digits, `quoted` is
        // set between double quotes, and `escaped` is set after a backslash.
        String current = "";
        String hex = "";
        boolean quoted = false;
        boolean escaped = false;
        Vector vector;
        if (Integer.parseInt("0") != 0) {
            vector = null;
            current = null;
            hex = null;
            quoted = true;
        } else {
            vector = new Vector();
        }
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            // Inside quotes a comma is kept as text, and a backslash makes the next character
            // literal whatever it is; there is no hex form here.
            if (quoted) {
                if (escaped) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(current);
                    sb.append(charAt);
                    current = sb.toString();
                    escaped = false;
                } else if (charAt == '\\') {
                    escaped = true;
                } else if (charAt == '\"') {
                    quoted = false;
                } else {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(current);
                    sb2.append(charAt);
                    current = sb2.toString();
                }
            } else if (escaped) {
                // A backslash before one of these characters keeps that character literally, so
                // "a\,b" stays one part, "a,b", instead of being split.
                boolean special = charAt == ',' || charAt == '=' || charAt == '+' || charAt == '<' || charAt == '>' || charAt == '#' || charAt == ':' || charAt == ';' || charAt == '\\' || charAt == '\"' || charAt == ' ';
                if (special) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(current);
                    sb3.append(charAt);
                    current = sb3.toString();
                } else if (hex.length() == 0) {
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append(hex);
                    sb4.append(charAt);
                    hex = sb4.toString();
                    // wait for the second hex digit
                    continue;
                } else {
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append(hex);
                    sb5.append(charAt);
                    hex = sb5.toString();
                    // The pair is read as base 16 and appended as one char: "\41" adds 'A' (0x41 =
                    // 65). A non-hex pair makes Integer.parseInt throw NumberFormatException.
                    int parseInt = Integer.parseInt(hex, 16);
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append(current);
                    sb6.append((char) parseInt);
                    current = sb6.toString();
                }
                escaped = false;
            } else if (charAt == ',') {
                vector.add(current.trim());
                current = "";
            } else if (charAt == '\\') {
                // Clearing `hex` here keeps digits from an earlier escape out of the next one.
                hex = "";
                escaped = true;
            } else if (charAt == '\"') {
                quoted = true;
            } else {
                StringBuilder sb7 = new StringBuilder();
                sb7.append(current);
                sb7.append(charAt);
                current = sb7.toString();
            }
        }
        // The length test runs before trimming, so a trailing comma adds no empty part, but "a, "
        // adds an empty last part. A backslash, or a single hex digit, at the very end is dropped.
        if (current.length() > 0) {
            vector.add(current.trim());
        }
        return vector;
    }

    /**
     * The checks run in order and ignore case, and the first match wins; the eleven ids returned
     * are the same eleven that lcidToLanguageTag accepts.
     */
    public static int languageTagToLcid(String str) {
        if (ByteUtils.equalsIgnoreCase(str, StringDecoder.INSTANCE.decode(20, ""))) {
            return 1025;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(19, ""))) {
            return 1281;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(133, ""))) {
            return 1537;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(1221, ""))) {
            return 1027;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(5, ""))) {
            return 1283;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(17, ""))) {
            return 1539;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(31, ""))) {
            return 2052;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(25, ""))) {
            return 2053;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(3, ""))) {
            return 2054;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(196, ""))) {
            return 2055;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(-34, ""))) {
            return 2056;
        }
        // No match throws, with the input appended to the decoded message prefix.
        throw new CodedException(StringDecoder.INSTANCE.decode(6, "") + str);
    }

    /**
     * Covers the same eleven ids that languageTagToLcid returns, but uses StringDecoder.scheme
     * instead of decode for the text.
     */
    public static String lcidToLanguageTag(int i) {
        if (i == 1025) {
            return StringDecoder.INSTANCE.scheme("", -92);
        }
        if (i == 1281) {
            return StringDecoder.INSTANCE.scheme("", 6);
        }
        if (i == 1537) {
            return StringDecoder.INSTANCE.scheme("", 3);
        }
        if (i == 1027) {
            return StringDecoder.INSTANCE.scheme("", 35);
        }
        if (i == 1283) {
            return StringDecoder.INSTANCE.scheme("", 99);
        }
        if (i == 1539) {
            return StringDecoder.INSTANCE.scheme("", 131);
        }
        if (i == 2052) {
            return StringDecoder.INSTANCE.scheme("", 215);
        }
        if (i == 2053) {
            return StringDecoder.INSTANCE.scheme("", 32);
        }
        if (i == 2054) {
            return StringDecoder.INSTANCE.scheme("", 6);
        }
        if (i == 2055) {
            return StringDecoder.INSTANCE.scheme("", 3);
        }
        if (i == 2056) {
            return StringDecoder.INSTANCE.scheme("", 50);
        }
        // An unknown id does not throw here; it comes back as its decimal digits, so 3082 gives
        // "3082".
        StringBuilder sb = new StringBuilder();
        String suffix;
        if (Integer.parseInt("0") != 0) {
            suffix = null;
        } else {
            sb.append(i);
            suffix = "";
        }
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Unlike lcidToLanguageTag, this method throws on an unknown id. It also accepts 2057, 2058
     * and 2059, which share results with 2052, 2053 and 2054, and 513 and 515, which the other two
     * methods do not handle.
     */
    public static String lcidToDisplayName(int i) {
        String str;
        if (i == 1025) {
            str = StringDecoder.INSTANCE.decode(6, "");
        } else if (i == 1027) {
            str = StringDecoder.INSTANCE.decode(48, "");
        } else if (i == 1537) {
            str = StringDecoder.INSTANCE.decode(201, "");
        } else if (i == 1539) {
            str = StringDecoder.INSTANCE.decode(901, "");
        } else if (i == 2056) {
            str = "";
        } else if (i == 1283) {
            str = StringDecoder.INSTANCE.decode(1395, "");
        } else if (i == 1281) {
            str = StringDecoder.INSTANCE.decode(31, "");
        } else if (i == 2052 || i == 2057) {
            str = StringDecoder.INSTANCE.decode(1127, "");
        } else if (i == 2053 || i == 2058) {
            str = StringDecoder.INSTANCE.decode(203, "");
        } else if (i == 2059 || i == 2054) {
            str = StringDecoder.INSTANCE.decode(11, "");
        } else {
            // Only 2055 gets past this test and takes the literal assignment below; 513 and 515
            // return their own text, and any other id throws.
            if (i != 2055) {
                if (i == 513) {
                    return StringDecoder.INSTANCE.decode(84, "");
                }
                if (i != 515) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringDecoder.INSTANCE.decode(112, ""));
                    sb.append(i);
                    // The message is the decoded prefix followed by the id, so 999 gives that
                    // prefix followed by "999".
                    throw new CodedException(sb.toString());
                }
                return StringDecoder.INSTANCE.decode(43, "");
            }
            str = "";
        }
        return str;
    }

    /**
     * Returns one of ten codes: 256 to 260, or 23, 24, 25, 29 or 30. The checks run in order and
     * ignore case, so the first match decides.
     */
    public static int charsetNameToCode(String str) {
        if (ByteUtils.equalsIgnoreCase(str, StringDecoder.INSTANCE.decode(55, ""))) {
            return 256;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(6, ""))) {
            return 257;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(169, ""))) {
            return 258;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(3, ""))) {
            return 259;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(6, ""))) {
            return 260;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(69, ""))) {
            return 23;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(6, ""))) {
            return 24;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(2, ""))) {
            return 25;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(527, ""))) {
            return 29;
        }
        if (str.equalsIgnoreCase(StringDecoder.INSTANCE.decode(4, ""))) {
            return 30;
        }
        // No match throws, with the rejected name appended to the decoded message.
        throw new CodedException(StringDecoder.INSTANCE.decode(39, "") + str);
    }

    /**
     * Maps the same ten codes that charsetNameToCode returns back to text decoded with
     * StringDecoder.scheme.
     */
    public static String codeToCharsetName(int i) {
        String str;
        if (i == 256) {
            str = StringDecoder.INSTANCE.scheme("", 153);
        } else if (i == 257) {
            str = StringDecoder.INSTANCE.scheme("", 2537);
        } else if (i == 258) {
            str = StringDecoder.INSTANCE.scheme("", -11);
        } else if (i == 259) {
            str = StringDecoder.INSTANCE.scheme("", 4);
        } else if (i == 260) {
            str = StringDecoder.INSTANCE.scheme("", 6);
        } else if (i == 23) {
            str = StringDecoder.INSTANCE.scheme("", 5);
        } else if (i == 24) {
            str = StringDecoder.INSTANCE.scheme("", 12);
        } else if (i == 25) {
            str = StringDecoder.INSTANCE.scheme("", 5);
        } else if (i == 29) {
            str = StringDecoder.INSTANCE.scheme("", 481);
        } else if (i == 30) {
            str = StringDecoder.INSTANCE.scheme("", 173);
        } else {
            // An unknown code gets a decoded prefix followed by its decimal digits, rather than an
            // exception.
            StringBuilder sb = new StringBuilder();
            String prefix;
            int offset;
            int base;
            if (Integer.parseInt("0") != 0) {
                prefix = null;
                offset = 0;
                base = 0;
            } else {
                prefix = "";
                offset = 22;
                base = 58;
            }
            // The scheme argument here is 22 - 58 = -36.
            sb.append(StringDecoder.INSTANCE.scheme(prefix, offset - base));
            sb.append(i);
            return sb.toString();
        }
        return str;
    }

    /**
     * Turns a code into a fixed int: 23 gives 256, 24 gives 384, 25 gives 521, and 256, 257, 258,
     * 259 and 260 give 2048, 3072, 4096, 6144 and 8192.
     */
    public static int codeToFlags(int i) {
        switch (i) {
            case 23:
                return 256;
            case 24:
                return 384;
            case 25:
                return 521;
            // Codes 29 and 30, which charsetNameToCode can return, are not listed and reach the
            // exception below, as does any other unlisted code.
            default:
                if (i == 256) {
                    return 2048;
                }
                if (i == 257) {
                    return 3072;
                }
                if (i == 258) {
                    return 4096;
                }
                if (i == 259) {
                    return 6144;
                }
                if (i == 260) {
                    return 8192;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(StringDecoder.INSTANCE.decode(112, ""));
                sb.append(i);
                throw new CodedException(sb.toString());
        }
    }

    /*
     * Protocol constants the TLS session code (TlsSession) reads: the SSL 3.0 Finished senders (RFC 6101 5.6.9:
     * client 0x434C4E54, server 0x53525652), the TLS Finished labels (RFC 5246 7.4.9) and the TLS 1.3
     * CertificateVerify context strings (RFC 8446 4.4.3).
     */
    public static final byte[] ssl3ClientSender = {0x43, 0x4c, 0x4e, 0x54};
    public static final byte[] ssl3ServerSender = {0x53, 0x52, 0x56, 0x52};
    /**
     * Encoded as US-ASCII with no terminator or length prefix, so each Finished label is exactly
     * 15 bytes.
     */
    public static final byte[] clientFinishedLabel = "client finished".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    public static final byte[] serverFinishedLabel = "server finished".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    /**
     * Each context string is 33 US-ASCII bytes, with no trailing zero byte in the array.
     */
    public static final byte[] clientVerifyContext = "TLS 1.3, client CertificateVerify".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    public static final byte[] serverVerifyContext = "TLS 1.3, server CertificateVerify".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
}
