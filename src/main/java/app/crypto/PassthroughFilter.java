/*
 * Adds nothing to BufferedFilter and inherits all its behavior unchanged.
 */
package app.crypto;

public class PassthroughFilter extends BufferedFilter {}
