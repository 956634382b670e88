/*
 * Holds two zero-filled 16-entry int arrays, encKeys and decKeys.
 */
package app.crypto;

public class WorkingState {
    public int[] encKeys;
    public int[] decKeys;

    public WorkingState() {
        encKeys = new int[16];
        decKeys = new int[16];
    }
}
