package app.crypto;

// A point of Ed448 in extensible coordinates: affine x / z, y / z, with t1 * t2 = x * y / z.
// Each coordinate is an element of GF(2^448 - 2^224 - 1) in 16 limbs of 28 bits (see FieldMath).
public class FieldElement
{
    public int[] x = new int[16];
    public int[] y = new int[16];
    public int[] z = new int[16];
    /**
     * t is split as t1 * t2 so an addition can set it from two values it already has, with no
     * multiplication.
     */
    public int[] t1 = new int[16];
    public int[] t2 = new int[16];
}
