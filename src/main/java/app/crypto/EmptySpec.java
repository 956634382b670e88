/*
 * Adds no members to BufferedFilter and keeps its behaviour.
 */
package app.crypto;

public class EmptySpec extends BufferedFilter {
}
