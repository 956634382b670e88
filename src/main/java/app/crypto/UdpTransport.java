/*
 * Adds nothing to ObjectIdentifier; DerSequence2 uses it as its identifier component.
 */
package app.crypto;

public class UdpTransport extends ObjectIdentifier {
}
