/*
 * Reads a named value under a key from one of two preference roots by reflectively calling private
 * methods of the platform Preferences implementation. The static initializer looks these methods
 * up once. It tries int-handle signatures first, and if any lookup fails it tries long-handle
 * signatures and sets useLongApi. get then picks readValue or getFrom to match. Both readers open
 * the key, query the value and close the key. When the query returns null, they fall back to
 * queryRegistry, which runs an external command and parses its text output.
 */
package app.crypto;

import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/**
 * Reads values through reflective access to the private methods of the
 * platform Preferences implementation.
 */
public class NativePreferences {
    /**
     * Both roots are fetched once at class load.
     */
    public static Preferences userPrefs = Preferences.userRoot();

    public static Preferences systemPrefs = Preferences.systemRoot();

    /**
     * The class comes from the user root, yet the same Method objects are also invoked on the
     * system root. Method.invoke throws IllegalArgumentException if that receiver is not an
     * instance of this class.
     */
    public static Class<? extends Preferences> prefsImplClass = NativePreferences.userPrefs.getClass();

    /**
     * Each plain field and its Long-suffixed twin hold the int-handle and long-handle variant of
     * one method. The int set can be left partly filled when a later int lookup fails, and every
     * field stays null if nothing is found.
     */
    public static Method openKey = null;

    public static Method openKeyLong = null;

    public static Method closeKey = null;

    public static Method closeKeyLong = null;

    public static Method queryValue = null;

    public static Method queryValueLong = null;

    public static Method deleteValue = null;

    public static Method deleteValueLong = null;

    public static Method flushKey = null;

    public static Method flushKeyLong = null;

    public static Method enumerateKeys = null;

    public static Method enumerateKeysLong = null;

    public static Method deleteKey = null;

    public static Method deleteKeyLong = null;

    public static Method putValue = null;

    public static Method putValueLong = null;

    public static Method createKey = null;

    public static Method createKeyLong = null;

    public static Method removeKey = null;

    public static Method removeKeyLong = null;

    // set when only the long-handle variants of the methods were found
    public static boolean useLongApi = false;

    /**
     * A root other than the two constants throws CodedException with the root appended to its
     * message. Otherwise the result is whatever the chosen reader returns, including null when the
     * key cannot be opened.
     */
    public static String get(int root, String key, String valueName) throws CodedException {
        // system root
        if (root == -2147483646) {
            Preferences prefs = systemPrefs;
            String value;
            // If no lookups succeeded, openKey is null. The invoke then throws
            // NullPointerException, which readValue reports as a CodedException.
            if (!useLongApi) {
                value = NativePreferences.readValue(prefs, root, key, valueName);
            } else {
                value = NativePreferences.getFrom(prefs, root, key, valueName);
            }
            return value;
        }
        // user root
        if (root == -2147483647) {
            Preferences prefs = userPrefs;
            String value;
            if (!useLongApi) {
                value = NativePreferences.readValue(prefs, root, key, valueName);
            } else {
                value = NativePreferences.getFrom(prefs, root, key, valueName);
            }
            return value;
        }
        throw new CodedException(0, StringDecoder.decode("", 20) + root + "");
    }

    public static String getFrom(Preferences preferences, int root, String key, String valueName) throws CodedException {
        try {
            // The open call gets an access mask constant and returns a long array. A nonzero
            // element 1 is treated as failure and returns null without closing anything; element 0
            // is the handle used afterwards.
            Object opened = NativePreferences.openKeyLong.invoke(preferences, new Long(root), NativePreferences.toCString(key), new Integer(131097));
            long[] handle;
            if (Integer.parseInt("0") != 0) {
                handle = null;
            } else {
                handle = (long[])opened;
            }
            if (handle[1] != 0L) {
                return null;
            }
            // Key and value names are passed as zero-terminated byte arrays built by toCString.
            Object queried = queryValueLong.invoke(preferences, new Long(handle[0]), NativePreferences.toCString(valueName));
            byte[] data;
            if (Integer.parseInt("0") != 0) {
                data = null;
            } else {
                data = (byte[])queried;
            }
            // The key is closed before the result is checked. An exception from the query skips
            // this close.
            NativePreferences.closeKeyLong.invoke(preferences, new Long(handle[0]));
            if (data != null) {
                // The bytes are decoded with the default charset. trim also strips control
                // characters such as a trailing zero byte.
                return new String(data).trim();
            }
            // Only a null query result reaches the external-command fallback; an empty array does
            // not.
            return NativePreferences.queryRegistry(root, key, valueName);
        }
        catch (Exception e) {
            // Any failure, including a cast or reflection error, becomes a CodedException carrying
            // only the cause's message, not the cause itself.
            throw new CodedException(0, StringDecoder.decode(5, "") + e.getMessage() + "");
        }
    }

    /**
     * Int-handle twin of getFrom, with the same open, status check, query, close and fallback
     * steps.
     */
    public static String readValue(Preferences preferences, int root, String key, String valueName) throws CodedException {
        try {
            Object opened = openKey.invoke(preferences, new Integer(root), NativePreferences.toCString(key), new Integer(131097));
            int[] handle;
            if (Integer.parseInt("0") != 0) {
                handle = null;
            } else {
                handle = (int[])opened;
            }
            if (handle[1] != 0) {
                return null;
            }
            Object queried = queryValue.invoke(preferences, new Integer(handle[0]), NativePreferences.toCString(valueName));
            byte[] data;
            if (Integer.parseInt("0") != 0) {
                data = null;
            } else {
                data = (byte[])queried;
            }
            closeKey.invoke(preferences, new Integer(handle[0]));
            if (data != null) {
                return new String(data).trim();
            }
            return NativePreferences.queryRegistry(root, key, valueName);
        }
        catch (Exception e) {
            throw new CodedException(0, StringDecoder.decode(799, "") + e.getMessage() + "");
        }
    }

    /** Converts the string to zero-terminated bytes. */
    public static byte[] toCString(String value) {
        // Each char is cut to its low 8 bits, so only characters up to U+00FF survive intact. For
        // example, "ab" becomes {97, 98, 0}.
        byte[] bytes = new byte[value.length() + 1];
        for (int i = 0; i < value.length(); ++i) {
            bytes[i] = (byte)value.charAt(i);
        }
        bytes[value.length()] = 0;
        return bytes;
    }

    static {
        // Looks up the int-handle methods in a fixed order. The first missing one throws, which
        // keeps the fields already set and moves on to the long-handle lookups.
        try {
            openKey = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 1537), Integer.TYPE, byte[].class, Integer.TYPE);
            if (openKey != null) {
                // setAccessible lifts the private access check so invoke can reach the method. If
                // module encapsulation refuses this, the exception also leads to the long-handle
                // lookups.
                openKey.setAccessible(true);
            }
            closeKey = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 35), Integer.TYPE);
            if (closeKey != null) {
                closeKey.setAccessible(true);
            }
            queryValue = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 3), Integer.TYPE, byte[].class);
            if (queryValue != null) {
                queryValue.setAccessible(true);
            }
            deleteValue = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 106), Integer.TYPE, Integer.TYPE, Integer.TYPE);
            if (deleteValue != null) {
                deleteValue.setAccessible(true);
            }
            flushKey = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 3339), Integer.TYPE);
            if (flushKey != null) {
                flushKey.setAccessible(true);
            }
            enumerateKeys = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 4), Integer.TYPE, Integer.TYPE, Integer.TYPE);
            if (enumerateKeys != null) {
                enumerateKeys.setAccessible(true);
            }
            deleteKey = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 176), Integer.TYPE, byte[].class);
            if (deleteKey != null) {
                deleteKey.setAccessible(true);
            }
            putValue = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 2301), Integer.TYPE, byte[].class, byte[].class);
            if (putValue != null) {
                putValue.setAccessible(true);
            }
            removeKey = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 6), Integer.TYPE, byte[].class);
            if (removeKey != null) {
                removeKey.setAccessible(true);
            }
            createKey = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 69), Integer.TYPE, byte[].class);
            if (createKey != null) {
                createKey.setAccessible(true);
            }
        }
        catch (Exception exception) {
            try {
                // The same ten lookups with long handles. useLongApi becomes true only if all ten
                // succeed.
                openKeyLong = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 405), Long.TYPE, byte[].class, Integer.TYPE);
                if (openKeyLong != null) {
                    openKeyLong.setAccessible(true);
                }
                closeKeyLong = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 133), Long.TYPE);
                if (closeKeyLong != null) {
                    closeKeyLong.setAccessible(true);
                }
                queryValueLong = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 817), Long.TYPE, byte[].class);
                if (queryValueLong != null) {
                    queryValueLong.setAccessible(true);
                }
                deleteValueLong = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 861), Long.TYPE, Integer.TYPE, Integer.TYPE);
                if (deleteValueLong != null) {
                    deleteValueLong.setAccessible(true);
                }
                flushKeyLong = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 793), Long.TYPE);
                if (flushKeyLong != null) {
                    flushKeyLong.setAccessible(true);
                }
                enumerateKeysLong = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 153), Long.TYPE, Integer.TYPE, Integer.TYPE);
                if (enumerateKeysLong != null) {
                    enumerateKeysLong.setAccessible(true);
                }
                deleteKeyLong = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 98), Long.TYPE, byte[].class);
                if (deleteKeyLong != null) {
                    deleteKeyLong.setAccessible(true);
                }
                putValueLong = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 4), Long.TYPE, byte[].class, byte[].class);
                if (putValueLong != null) {
                    putValueLong.setAccessible(true);
                }
                removeKeyLong = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", -71), Long.TYPE, byte[].class);
                if (removeKeyLong != null) {
                    removeKeyLong.setAccessible(true);
                }
                createKeyLong = prefsImplClass.getDeclaredMethod(StringDecoder.decode("", 6), Long.TYPE, byte[].class);
                if (createKeyLong != null) {
                    createKeyLong.setAccessible(true);
                }
                useLongApi = true;
            }
            catch (Exception exception2) {
                // neither set of methods is available
            }
        }
    }

    /** Fallback that runs an external command and parses its output. */
    public static final String queryRegistry(int root, String key, String valueName) {
        // The root decides which decoded prefix goes in front of key. Any other root leaves key
        // unchanged.
        if (root == -2147483647) {
            StringBuilder stringBuilder = new StringBuilder();
            String prefix = Integer.parseInt("0") != 0 ? StringDecoder.decode(1, "") : StringDecoder.decode(-55, "");
            key = stringBuilder.append(prefix).append(key).toString();
        }
        if (root == -2147483646) {
            StringBuilder stringBuilder = new StringBuilder();
            String prefix = Integer.parseInt("0") != 0 ? StringDecoder.decode(1, "") : StringDecoder.decode(5, "");
            key = stringBuilder.append(prefix).append(key).toString();
        }
        StreamGobbler streamGobbler;
        try {
            // The command is a decoded prefix, the key, a decoded separator and the value name.
            // Runtime.exec(String) splits it at whitespace, so a key or value name with spaces
            // becomes several arguments.
            Runtime runtime = Runtime.getRuntime();
            StringBuilder command = new StringBuilder();
            String commandPrefix = Integer.parseInt("0") != 0 ? StringDecoder.decode(1, "") : StringDecoder.decode(37, "");
            command.append(commandPrefix).append(key);
            command.append(StringDecoder.decode(1023, "")).append(valueName);
            Process process = runtime.exec(command.toString());
            // Output is drained on a separate thread while this thread waits for the process. join
            // makes sure the buffer is complete before it is read.
            streamGobbler = new StreamGobbler(process.getInputStream());
            streamGobbler.start();
            process.waitFor();
            streamGobbler.join();
        }
        catch (Exception exception) {
            // A failure starting or waiting for the process yields null, unlike the parse failures
            // below.
            return null;
        }
        try {
            String output = streamGobbler.buffer.toString();
            // The decoded type marker runs up to the next space and becomes type. Everything after
            // that space, trimmed, becomes the value. A marker that is absent or at position 0, or
            // that has no following space, gives an empty string.
            int typeStart = output.indexOf(StringDecoder.decode(38, ""));
            if (typeStart <= 0) {
                return "";
            }
            int typeEnd = output.indexOf(" ", typeStart);
            if (typeEnd <= 0) {
                return "";
            }
            String rest = output.substring(typeStart, typeEnd);
            String type;
            if (Integer.parseInt("0") != 0) {
                type = null;
            } else {
                type = rest.trim();
                rest = output.substring(typeEnd);
            }
            String value = rest.trim();
            // For one decoded type, a value that starts with either decoded prefix loses its first
            // two characters. The rest is passed to ByteUtils.parseHexInt, and that result is
            // returned as text. Every other value is returned unchanged.
            if (!type.equals(StringDecoder.decode(6, ""))) {
                return value;
            }
            if (!value.startsWith(StringDecoder.decode(58, "")) && !value.startsWith(StringDecoder.decode(1855, ""))) {
                return value;
            }
            String digits = value.substring(2);
            StringBuilder stringBuilder = new StringBuilder();
            if (Integer.parseInt("0") == 0) {
                stringBuilder = stringBuilder.append("");
            }
            return stringBuilder.append(ByteUtils.parseHexInt(digits)).toString();
        }
        catch (Exception exception) {
            // An exception while parsing, for instance from ByteUtils.parseHexInt, returns a
            // single space. This keeps it distinct from the empty string of a missing marker and
            // the null of a failed command.
            return " ";
        }
    }

    /** Collects everything a stream produces. */
    public static class StreamGobbler
    extends Thread {
        /**
         * run appends one char per byte read, so bytes 0..255 map to chars U+0000..U+00FF and
         * multi-byte text is not decoded.
         */
        public StringWriter buffer = new StringWriter();

        public InputStream stream = null;

        public StreamGobbler(InputStream inputStream) {
            this.stream = inputStream;
        }

        @Override
        public void run() {
            try {
                int read;
                // Reads until end of stream. Callers must join this thread before reading buffer,
                // as queryRegistry does.
                while ((read = this.stream.read()) != -1) {
                    this.buffer.write(read);
                }
            }
            catch (Exception exception) {
                // reading stops on the first error
            }
        }
    }

}
