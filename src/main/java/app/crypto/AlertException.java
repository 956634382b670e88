/*
 * Declares a ByteStore subtype that adds no members or behavior.
 */
package app.crypto;

public class AlertException extends ByteStore {
}
