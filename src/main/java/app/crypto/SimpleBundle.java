/*
 * Extends ContainerHolder without adding any members of its own.
 */
package app.crypto;

public class SimpleBundle extends ContainerHolder {}
