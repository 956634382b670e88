/*
 * Declares an interface with no methods, usable as a type tag.
 */
package app.crypto;

public interface Marker {
}
