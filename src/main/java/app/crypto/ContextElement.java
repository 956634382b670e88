/*
 * Adds nothing to BufferedFilter; only the type differs.
 */
package app.crypto;

public class ContextElement extends BufferedFilter {

}
