package app.crypto;

/** The OBJECT IDENTIFIER element under the name its callers use. */
public class AttributeType extends ObjectIdentifier {
}
