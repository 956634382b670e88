/*
 * Keeps ints in a 16-slot array, with size marking the top.
 */
package app.crypto;

public class IntStack {

    public int[] elements;
    public int capacity;
    public int size;

    public IntStack() { this.elements = new int[16]; this.capacity = 16; this.size = 0; }

    public int pop() {
        // Requires size above zero; the top is at size - 1.
        return this.elements[--this.size];
    }

    public int peek() {
        return this.elements[this.size - 1];
    }
}
