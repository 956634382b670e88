/*
 * Holds a tag number and its content bytes, with no behavior of its own.
 */
package app.crypto;

public class RawTlv {
    public int tag;
    public byte[] content;
}
