/*
 * Declares no members, so implementing it adds no methods or fields.
 */
package app.crypto;

public interface Encodable {
}
