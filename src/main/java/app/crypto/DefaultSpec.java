/*
 * Subclass of ObjectIdentifier that adds no fields or behavior.
 */
package app.crypto;

public class DefaultSpec extends ObjectIdentifier {
}
