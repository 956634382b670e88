/*
 * Declares a subclass of AttributeType that adds no members of its own.
 */
package app.crypto;

public class LocaleCodesExtension extends AttributeType {

}
