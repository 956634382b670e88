/*
 * Declares a BufferedFilter subtype that adds no members of its own.
 */
package app.crypto;

public class EmptyNode extends BufferedFilter {
}
