package app.crypto;

/** The INTEGER element under the name its callers use. */
public class LegacySettings extends IntegerValue {
}
