package app.crypto;

/** Default values for KeyRecord construction: no encoded attributes. */
public class RecordDefaults {
    /**
     * One array shared by every user; being zero-length, it has nothing to change.
     */
    public static final byte[] EMPTY = new byte[0];
}
