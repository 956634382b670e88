/*
 * Subclass of BufferedFilter that adds no fields or methods, inheriting all behavior.
 */
package app.crypto;

public class DefaultKeyStoreCertStore extends BufferedFilter {}
