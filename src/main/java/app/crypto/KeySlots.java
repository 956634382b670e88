/*
 * Groups three separate Accumulator2 instances, each created along with the object.
 */
package app.crypto;

public class KeySlots {
    public Accumulator2 primary = new Accumulator2();
    public Accumulator2 secondary = new Accumulator2();
    public Accumulator2 tertiary = new Accumulator2();
}
