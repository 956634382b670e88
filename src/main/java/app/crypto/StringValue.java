package app.crypto;

/** The string/time element under the name its callers use. */
public class StringValue extends DateField {
}
