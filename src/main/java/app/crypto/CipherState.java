/*
 * Mutable holder for a Cell and sixteen ints.
 */
package app.crypto;

public class CipherState {
    public Cell coords = new Cell();
    public int[] z = new int[16];
}
