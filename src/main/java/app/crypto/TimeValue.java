package app.crypto;

/** The string/time element (DateField) under the name its callers use. */
public class TimeValue extends DateField {
}
