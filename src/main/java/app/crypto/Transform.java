/*
 * Declares no members of its own beyond those of SslEventListener.
 */
package app.crypto;

public interface Transform extends SslEventListener {
}
