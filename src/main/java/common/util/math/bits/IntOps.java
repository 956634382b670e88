package common.util.math.bits;

/* Integer helpers for the MD4 rounds (Sha1Digest2). */
public class IntOps {
    // Sum of four ints, wrapping modulo 2^32.
    public static int sum(int a, int b, int c, int d) {
        // Overflow wraps with no check, which is what MD4 addition needs. For example, 0x7FFFFFFF
        // + 1 + 0 + 0 gives 0x80000000.
        return a + b + c + d;
    }
}
