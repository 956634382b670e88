/*
 * Abstract subtype of TableSpec that adds no members of its own.
 */
package app.crypto;

public abstract class AbstractTransform extends TableSpec {

}
