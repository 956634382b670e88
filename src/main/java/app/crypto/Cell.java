package app.crypto;

// A point kept for additions: y + x, y - x and 2 * d * t, each a field element of FieldMath.
public class Cell
{
    /**
     * Each element is 16 ints, the FieldMath layout of one field element.
     */
    public int[] yPlusX = new int[16];
    public int[] yMinusX = new int[16];
    public int[] t2d = new int[16];
}
