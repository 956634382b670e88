/*
 * Holds three ints and an int array together as one value, set through the constructor.
 */
package app.crypto;

public class IntState {
    public int high = 0;
    public int low = 0;
    public int mid = 0;
    public int[] table = null;

    public IntState(int high, int low, int mid, int[] table) {
        this.high = high;
        this.low = low;
        this.mid = mid;
        this.table = table;
    }
}
