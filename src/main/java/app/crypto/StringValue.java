package app.crypto;

/**
 * The string/time element (DateField) under the name its callers use. DateField, TimeValue, TimeObject and
 * StringValue are one class under four names, chained so that a StringValue field can be read as any of them.
 */
public class StringValue extends TimeObject {
}
