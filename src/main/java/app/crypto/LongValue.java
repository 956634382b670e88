/*
 * Mutable box holding one long that any holder of the reference can read or replace.
 */
package app.crypto;

public class LongValue {
    public long value;
}
