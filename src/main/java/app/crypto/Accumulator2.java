package app.crypto;

// One element of GF(2^255 - 19) in 16 limbs of 16 bits, least significant first (see FieldMath).
public class Accumulator2
{
    /**
     * Sixteen limbs of 16 bits hold 256 bits, one more than the 255-bit value needs.
     */
    public int[] limbs = new int[16];
}
