package app.crypto;

/** Empty arrays and the line separator the store and session output use. */
public class ByteConstants {
    public static final byte[] emptyBytes = new byte[0];
    public static final char[] emptyChars = new char[0];

    /** The line separator that ends each listed entry. */
    public static String a() {
        // Shares ProtocolHandler's separator so store and session output end lines alike.
        return ProtocolHandler.lineSeparator;
    }
}
