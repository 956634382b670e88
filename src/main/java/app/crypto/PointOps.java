/*
 * Copies BigNum word arrays into BigInteger, does the arithmetic there, and writes each result
 * back into caller-owned out BigNums through fromBig. Points travel as two-element BigInteger
 * arrays, with null standing for infinity. Both scalar multiplications are left-to-right
 * double-and-add loops, one over addPrime and one over addBinary. The other prime and binary entry
 * points either call these or wrap a single BigInteger or polynomial operation.
 */
package app.crypto;

import java.math.BigInteger;

/**
 * Elliptic-curve arithmetic on BigNum values in affine coordinates: over a prime field (curve
 * y^2 = x^3 + ax + b mod p) and over a binary field (curve y^2 + xy = x^3 + ax^2 + b, elements
 * as polynomials reduced by the field polynomial). A point at infinity has an x of length 0.
 * The fp (field parameter) and scratch arguments of the callers are not needed by the
 * java.math.BigInteger arithmetic used here.
 */
public class PointOps {
    /**
     * words[0] is the least significant 32-bit word. For example, words {1, 2} with length 2 lay
     * out as bytes 00000002 00000001, which is 2 * 2^32 + 1. Words at or beyond length are
     * ignored, and the bytes are read as unsigned.
     */
    public static BigInteger toBig(BigNum value) {
        byte[] bytes = new byte[value.length * 4];
        for (int i = 0; i < value.length; i++) {
            int word = value.words[i];
            int at = bytes.length - 4 * i - 4;
            bytes[at] = (byte) (word >>> 24);
            bytes[at + 1] = (byte) (word >>> 16);
            bytes[at + 2] = (byte) (word >>> 8);
            bytes[at + 3] = (byte) word;
        }
        return new BigInteger(1, bytes);
    }

    public static void fromBig(BigInteger value, BigNum out) {
        // At least one word is written, so zero is stored as a single zero word. For example, 2^32
        // has bitLength 33 and needs 2 words. out.words must have room for count words.
        int count = Math.max(1, (value.bitLength() + 31) >>> 5);
        // Clears higher words left over from an earlier, longer value.
        java.util.Arrays.fill(out.words, 0);
        for (int i = 0; i < count; i++) {
            out.words[i] = value.shiftRight(32 * i).intValue();
        }
        out.length = count;
        out.negative = true; // BigNum's flag for a value that is not negative
    }

    // point (x, y) or null for the point at infinity
    public static BigInteger[] toPoint(BigNum x, BigNum y) {
        return x.length == 0 ? null : new BigInteger[] { toBig(x), toBig(y) };
    }

    public static void fromPoint(BigInteger[] point, BigNum outX, BigNum outY) {
        if (point == null) {
            fromBig(BigInteger.ZERO, outX);
            fromBig(BigInteger.ZERO, outY);
            // A zero length on x is the infinity marker that toPoint turns back into null.
            outX.length = 0;
        } else {
            fromBig(point[0], outX);
            fromBig(point[1], outY);
        }
    }

    // ---- prime field ----

    public static BigInteger[] addPrime(BigInteger[] P, BigInteger[] Q, BigInteger a, BigInteger p) {
        // null is the identity element, so adding it returns the other operand unchanged.
        if (P == null) {
            return Q;
        }
        if (Q == null) {
            return P;
        }
        BigInteger lambda;
        if (P[0].equals(Q[0])) {
            // With equal x, differing y means Q = -P, and y = 0 means the tangent is vertical;
            // both give infinity. Coordinates are assumed to be already reduced mod p.
            if (!P[1].equals(Q[1]) || P[1].signum() == 0) {
                return null;
            }
            // Tangent slope (3x^2 + a) / (2y) mod p.
            lambda = P[0].multiply(P[0]).multiply(BigInteger.valueOf(3)).add(a).multiply(P[1].shiftLeft(1).modInverse(p)).mod(p);
        } else {
            // Chord slope (y2 - y1) / (x2 - x1) mod p.
            lambda = Q[1].subtract(P[1]).multiply(Q[0].subtract(P[0]).modInverse(p)).mod(p);
        }
        // x3 = lambda^2 - x1 - x2 and y3 = lambda(x1 - x3) - y1. BigInteger.mod keeps both results
        // in [0, p).
        BigInteger x = lambda.multiply(lambda).subtract(P[0]).subtract(Q[0]).mod(p);
        return new BigInteger[] { x, lambda.multiply(P[0].subtract(x)).subtract(P[1]).mod(p) };
    }

    /** k * (x, y) on the prime curve with coefficient a. */
    public static void scalarMultiply(BigNum x, BigNum y, BigNum p, BigNum a, BigNum k, int fp, BigNum outX, BigNum outY) {
        BigInteger prime = toBig(p);
        BigInteger coefficient = toBig(a);
        BigInteger scalar = toBig(k);
        BigInteger[] point = toPoint(x, y);
        // result starts at infinity, so the first doubling is a no-op. For k = 5 (binary 101), the
        // loop produces P, then 2P, then 4P + P = 5P. For k = 0 the loop does not run and infinity
        // is written.
        BigInteger[] result = null;
        for (int i = scalar.bitLength() - 1; i >= 0; i--) {
            result = addPrime(result, result, coefficient, prime);
            if (scalar.testBit(i)) {
                result = addPrime(result, point, coefficient, prime);
            }
        }
        fromPoint(result, outX, outY);
    }

    public static void multiplyPoint(BigNum x, BigNum y, BigNum p, BigNum a, BigNum k, int fp, BigNum outX, BigNum outY) {
        scalarMultiply(x, y, p, a, k, fp, outX, outY);
    }

    /** True when (x, y) lies on y^2 = x^3 + ax + b mod p. */
    public static boolean checkPointAlt(BigNum x, BigNum y, BigNum a, BigNum b, BigNum p, int fp) {
        BigInteger prime = toBig(p);
        BigInteger px = toBig(x);
        BigInteger py = toBig(y);
        // BigInteger.mod is never negative, so signum is 0 exactly when both sides are congruent
        // mod p.
        return py.multiply(py).subtract(px.pow(3).add(toBig(a).multiply(px)).add(toBig(b))).mod(prime).signum() == 0;
    }

    public static void addMod(BigNum a, BigNum b, BigNum p, BigNum out) {
        fromBig(toBig(a).add(toBig(b)).mod(toBig(p)), out);
    }

    public static void subtractMod(BigNum a, BigNum b, BigNum p, BigNum out) {
        // The difference may be negative before mod. For example, (3 - 5) mod 7 = 5.
        fromBig(toBig(a).subtract(toBig(b)).mod(toBig(p)), out);
    }

    public static void multiplyMod(BigNum a, BigNum b, BigNum p, BigNum scratchA, BigNum scratchB, int fp, BigNum out) {
        fromBig(toBig(a).multiply(toBig(b)).mod(toBig(p)), out);
    }

    public static void divideMod(BigNum a, BigNum b, BigNum p, BigNum out) {
        BigInteger prime = toBig(p);
        // modInverse throws ArithmeticException when b has no inverse mod p, for example when b is
        // a multiple of p.
        fromBig(toBig(a).multiply(toBig(b).modInverse(prime)).mod(prime), out);
    }

    public static boolean isZeroMod(BigNum a, BigNum p) {
        return toBig(a).mod(toBig(p)).signum() == 0;
    }

    /** Compares the values of a and b: -1, 0 or 1. */
    public static int comparePoints(BigNum a, BigNum b, BigNum p) {
        // p is ignored, and the comparison is between plain integers rather than residues.
        return toBig(a).compareTo(toBig(b));
    }

    /** The value as exactly length big-endian bytes. */
    public static byte[] toBytes(BigNum value, int length) {
        byte[] bytes = toBig(value).toByteArray();
        byte[] out = new byte[length];
        // Keeps the low-order bytes and pads on the left with zeros. For example, 0x80 with length
        // 2 comes from {00, 80} unchanged, and with length 1 only {80} is copied. A value wider
        // than length loses its high bytes.
        int count = Math.min(length, bytes.length);
        System.arraycopy(bytes, bytes.length - count, out, length - count, count);
        return out;
    }

    public static byte[] encodeCoordinate(BigNum value, int length) {
        return toBytes(value, length);
    }

    // ---- binary field ----

    public static BigInteger reduce(BigInteger a, BigInteger poly) {
        int degree = poly.bitLength() - 1;
        // Cancels the top bit with a shifted copy of poly until the degree is below poly's. For
        // example, with poly 1011 (x^3 + x + 1) and a = 10000, one XOR with 10110 leaves 110 (x^2
        // + x).
        while (a.bitLength() > degree) {
            a = a.xor(poly.shiftLeft(a.bitLength() - 1 - degree));
        }
        return a;
    }

    public static BigInteger multiplyPoly(BigInteger a, BigInteger b, BigInteger poly) {
        BigInteger product = BigInteger.ZERO;
        // Carry-less shift-and-XOR product, reduced once at the end. For example, 11 * 11 gives
        // 11, then 110 XOR 11 = 101, which is (x + 1)^2 = x^2 + 1.
        for (int i = b.bitLength() - 1; i >= 0; i--) {
            product = product.shiftLeft(1);
            if (b.testBit(i)) {
                product = product.xor(a);
            }
        }
        return reduce(product, poly);
    }

    public static BigInteger invertPoly(BigInteger a, BigInteger poly) {
        BigInteger u = reduce(a, poly);
        BigInteger v = poly;
        BigInteger g1 = BigInteger.ONE;
        BigInteger g2 = BigInteger.ZERO;
        // A zero input, or one that reduces to zero, has no inverse.
        if (u.signum() == 0) {
            throw new ArithmeticException();
        }
        // The loop keeps g1 * a = u and g2 * a = v mod poly. For example, inverting 10 mod 1011
        // swaps, gives u = 11 and g1 = 100, then u = 1 and g1 = 101, and x * (x^2 + 1) = 1 mod x^3
        // + x + 1.
        while (!u.equals(BigInteger.ONE)) {
            int shift = u.bitLength() - v.bitLength();
            // Keeps u as the operand of higher or equal degree, so the shift is never negative.
            if (shift < 0) {
                BigInteger t = u;
                u = v;
                v = t;
                t = g1;
                g1 = g2;
                g2 = t;
                shift = -shift;
            }
            u = u.xor(v.shiftLeft(shift));
            g1 = g1.xor(g2.shiftLeft(shift));
        }
        return reduce(g1, poly);
    }

    public static BigInteger[] addBinary(BigInteger[] P, BigInteger[] Q, BigInteger a, BigInteger poly) {
        if (P == null) {
            return Q;
        }
        if (Q == null) {
            return P;
        }
        BigInteger lambda;
        BigInteger x;
        if (P[0].equals(Q[0])) {
            // On this curve -P is (x, x + y), so equal x with differing y means Q = -P. Doubling a
            // point with x = 0 also gives infinity, and that case would otherwise divide by zero.
            if (!P[1].equals(Q[1]) || P[0].signum() == 0) {
                return null;
            }
            // Doubling uses lambda = x + y / x and x3 = lambda^2 + lambda + a.
            lambda = P[0].xor(multiplyPoly(P[1], invertPoly(P[0], poly), poly));
            x = multiplyPoly(lambda, lambda, poly).xor(lambda).xor(a);
        } else {
            lambda = multiplyPoly(P[1].xor(Q[1]), invertPoly(P[0].xor(Q[0]), poly), poly);
            // Chord case: x3 = lambda^2 + lambda + x1 + x2 + a.
            x = multiplyPoly(lambda, lambda, poly).xor(lambda).xor(P[0]).xor(Q[0]).xor(a);
        }
        // y3 = lambda(x1 + x3) + x3 + y1 serves both the doubling and the chord case.
        return new BigInteger[] { x, multiplyPoly(lambda, P[0].xor(x), poly).xor(x).xor(P[1]) };
    }

    /** k * (x, y) on the binary curve with coefficients a and b over the field polynomial poly. */
    public static void scalarMultiply(BigNum x, BigNum y, BigNum a, BigNum b, BigNum poly, BigNum k, int fp, BigNum outX, BigNum outY) {
        BigInteger polynomial = toBig(poly);
        BigInteger coefficient = toBig(a);
        BigInteger scalar = toBig(k);
        BigInteger[] point = toPoint(x, y);
        // The double-and-add order is the same as the prime version; b is not used by the addition
        // formulas.
        BigInteger[] result = null;
        for (int i = scalar.bitLength() - 1; i >= 0; i--) {
            result = addBinary(result, result, coefficient, polynomial);
            if (scalar.testBit(i)) {
                result = addBinary(result, point, coefficient, polynomial);
            }
        }
        fromPoint(result, outX, outY);
    }

    public static void addPoints(BigNum x, BigNum y, BigNum a, BigNum b, BigNum poly, BigNum k, int fp, BigNum outX, BigNum outY) {
        // Forwards to the binary scalar multiplication with k as the scalar.
        scalarMultiply(x, y, a, b, poly, k, fp, outX, outY);
    }

    /** True when (x, y) lies on y^2 + xy = x^3 + ax^2 + b. */
    public static boolean checkPoint(BigNum x, BigNum y, BigNum a, BigNum b, BigNum poly, int fp) {
        BigInteger polynomial = toBig(poly);
        BigInteger px = toBig(x);
        BigInteger py = toBig(y);
        BigInteger xx = multiplyPoly(px, px, polynomial);
        BigInteger left = multiplyPoly(py, py, polynomial).xor(multiplyPoly(px, py, polynomial));
        // b is XORed in without reduction. The exact equality therefore holds only when b is
        // already below poly's degree, since every product here comes back reduced.
        BigInteger right = multiplyPoly(xx, px, polynomial).xor(multiplyPoly(toBig(a), xx, polynomial)).xor(toBig(b));
        return left.equals(right);
    }

    public static void doublePoint(BigNum x, BigNum y, BigNum a, BigNum poly, int fp, BigNum outX, BigNum outY) {
        BigInteger[] point = toPoint(x, y);
        // Doubling a point through addBinary; infinity in gives infinity out.
        fromPoint(addBinary(point, point, toBig(a), toBig(poly)), outX, outY);
    }

    public static int fieldCompare(BigNum a, BigNum b, BigNum poly) {
        // poly is ignored, and the values are compared as plain integers.
        return toBig(a).compareTo(toBig(b));
    }

    public static void fieldAdd(BigNum a, BigNum b, BigNum poly, BigNum out) {
        // In characteristic 2, addition is XOR, and XOR cannot raise the degree of reduced inputs,
        // so no reduction follows.
        fromBig(toBig(a).xor(toBig(b)), out);
    }

    public static void fieldMultiply(BigNum a, BigNum b, BigNum poly, int fp, BigNum scratch, BigNum out) {
        fromBig(multiplyPoly(toBig(a), toBig(b), toBig(poly)), out);
    }

    public static void fieldSquare(BigNum a, BigNum poly, int fp, BigNum out) {
        BigInteger value = toBig(a);
        fromBig(multiplyPoly(value, value, toBig(poly)), out);
    }

    public static void fieldDivide(BigNum a, BigNum b, BigNum poly, BigNum out) {
        BigInteger polynomial = toBig(poly);
        // invertPoly throws ArithmeticException when b reduces to zero.
        fromBig(multiplyPoly(toBig(a), invertPoly(toBig(b), polynomial), polynomial), out);
    }
}
