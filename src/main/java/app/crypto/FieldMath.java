/*
 * Does the arithmetic behind X25519, X448, Ed25519 and Ed448: limb-based field operations, curve
 * point addition and scalar multiplication, encoding and decoding of points, and scalar reduction
 * modulo the group order. Field operations write into an out array and end with a carry step, so
 * every limb is back in [0, 2^28) or [0, 2^16). Carried values can still be p or more, so anything
 * compared or encoded goes through normalize or normalize25519 first. Point operations are built
 * on mul/add/sub or their 25519 twins, and the encode helpers invert z before packing. Scalar work
 * modulo the orders is done with BigInteger; the Ed448 order comes from FieldTables.params.
 */
package app.crypto;

import java.math.BigInteger;

/*
 * Field, point and scalar arithmetic for X25519 / Ed25519 and X448 / Ed448 (RFC 7748, RFC 8032).
 * GF(2^448 - 2^224 - 1) elements are int[16] of 28-bit limbs (mul, add, sub, ...); GF(2^255 - 19)
 * elements are int[16] of 16-bit limbs (the *25519 helpers). Limbs are least significant first and
 * every result is carried into [0, 2^bits). Ed448 scalars are int[14] of 32-bit words.
 */
public class FieldMath
{
    /**
     * The low 28 bits, one GF(2^448 - 2^224 - 1) limb; carry uses it to split a sum into a limb
     * and its carry.
     */
    static final int MASK28 = 0xFFFFFFF;

    /**
     * p = 2^448 - 2^224 - 1. Written in limbs it is all ones except limb 8, which is one less,
     * because bit 224 = 8 * 28 is clear; normalize relies on this.
     */
    static final BigInteger P448 = BigInteger.ONE.shiftLeft(448).subtract(BigInteger.ONE.shiftLeft(224)).subtract(BigInteger.ONE);
    /**
     * p = 2^255 - 19. Since 2^255 = 19 mod p, a carry out of the 256-bit limb array is worth 38.
     */
    static final BigInteger P25519 = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    /**
     * The order L of the Ed25519 base point. reduceScalar and mulAddScalar reduce modulo it, and
     * the result always fits 32 bytes.
     */
    static final BigInteger ORDER25519 = BigInteger.ONE.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493"));

    // Ed448: d = -39081, the twisted curve of FieldTables has d - 1
    static final int[] D448 = toLimbs(P448.subtract(BigInteger.valueOf(39081)), 28);
    /**
     * Twice the twisted curve's d' = d - 1 = -39082, that is -78164 stored as p - 78164.
     * toCipherState multiplies T by it.
     */
    static final int[] TWO_D_TWISTED = toLimbs(P448.subtract(BigInteger.valueOf(2 * 39082)), 28);
    static final int[] BASE448_X = toLimbs(new BigInteger("4f1970c66bed0ded221d15a622bf36da9e146570470f1767ea6de324a3d3a46412ae1af72ab66511433b80e18b00938e2626a82bc70cc05e", 16), 28);
    static final int[] BASE448_Y = toLimbs(new BigInteger("693f46716eb6bc248876203756c9c7624bea73736ca3984087789c1e05a0c2d73ad3ff1ce67c39c4fdbd132c4ed7c8ad9808795bf230fa14", 16), 28);

    // Ed25519: d = -121665 / 121666, 2 * d, sqrt(-1) = 2^((p - 1) / 4)
    static final BigInteger D25519_BIG = P25519.subtract(BigInteger.valueOf(121665)).multiply(BigInteger.valueOf(121666).modInverse(P25519)).mod(P25519);
    static final int[] D25519 = toLimbs(D25519_BIG, 16);
    static final int[] D2_25519 = toLimbs(D25519_BIG.shiftLeft(1).mod(P25519), 16);
    /**
     * Computes 2^((p - 1) / 4) once at class load. decode25519 multiplies by it when the first
     * root candidate squares to -u / v instead of u / v.
     */
    static final int[] SQRT_M1 = toLimbs(BigInteger.TWO.modPow(P25519.subtract(BigInteger.ONE).shiftRight(2), P25519), 16);

    // Ed25519 base point: y = 4 / 5, x even
    static final byte[] BASE25519 = {
        0x58, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66,
        0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66, 0x66};

    /**
     * Cuts v into 16 limbs of the given width, least significant first; any bits of v above 16 *
     * bits are dropped.
     */
    static int[] toLimbs(BigInteger v, int bits)
    {
        int[] out = new int[16];
        for (int i = 0; i < 16; ++i)
        {
            // For bits = 28, limb 1 holds bits 28..55 of v, so v = 2^28 + 5 gives limb 0 = 5 and
            // limb 1 = 1.
            out[i] = v.shiftRight(bits * i).intValue() & ((1 << bits) - 1);
        }
        return out;
    }

    /**
     * The field element 1, which is also the neutral z and the starting value of pow and the
     * ladders.
     */
    static int[] one()
    {
        int[] out = new int[16];
        out[0] = 1;
        return out;
    }

    // Little-endian bytes into limbs of the given width
    static void unpack(int[] out, int bits, byte[] in, int off, int len)
    {
        // acc holds the bits read but not yet placed in a limb, and have counts them; at most bits
        // + 7 of them, so a long is enough.
        long acc = 0;
        int have = 0;
        int limb = 0;
        for (int i = 0; i < 16; ++i) out[i] = 0;
        // Stops once 16 limbs are filled. Fifty-six bytes fill 16 limbs of 28 bits exactly, as do
        // 32 bytes for 16-bit limbs; leftover bits short of a whole limb are dropped.
        for (int i = 0; i < len && limb < 16; ++i)
        {
            acc |= (long) (in[off + i] & 0xFF) << have;
            have += 8;
            while (have >= bits && limb < 16)
            {
                out[limb++] = (int) (acc & ((1L << bits) - 1));
                acc >>>= bits;
                have -= bits;
            }
        }
    }

    // Limbs of the given width into little-endian bytes
    static void pack(byte[] out, int off, int len, int[] a, int bits)
    {
        long acc = 0;
        int have = 0;
        int limb = 0;
        // The reverse of unpack. Whole limbs are pulled in until a byte's worth is ready, then the
        // low byte is emitted. Once the limbs run out, only the remaining accumulated bits are
        // shifted out.
        for (int i = 0; i < len; ++i)
        {
            while (have < 8 && limb < 16)
            {
                acc |= (long) a[limb++] << have;
                have += bits;
            }
            out[off + i] = (byte) acc;
            acc >>>= 8;
            have -= 8;
        }
    }

    // ---------------------------------------------------------------- GF(2^448 - 2^224 - 1)

    // Carries t[0..15] into 28-bit limbs, folding 2^448 = 2^224 + 1 back in
    static void carry(int[] out, long[] t)
    {
        // Repeats whole passes until nothing carries out of limb 15. Folding the top carry back in
        // can push limb 0 or limb 8 past 28 bits again.
        long c;
        do
        {
            c = 0;
            for (int i = 0; i < 16; ++i)
            {
                t[i] += c;
                // The shift is arithmetic, so a negative limb left by sub yields a negative carry
                // that borrows from the next limb.
                c = t[i] >> 28;
                t[i] &= MASK28;
            }
            // A carry c out of limb 15 is worth c * 2^448 = c * 2^224 + c, so it is added to limb
            // 0 and to limb 8 (8 * 28 = 224).
            t[0] += c;
            t[8] += c;
        }
        while (c != 0);

        for (int i = 0; i < 16; ++i) out[i] = (int) t[i];
    }

    public static void mul(int[] out, int[] a, int[] b)
    {
        // Schoolbook product into 31 double-width columns. Each column sums at most 16 products
        // below 2^56, and after the folds below no column passes 2^62, so the longs never
        // overflow.
        long[] t = new long[32];
        for (int i = 0; i < 16; ++i)
        {
            for (int j = 0; j < 16; ++j)
            {
                t[i + j] += (long) a[i] * b[j];
            }
        }
        // limb k + 16 weighs 2^448 = 2^224 + 1: fold it into limbs k and k + 8
        for (int k = 31; k >= 16; --k)
        {
            // Folding from the top down matters. Folding t[k] for k >= 24 lands in t[k - 8], which
            // is 16 or more, and that column must be folded again on a later turn of this loop.
            t[k - 16] += t[k];
            t[k - 8] += t[k];
        }
        // Many limbs are still above 28 bits here; carry brings them back below.
        carry(out, t);
    }

    public static void add(int[] out, int[] a, int[] b)
    {
        long[] t = new long[16];
        // Sums of two carried limbs stay below 2^29, and one carry pass absorbs them.
        for (int i = 0; i < 16; ++i) t[i] = (long) a[i] + b[i];
        carry(out, t);
    }

    public static void sub(int[] out, int[] a, int[] b)
    {
        long[] t = new long[16];
        // Differences may be negative; the arithmetic shift in carry turns them into borrows, so
        // out is a − b modulo p.
        for (int i = 0; i < 16; ++i) t[i] = (long) a[i] - b[i];
        carry(out, t);
    }

    // Brings a carried element below p
    public static void normalize(int[] a)
    {
        // Subtracts p limb by limb with borrow. A final borrow of 0 means a >= p, and then a − p
        // replaces a. One pass is enough because every carried value is below 2^448, which is less
        // than 2p.
        int[] t = new int[16];
        long borrow = 0;
        for (int i = 0; i < 16; ++i)
        {
            // Limb 8 of p is MASK28 − 1, the cleared bit 224; every other limb of p is MASK28.
            long v = (long) a[i] - (i == 8 ? MASK28 - 1 : MASK28) + borrow;
            borrow = v >> 28;
            t[i] = (int) (v & MASK28);
        }
        if (borrow == 0) System.arraycopy(t, 0, a, 0, 16);
    }

    // All ones when a is zero modulo p, else 0
    public static int isZero(int[] a)
    {
        // Works on a copy, so the caller's limbs keep their unreduced form.
        int[] t = a.clone();
        normalize(t);
        int bits = 0;
        for (int i = 0; i < 16; ++i) bits |= t[i];
        // Uses -1 (all ones) instead of a boolean so callers can use the result as a mask;
        // equal448 only tests it against zero.
        return bits == 0 ? -1 : 0;
    }

    static boolean equal448(int[] a, int[] b)
    {
        int[] t = new int[16];
        // a and b are equal modulo p exactly when their carried difference normalizes to all-zero
        // limbs.
        sub(t, a, b);
        return isZero(t) != 0;
    }

    static void pow(int[] out, int[] a, BigInteger e)
    {
        // Left-to-right square-and-multiply over the bits of e. For example, e = 5 (binary 101)
        // gives 1 → a → a^2 → a^4 → a^5. Working in r lets out alias a.
        int[] r = one();
        for (int i = e.bitLength() - 1; i >= 0; --i)
        {
            mul(r, r, r);
            if (e.testBit(i)) mul(r, r, a);
        }
        copy(out, r);
    }

    public static void invert(int[] out, int[] a)
    {
        // Fermat inversion, a^(p − 2). A zero input gives zero, not an error.
        pow(out, a, P448.subtract(BigInteger.TWO));
    }

    public static void copy(int[] dst, int[] src)
    {
        System.arraycopy(src, 0, dst, 0, 16);
    }

    // ---------------------------------------------------------------- GF(2^255 - 19)

    static void carry25519(int[] out, long[] t)
    {
        long c;
        do
        {
            c = 0;
            for (int i = 0; i < 16; ++i)
            {
                t[i] += c;
                c = t[i] >> 16;
                t[i] &= 0xFFFF;
            }
            // 2^256 = 38
            t[0] += 38 * c;
        }
        while (c != 0);

        for (int i = 0; i < 16; ++i) out[i] = (int) t[i];
    }

    static void mul25519(int[] out, int[] a, int[] b)
    {
        long[] t = new long[32];
        for (int i = 0; i < 16; ++i)
        {
            for (int j = 0; j < 16; ++j)
            {
                t[i + j] += (long) a[i] * b[j];
            }
        }
        // A column k ≥ 16 is worth 2^(16k) = 2^256 · 2^(16(k−16)), so it adds 38 times into column
        // k − 16. Every column 16..30 lands below 16 in one step.
        for (int k = 16; k < 32; ++k) t[k - 16] += 38 * t[k];
        carry25519(out, t);
    }

    static void add25519(int[] out, int[] a, int[] b)
    {
        long[] t = new long[16];
        for (int i = 0; i < 16; ++i) t[i] = (long) a[i] + b[i];
        carry25519(out, t);
    }

    static void sub25519(int[] out, int[] a, int[] b)
    {
        long[] t = new long[16];
        for (int i = 0; i < 16; ++i) t[i] = (long) a[i] - b[i];
        carry25519(out, t);
    }

    // Brings a carried element (below 2^256) below p
    static void normalize25519(int[] a)
    {
        // A carried value can be anything below 2^256, which is 2p + 38, so up to two subtractions
        // of p are needed. Each pass keeps the difference only when it did not borrow.
        for (int pass = 0; pass < 2; ++pass)
        {
            int[] t = new int[16];
            long borrow = 0;
            for (int i = 0; i < 16; ++i)
            {
                // p limb by limb: 0xFFED at the bottom, 0x7FFF at the top (bit 255 clear), 0xFFFF
                // elsewhere.
                long v = (long) a[i] - (i == 0 ? 0xFFED : i == 15 ? 0x7FFF : 0xFFFF) + borrow;
                borrow = v >> 16;
                t[i] = (int) (v & 0xFFFF);
            }
            if (borrow == 0) System.arraycopy(t, 0, a, 0, 16);
        }
    }

    static boolean equal25519(int[] a, int[] b)
    {
        int[] t = new int[16];
        sub25519(t, a, b);
        normalize25519(t);
        // After normalization, equal residues have identical limbs, so OR-ing the limbs of the
        // difference decides equality.
        int bits = 0;
        for (int i = 0; i < 16; ++i) bits |= t[i];
        return bits == 0;
    }

    static void pow25519(int[] out, int[] a, BigInteger e)
    {
        int[] r = one();
        for (int i = e.bitLength() - 1; i >= 0; --i)
        {
            mul25519(r, r, r);
            if (e.testBit(i)) mul25519(r, r, a);
        }
        copy(out, r);
    }

    // ---------------------------------------------------------------- X25519 / X448 (RFC 7748)

    static void fmul(boolean wide, int[] out, int[] a, int[] b)
    {
        if (wide) mul(out, a, b);
        else mul25519(out, a, b);
    }

    static void fadd(boolean wide, int[] out, int[] a, int[] b)
    {
        if (wide) add(out, a, b);
        else add25519(out, a, b);
    }

    static void fsub(boolean wide, int[] out, int[] a, int[] b)
    {
        if (wide) sub(out, a, b);
        else sub25519(out, a, b);
    }

    // Montgomery ladder of RFC 7748 section 5 on the clamped scalar k and u-coordinate u
    static void ladder(boolean wide, byte[] k, byte[] u, byte[] out)
    {
        // X448 uses 56-byte strings and 28-bit limbs; X25519 uses 32-byte strings and 16-bit
        // limbs.
        int len = wide ? 56 : 32;
        int bitsPerLimb = wide ? 28 : 16;
        int bits = wide ? 448 : 255;
        int[] a24 = new int[16];
        // a24 as a one-limb constant, 39081 for X448 and 121665 for X25519. It is used in z2 = E ·
        // (AA + a24 · E).
        a24[0] = wide ? 39081 : 121665;

        // Works on copies so the caller's k and u stay unchanged by the clamping below.
        byte[] scalar = new byte[len];
        System.arraycopy(k, 0, scalar, 0, len);
        byte[] coord = new byte[len];
        System.arraycopy(u, 0, coord, 0, len);
        if (wide)
        {
            // X448 clamping: clear the two low bits, set bit 447.
            scalar[0] &= (byte) 0xFC;
            scalar[55] |= (byte) 0x80;
        }
        else
        {
            // X25519 clamping: clear the three low bits, clear bit 255, set bit 254. The top bit
            // of u is masked as well, so u is read modulo 2^255.
            scalar[0] &= (byte) 0xF8;
            scalar[31] &= 0x7F;
            scalar[31] |= 0x40;
            coord[31] &= 0x7F;
        }

        int[] x1 = new int[16];
        unpack(x1, bitsPerLimb, coord, 0, len);
        int[] x2 = one();
        int[] z2 = new int[16];
        int[] x3 = x1.clone();
        int[] z3 = one();
        int[] a = new int[16], aa = new int[16], b = new int[16], bb = new int[16], e = new int[16];
        int[] c = new int[16], d = new int[16], da = new int[16], cb = new int[16];
        int swap = 0;

        // One ladder step per scalar bit from the top: 447 down for X448, 254 down for X25519.
        for (int t = bits - 1; t >= 0; --t)
        {
            int kt = (scalar[t >> 3] >> (t & 7)) & 1;
            // The swap is deferred. swap becomes 1 only when this bit differs from the previous
            // one, because the pair was left in the previous bit's order.
            swap ^= kt;
            // mask is all ones when swap is 1 and zero otherwise, so the XOR exchange below either
            // swaps (x2, z2) with (x3, z3) or changes nothing, with the same operations either
            // way.
            int mask = -swap;
            for (int i = 0; i < 16; ++i)
            {
                int dx = mask & (x2[i] ^ x3[i]);
                x2[i] ^= dx;
                x3[i] ^= dx;
                int dz = mask & (z2[i] ^ z3[i]);
                z2[i] ^= dz;
                z3[i] ^= dz;
            }
            // Remembers this bit so the next step, or the final check after the loop, can undo the
            // order it leaves.
            swap = kt;

            // A combined differential addition and doubling step: (x3, z3) becomes the sum with x1
            // as the difference, and (x2, z2) is doubled.
            fadd(wide, a, x2, z2);
            fmul(wide, aa, a, a);
            fsub(wide, b, x2, z2);
            fmul(wide, bb, b, b);
            fsub(wide, e, aa, bb);
            fadd(wide, c, x3, z3);
            fsub(wide, d, x3, z3);
            fmul(wide, da, d, a);
            fmul(wide, cb, c, b);

            fadd(wide, x3, da, cb);
            fmul(wide, x3, x3, x3);
            fsub(wide, z3, da, cb);
            fmul(wide, z3, z3, z3);
            fmul(wide, z3, x1, z3);
            fmul(wide, x2, aa, bb);
            // z2 = E · (AA + a24 · E), worked out in place through z2 from a24 · E.
            fmul(wide, z2, a24, e);
            fadd(wide, z2, aa, z2);
            fmul(wide, z2, e, z2);
        }
        // Undoes the swap still pending from the last bit, so (x2, z2) holds [k]u.
        if (swap != 0)
        {
            x2 = x3;
            z2 = z3;
        }

        int[] r = new int[16];
        if (wide)
        {
            // The affine u = x2 / z2, normalized below p before packing. If z2 is 0, the inverse
            // is 0, so the output is all zero bytes.
            invert(r, z2);
            mul(r, x2, r);
            normalize(r);
        }
        else
        {
            pow25519(r, z2, P25519.subtract(BigInteger.TWO));
            mul25519(r, x2, r);
            normalize25519(r);
        }
        pack(out, 0, len, r, bitsPerLimb);
    }

    public static void x25519(byte[] k, byte[] u, byte[] out)
    {
        ladder(false, k, u, out);
    }

    public static void montgomeryLadder(byte[] k, byte[] u, byte[] out)
    {
        x25519(k, u, out);
    }

    public static void x448(byte[] k, byte[] u, byte[] out)
    {
        ladder(true, k, u, out);
    }

    public static void montgomeryLadderAlt(byte[] k, byte[] u, byte[] out)
    {
        x448(k, u, out);
    }

    // ---------------------------------------------------------------- Ed25519 points

    // PointSet holds X, Y, Z, T (x = X / Z, y = Y / Z, T = X * Y / Z) as basePoint, publicPoint,
    // nonceRPoint, sharedPoint
    static int[][] fromPointSet(PointSet p)
    {
        // The arrays are cloned, so point arithmetic on the result leaves the PointSet unchanged.
        return new int[][] {p.basePoint.limbs.clone(), p.publicPoint.limbs.clone(), p.nonceRPoint.limbs.clone(), p.sharedPoint.limbs.clone()};
    }

    static void toPointSet(PointSet p, int[][] q)
    {
        copy(p.basePoint.limbs, q[0]);
        copy(p.publicPoint.limbs, q[1]);
        copy(p.nonceRPoint.limbs, q[2]);
        copy(p.sharedPoint.limbs, q[3]);
    }

    // Unified addition on -x^2 + y^2 = 1 + d x^2 y^2 (complete, so it also doubles)
    static int[][] addPoints25519(int[][] p, int[][] q)
    {
        int[] a = new int[16], b = new int[16], c = new int[16], d = new int[16], t = new int[16];
        // A = (Y1 − X1)(Y2 − X2) and B = (Y1 + X1)(Y2 + X2), using index 0 as X and index 1 as Y.
        sub25519(a, p[1], p[0]);
        sub25519(t, q[1], q[0]);
        mul25519(a, a, t);
        add25519(b, p[1], p[0]);
        add25519(t, q[1], q[0]);
        mul25519(b, b, t);
        mul25519(c, p[3], q[3]);
        // C = 2d · T1 · T2 and D = 2 · Z1 · Z2. Then E = B − A, F = D − C, G = D + C, H = B + A
        // give X = EF, Y = GH, Z = FG, T = EH.
        mul25519(c, c, D2_25519);
        mul25519(d, p[2], q[2]);
        add25519(d, d, d);

        int[] e = new int[16], f = new int[16], g = new int[16], h = new int[16];
        sub25519(e, b, a);
        sub25519(f, d, c);
        add25519(g, d, c);
        add25519(h, b, a);

        // The result goes into new arrays, so p and q may be the same point, as in doubling.
        int[][] r = new int[4][16];
        mul25519(r[0], e, f);
        mul25519(r[1], g, h);
        mul25519(r[2], f, g);
        mul25519(r[3], e, h);
        return r;
    }

    // [k]P for the first bits bits of the little-endian scalar k
    static int[][] multiply25519(int[][] p, byte[] k, int bits)
    {
        // Starts from the neutral point (0, 1, 1, 0). Each step doubles, then adds p when bit i of
        // the little-endian k is set; bit i sits in byte i >> 3 at position i & 7.
        int[][] r = {new int[16], one(), one(), new int[16]};
        for (int i = bits - 1; i >= 0; --i)
        {
            r = addPoints25519(r, r);
            if (((k[i >> 3] >> (i & 7)) & 1) != 0) r = addPoints25519(r, p);
        }
        return r;
    }

    static void encode25519(byte[] out, int[] x, int[] y, int[] z)
    {
        int[] zi = new int[16], ax = new int[16], ay = new int[16];
        // z^(p − 2) is 1 / z, giving affine x and y.
        pow25519(zi, z, P25519.subtract(BigInteger.TWO));
        mul25519(ax, x, zi);
        mul25519(ay, y, zi);
        normalize25519(ax);
        normalize25519(ay);
        pack(out, 0, 32, ay, 16);
        // y < p < 2^255 leaves bit 255 free; it carries the low bit of the canonical x.
        out[31] |= (byte) ((ax[0] & 1) << 7);
    }

    // RFC 8032 5.1.3; false when the bytes are no point
    public static boolean decodePoint(PointSet p, byte[] in)
    {
        int[][] q = decode25519(in);
        if (q == null) return false;
        toPointSet(p, q);
        return true;
    }

    static int[][] decode25519(byte[] in)
    {
        byte[] bytes = new byte[32];
        System.arraycopy(in, 0, bytes, 0, 32);
        int sign = (bytes[31] >> 7) & 1;
        bytes[31] &= 0x7F;

        int[] y = new int[16];
        unpack(y, 16, bytes, 0, 32);
        // Rejects a y of p or more: normalizing would change such limbs, so the normalized copy no
        // longer matches.
        int[] canonical = y.clone();
        normalize25519(canonical);
        if (!java.util.Arrays.equals(canonical, y)) return null;

        // x^2 = u / v with u = y^2 - 1, v = d y^2 + 1
        int[] u = new int[16], v = new int[16], yy = new int[16];
        mul25519(yy, y, y);
        sub25519(u, yy, one());
        mul25519(v, yy, D25519);
        add25519(v, v, one());

        // x = u v^3 (u v^7)^((p - 5) / 8)
        int[] v3 = new int[16], v7 = new int[16], x = new int[16], t = new int[16];
        mul25519(v3, v, v);
        mul25519(v3, v3, v);
        mul25519(v7, v3, v3);
        mul25519(v7, v7, v);
        mul25519(t, u, v7);
        pow25519(t, t, P25519.subtract(BigInteger.valueOf(5)).shiftRight(3));
        mul25519(x, u, v3);
        mul25519(x, x, t);

        int[] vxx = new int[16], minusU = new int[16];
        mul25519(vxx, x, x);
        mul25519(vxx, vxx, v);
        sub25519(minusU, new int[16], u);
        // x is a root of u / v when v·x² = u. When v·x² = −u, the root is x · sqrt(−1). Anything
        // else means u / v has no square root, so the bytes are no point.
        if (!equal25519(vxx, u))
        {
            if (!equal25519(vxx, minusU)) return null;
            mul25519(x, x, SQRT_M1);
        }
        normalize25519(x);
        boolean zero = equal25519(x, new int[16]);
        // x = 0 has no odd twin, so a set sign bit with x = 0 is rejected.
        if (zero && sign == 1) return null;
        // Picks the root whose low bit matches the sign bit. The other root is p − x, which has
        // the opposite parity.
        if ((x[0] & 1) != sign)
        {
            sub25519(x, new int[16], x);
            normalize25519(x);
        }

        // Returned with Z = 1 and T = x · y.
        int[][] r = {x, y, one(), new int[16]};
        mul25519(r[3], x, y);
        return r;
    }

    public static void encodePoint(byte[] out, PointSet p)
    {
        // Takes the X, Y and Z of a PointSet; T is not needed to encode.
        encode25519(out, p.basePoint.limbs, p.publicPoint.limbs, p.nonceRPoint.limbs);
    }

    public static void storeScalar(byte[] out, PointSet p)
    {
        // Writes the same 32-byte point encoding as encodePoint.
        encodePoint(out, p);
    }

    // A CipherState holds y + x, y - x, 2 * d * t and 2 * z, so x = (y + x) - (y - x) over 2 * z
    public static void encodePoint(byte[] out, CipherState p)
    {
        int[] x = new int[16], y = new int[16];
        // Gives 2x and 2y. Dividing by the stored 2z inside encode25519 cancels the factor 2.
        sub25519(x, p.coords.yPlusX, p.coords.yMinusX);
        add25519(y, p.coords.yPlusX, p.coords.yMinusX);
        encode25519(out, x, y, p.z);
    }

    // [s]B with the first 32 bytes of s
    public static void scalarMultBase(PointSet p, byte[] s)
    {
        // Uses all 256 bits of the first 32 bytes of s, with no clamping or reduction here.
        toPointSet(p, multiply25519(decode25519(BASE25519), s, 256));
    }

    public static void decodeScalar(PointSet p, byte[] s)
    {
        scalarMultBase(p, s);
    }

    // out = [s]B - [h]A, kept as y + x, y - x, 2 * d * t, 2 * z
    public static void doubleScalarMult(CipherState out, byte[] h, PointSet a, byte[] s)
    {
        int[][] sb = multiply25519(decode25519(BASE25519), s, 256);
        int[][] ha = multiply25519(fromPointSet(a), h, 256);
        // Negation on this curve flips X and T, so ha becomes −[h]A.
        sub25519(ha[0], new int[16], ha[0]);
        sub25519(ha[3], new int[16], ha[3]);
        int[][] r = addPoints25519(sb, ha);

        // Cached form: Y + X, Y − X, 2d · T, and 2Z.
        add25519(out.coords.yPlusX, r[1], r[0]);
        sub25519(out.coords.yMinusX, r[1], r[0]);
        mul25519(out.coords.t2d, r[3], D2_25519);
        add25519(out.z, r[2], r[2]);
    }

    // ---------------------------------------------------------------- Ed25519 scalars (mod L)

    static BigInteger readLittleEndian(byte[] in, int off, int len)
    {
        byte[] be = new byte[len];
        // Reverses the byte order for BigInteger's big-endian magnitude constructor; the signum 1
        // keeps the value non-negative.
        for (int i = 0; i < len; ++i) be[len - 1 - i] = in[off + i];
        return new BigInteger(1, be);
    }

    static void writeLittleEndian(BigInteger v, byte[] out, int off, int len)
    {
        // The cast keeps the low eight bits of each shifted value, so bytes past the value's
        // length come out zero.
        for (int i = 0; i < len; ++i) out[off + i] = (byte) v.shiftRight(8 * i).intValue();
    }

    // Reduces the 64 byte value in s modulo L into s[0..31], clearing the rest
    public static void reduceScalar(byte[] s)
    {
        // Reads all s.length bytes, not just 64, and zeroes the whole array before writing the
        // 32-byte result.
        BigInteger v = readLittleEndian(s, 0, s.length).mod(ORDER25519);
        java.util.Arrays.fill(s, (byte) 0);
        writeLittleEndian(v, s, 0, 32);
    }

    // out[off..off+31] = (a * b + c) mod L
    public static void mulAddScalar(byte[] out, int off, byte[] a, byte[] b, byte[] c)
    {
        // a, b and c are each read as 32 little-endian bytes; the full product is kept in
        // BigInteger before the single reduction.
        BigInteger v = readLittleEndian(a, 0, 32).multiply(readLittleEndian(b, 0, 32)).add(readLittleEndian(c, 0, 32));
        writeLittleEndian(v.mod(ORDER25519), out, off, 32);
    }

    // ---------------------------------------------------------------- Ed448 points

    // Unified addition on x^2 + y^2 = 1 + d x^2 y^2 (complete, so it also doubles); dt2 is d * t of q
    static void addPoints448(FieldElement r, FieldElement p, int[] qx, int[] qy, int[] qz, int[] dt2)
    {
        int[] a = new int[16], b = new int[16], c = new int[16], d = new int[16];
        int[] e = new int[16], f = new int[16], g = new int[16], h = new int[16], t = new int[16];
        // A = X1X2, B = Y1Y2, C = d · T1 · T2 with d · T2 passed in as dt2, D = Z1Z2, and E = (X1
        // + Y1)(X2 + Y2) − A − B.
        mul(a, p.x, qx);
        mul(b, p.y, qy);
        mul(c, p.t1, p.t2);
        mul(c, c, dt2);
        mul(d, p.z, qz);
        add(e, p.x, p.y);
        add(t, qx, qy);
        mul(e, e, t);
        sub(e, e, a);
        sub(e, e, b);
        sub(f, d, c);
        add(g, d, c);
        sub(h, b, a);

        // Writes to r only after every read of p and q, so r may be the same object as p or q. T =
        // E · H is kept as the factor pair t1 = E, t2 = H.
        mul(r.x, e, f);
        mul(r.y, g, h);
        mul(r.z, f, g);
        copy(r.t1, e);
        copy(r.t2, h);
    }

    static void addElement(FieldElement r, FieldElement p, FieldElement q)
    {
        int[] dt = new int[16];
        // d · T of q, with T rebuilt from its two factors.
        mul(dt, q.t1, q.t2);
        mul(dt, dt, D448);
        addPoints448(r, p, q.x, q.y, q.z, dt);
    }

    static void setIdentity(FieldElement r)
    {
        // The neutral point (0, 1) with z = 1. t1 = 0 makes T = 0.
        copy(r.x, new int[16]);
        copy(r.y, one());
        copy(r.z, one());
        copy(r.t1, new int[16]);
        copy(r.t2, one());
    }

    // r = [k]p with the first bits bits of the scalar words k
    static void multiply448(FieldElement r, FieldElement p, int[] k, int bits)
    {
        FieldElement q = new FieldElement();
        // Copies p first, so r and p may be the same object, as scalarMult requires.
        copyElement(q, p);
        FieldElement acc = new FieldElement();
        setIdentity(acc);
        for (int i = bits - 1; i >= 0; --i)
        {
            addElement(acc, acc, acc);
            // Bit i of the scalar is in word i >> 5 at position i & 31. The unsigned shift keeps
            // bit 31 from spreading.
            if (((k[i >> 5] >>> (i & 31)) & 1) != 0) addElement(acc, acc, q);
        }
        copyElement(r, acc);
    }

    public static void copyElement(FieldElement dst, FieldElement src)
    {
        copy(dst.x, src.x);
        copy(dst.y, src.y);
        copy(dst.z, src.z);
        copy(dst.t1, src.t1);
        copy(dst.t2, src.t2);
    }

    // The base point of RFC 8032 5.2 in affine coordinates (x, y)
    public static void initBase(WorkingState base)
    {
        // WorkingState's encKeys and decKeys hold the affine x and y of the point.
        copy(base.encKeys, BASE448_X);
        copy(base.decKeys, BASE448_Y);
    }

    // From the affine point (x, y)
    public static void loadElement(FieldElement p, WorkingState affine)
    {
        copy(p.x, affine.encKeys);
        copy(p.y, affine.decKeys);
        copy(p.z, one());
        // With z = 1, T = x · y is kept as the factors t1 = x and t2 = y.
        copy(p.t1, affine.encKeys);
        copy(p.t2, affine.decKeys);
    }

    // [s]B for the 14 scalar words s
    public static void scalarMultBase(FieldElement p, int[] s)
    {
        // 448 bits, the 14 words of an Ed448 scalar.
        scalarMultBase(p, s, 448);
    }

    public static void scalarMultBase(FieldElement p, int[] s, int bits)
    {
        WorkingState base = new WorkingState();
        initBase(base);
        FieldElement b = new FieldElement();
        loadElement(b, base);
        multiply448(p, b, s, bits);
    }

    public static void loadElement(FieldElement p, int[] s)
    {
        // Despite its parameters, this computes [s]B, the same as scalarMultBase.
        scalarMultBase(p, s);
    }

    public static void scalarMult(ExtendedPoint p, int[] s)
    {
        // Uses every bit of s, 32 per word; with 14 words that is 448.
        multiply448(p, p, s, 32 * s.length);
    }

    // From a point with z = 1, as decodePoint leaves it
    public static void fromAffine(ExtendedPoint p, FieldElement affine)
    {
        copy(p.x, affine.x);
        copy(p.y, affine.y);
        copy(p.z, one());
        copy(p.t1, affine.x);
        copy(p.t2, affine.y);
    }

    public static void toCached(CachedPoint c, ExtendedPoint p)
    {
        copy(c.x, p.x);
        copy(c.y, p.y);
        copy(c.z, p.z);
        // Stores d · T once, so each addCached skips that multiplication.
        mul(c.td, p.t1, p.t2);
        mul(c.td, c.td, D448);
    }

    public static void addCached(ExtendedPoint p, CachedPoint c)
    {
        addPoints448(p, p, c.x, c.y, c.z, c.td);
    }

    // Scales to z = 1 with canonical coordinates
    public static void normalize(ExtendedPoint p)
    {
        int[] zi = new int[16];
        // After this, x and y are canonical, z = 1, and T's factors are x and y.
        invert(zi, p.z);
        mul(p.x, p.x, zi);
        mul(p.y, p.y, zi);
        normalize(p.x);
        normalize(p.y);
        copy(p.z, one());
        copy(p.t1, p.x);
        copy(p.t2, p.y);
    }

    public static boolean pointsEqual(ExtendedPoint p, ExtendedPoint q)
    {
        int[] l = new int[16], r = new int[16];
        // Projective comparison: x1 / z1 = x2 / z2 exactly when x1 · z2 = x2 · z1, and the same
        // holds for y, with no inversion.
        mul(l, p.x, q.z);
        mul(r, q.x, p.z);
        if (!equal448(l, r)) return false;
        mul(l, p.y, q.z);
        mul(r, q.y, p.z);
        return equal448(l, r);
    }

    // RFC 8032 5.2.3 from the first 57 bytes; false when they are no point
    public static boolean decodePoint(FieldElement p, byte[] in)
    {
        // Byte 56 may hold only the sign bit; the 448 bits of y all fit in bytes 0..55.
        if ((in[56] & 0x7F) != 0) return false;
        int sign = (in[56] >> 7) & 1;

        int[] y = new int[16];
        unpack(y, 28, in, 0, 56);
        int[] canonical = y.clone();
        normalize(canonical);
        // Rejects a y of p or more, as in decode25519.
        if (!java.util.Arrays.equals(canonical, y)) return false;

        // x^2 = u / v with u = y^2 - 1, v = d y^2 - 1; x = u^3 v (u^5 v^3)^((p - 3) / 4)
        int[] u = new int[16], v = new int[16], yy = new int[16];
        mul(yy, y, y);
        sub(u, yy, one());
        mul(v, yy, D448);
        sub(v, v, one());

        int[] u2 = new int[16], u3 = new int[16], v3 = new int[16], t = new int[16], x = new int[16];
        mul(u2, u, u);
        mul(u3, u2, u);
        mul(v3, v, v);
        mul(v3, v3, v);
        mul(t, u3, u2);
        mul(t, t, v3);
        // Since p ≡ 3 (mod 4), raising u⁵v³ to (p − 3) / 4 and multiplying by u³v gives a square
        // root of u / v, when one exists.
        pow(t, t, P448.subtract(BigInteger.valueOf(3)).shiftRight(2));
        mul(x, u3, v);
        mul(x, x, t);

        int[] vxx = new int[16];
        mul(vxx, x, x);
        mul(vxx, vxx, v);
        // A single root candidate; if v · x² ≠ u, u / v is not a square and the bytes are no
        // point.
        if (!equal448(vxx, u)) return false;
        normalize(x);
        // Rejects a set sign bit when x = 0, which has no negative of opposite parity.
        if (isZero(x) != 0 && sign == 1) return false;
        // Uses p − x when the parity differs from the sign bit.
        if ((x[0] & 1) != sign)
        {
            sub(x, new int[16], x);
            normalize(x);
        }

        // Leaves z = 1, which fromAffine relies on.
        copy(p.x, x);
        copy(p.y, y);
        copy(p.z, one());
        copy(p.t1, x);
        copy(p.t2, y);
        return true;
    }

    // 57 bytes: y, then the low bit of x in the top bit of the last byte
    public static void encodePoint(byte[] out, FieldElement p)
    {
        int[] zi = new int[16], x = new int[16], y = new int[16];
        invert(zi, p.z);
        mul(x, p.x, zi);
        mul(y, p.y, zi);
        normalize(x);
        normalize(y);
        // y fills bytes 0..55; byte 56 carries only the sign of x.
        pack(out, 0, 56, y, 28);
        out[56] = (byte) ((x[0] & 1) << 7);
    }

    public static void storeElement(byte[] out, FieldElement p)
    {
        // Writes the same 57-byte encoding as encodePoint.
        encodePoint(out, p);
    }

    // ---------------------------------------------------------------- the twisted curve of FieldTables

    // The 4-isogeny (x, y) -> (2xy / (y^2 - x^2), (y^2 + x^2) / (2 - y^2 - x^2)) onto the twisted curve
    public static void loadAccumulator(Accumulator r, FieldElement p)
    {
        int[] xx = new int[16], yy = new int[16], zz = new int[16], xy = new int[16];
        int[] sum = new int[16], diff = new int[16], rest = new int[16];
        // In projective terms, xy = 2XY, sum = Y² + X², diff = Y² − X², rest = 2Z² − sum. Dividing
        // X = xy · rest and Y = sum · diff by Z = diff · rest gives the affine map.
        mul(xx, p.x, p.x);
        mul(yy, p.y, p.y);
        mul(zz, p.z, p.z);
        mul(xy, p.x, p.y);
        add(xy, xy, xy);
        add(sum, yy, xx);
        sub(diff, yy, xx);
        add(rest, zz, zz);
        sub(rest, rest, sum);

        mul(r.x, xy, rest);
        mul(r.y, sum, diff);
        mul(r.z, diff, rest);
        // T = X · Y / Z = xy · rest · sum · diff / (diff · rest) = xy · sum, so t1 and t2 are
        // these two factors.
        copy(r.t1, xy);
        copy(r.t2, sum);
    }

    public static void copyAccumulator(Accumulator dst, Accumulator src)
    {
        copyElement(dst, src);
    }

    // Doubling on -x^2 + y^2 = 1 + d' x^2 y^2
    public static void doubleAccumulator(Accumulator p)
    {
        int[] a = new int[16], b = new int[16], c = new int[16], e = new int[16];
        int[] f = new int[16], g = new int[16], h = new int[16];
        // A = X², B = Y², C = 2Z², and E = (X + Y)² − A − B = 2XY.
        mul(a, p.x, p.x);
        mul(b, p.y, p.y);
        mul(c, p.z, p.z);
        add(c, c, c);
        add(e, p.x, p.y);
        mul(e, e, e);
        sub(e, e, a);
        sub(e, e, b);
        // For a = −1, G = B − A, F = G − C and H = −A − B. The new point is X = EF, Y = GH, Z =
        // FG, with T kept as the factors E and H.
        sub(g, b, a);
        sub(f, g, c);
        sub(h, new int[16], a);
        sub(h, h, b);

        mul(p.x, e, f);
        mul(p.y, g, h);
        mul(p.z, f, g);
        copy(p.t1, e);
        copy(p.t2, h);
    }

    // y - x, y + x, 2 * d' * t and 2 * z, ready for addCipherState
    public static void toCipherState(CipherState c, Accumulator p)
    {
        // Precomputed once per table point, so each addCipherState saves the multiplications by d'
        // and by 2.
        sub(c.coords.yMinusX, p.y, p.x);
        add(c.coords.yPlusX, p.y, p.x);
        mul(c.coords.t2d, p.t1, p.t2);
        mul(c.coords.t2d, c.coords.t2d, TWO_D_TWISTED);
        add(c.z, p.z, p.z);
    }

    public static void addCipherState(Accumulator p, CipherState c)
    {
        int[] a = new int[16], b = new int[16], cc = new int[16], d = new int[16];
        int[] e = new int[16], f = new int[16], g = new int[16], h = new int[16];
        // A = (Y − X)(y2 − x2), B = (Y + X)(y2 + x2), C = T · 2d' · T2, D = Z · 2Z2, with the
        // second point's values read from c.
        sub(a, p.y, p.x);
        mul(a, a, c.coords.yMinusX);
        add(b, p.y, p.x);
        mul(b, b, c.coords.yPlusX);
        mul(cc, p.t1, p.t2);
        mul(cc, cc, c.coords.t2d);
        mul(d, p.z, c.z);
        // E = B − A, F = D − C, G = D + C and H = B + A give X = EF, Y = GH, Z = FG and T = EH,
        // kept as factors.
        sub(e, b, a);
        sub(f, d, cc);
        add(g, d, cc);
        add(h, b, a);

        mul(p.x, e, f);
        mul(p.y, g, h);
        mul(p.z, f, g);
        copy(p.t1, e);
        copy(p.t2, h);
    }

    public static void copyCell(Cell dst, Cell src)
    {
        copy(dst.yPlusX, src.yPlusX);
        copy(dst.yMinusX, src.yMinusX);
        copy(dst.t2d, src.t2d);
    }

    // ---------------------------------------------------------------- Ed448 scalars (int[] words)

    static BigInteger fromWords(int[] a, int n)
    {
        BigInteger v = BigInteger.ZERO;
        // Words are unsigned and least significant first; the loop builds from word n − 1 down.
        for (int i = n - 1; i >= 0; --i) v = v.shiftLeft(32).or(BigInteger.valueOf(a[i] & 0xFFFFFFFFL));
        return v;
    }

    static void toWords(BigInteger v, int[] a, int n)
    {
        // intValue keeps the low 32 bits of each shift, and words past the value's length become
        // zero.
        for (int i = 0; i < n; ++i) a[i] = v.shiftRight(32 * i).intValue();
    }

    // The modulus an IntState describes: 2^(32 * (high - 1) + low) minus the mid words of table
    static BigInteger modulus(IntState prime)
    {
        // When low = 0, the top word is a full 32 bits. For example, high = 14 and low = 0 give
        // 2^448; high = 14 and low = 30 give 2^446.
        int top = prime.low > 0 ? 32 * (prime.high - 1) + prime.low : 32 * prime.high;
        return BigInteger.ONE.shiftLeft(top).subtract(fromWords(prime.table, prime.mid));
    }

    static IntState order448()
    {
        // Calls FieldTables.initParams before FieldTables.params is read.
        FieldTables.initParams();
        return FieldTables.params;
    }

    // a[0..n) plus carry * 2^(32n), reduced modulo the prime into a[0..n)
    public static void reduceWords(int[] a, int n, int carry, IntState prime)
    {
        // carry is read as unsigned and sits just above the n words. For example, n = 14 and carry
        // = 1 add 2^448.
        BigInteger v = fromWords(a, n).add(BigInteger.valueOf(carry & 0xFFFFFFFFL).shiftLeft(32 * n));
        toWords(v.mod(modulus(prime)), a, n);
    }

    // dst[off..off+aLen) = a - (b & mask), words of b past bLen taken as zero; no reduction
    public static void combineWords(int[] dst, int off, int[] a, int aLen, int[] b, int bLen, int mask)
    {
        long borrow = 0;
        for (int i = 0; i < aLen; ++i)
        {
            // Words are read as unsigned. mask = −1 subtracts b, and mask = 0 copies a.
            long v = (a[i] & 0xFFFFFFFFL) - ((i < bLen ? b[i] & mask : 0) & 0xFFFFFFFFL) + borrow;
            dst[off + i] = (int) v;
            // The shift is arithmetic, so borrow is 0 or −1. A borrow out of the last word is
            // dropped, so a result below zero wraps modulo 2^(32 · aLen).
            borrow = v >> 32;
        }
    }

    // Little-endian bytes into the scalar words; all ones when the value is below the order, else 0
    public static int decodeScalar(int[] out, byte[] in)
    {
        for (int i = 0; i < out.length; ++i)
        {
            // Reads 4 · out.length bytes; with 14 words, that is 56 bytes.
            out[i] = (in[4 * i] & 0xFF) | (in[4 * i + 1] & 0xFF) << 8 | (in[4 * i + 2] & 0xFF) << 16 | (in[4 * i + 3] & 0xFF) << 24;
        }
        // The words are always filled; the return value only reports whether the value is below
        // the order, with −1 meaning yes.
        return fromWords(out, out.length).compareTo(modulus(order448())) < 0 ? -1 : 0;
    }

    public static int decodeLimbs(int[] out, byte[] in)
    {
        // Same decoding and the same range result as decodeScalar.
        return decodeScalar(out, in);
    }

    // The first len bytes of in, reduced modulo the order into out
    public static void reduceWide(int[] out, byte[] in, int len)
    {
        // Rounds up to whole words; at least out.length words are used so the copy at the end has
        // enough. For example, len = 114 gives 29 words over 116 bytes, with the last 2 bytes
        // zero.
        int n = (len + 3) / 4;
        if (n < out.length) n = out.length;
        byte[] padded = new byte[4 * n];
        System.arraycopy(in, 0, padded, 0, len);
        int[] words = new int[n];
        for (int i = 0; i < n; ++i)
        {
            words[i] = (padded[4 * i] & 0xFF) | (padded[4 * i + 1] & 0xFF) << 8 | (padded[4 * i + 2] & 0xFF) << 16 | (padded[4 * i + 3] & 0xFF) << 24;
        }
        // After reduction the value fits out.length words, and the higher words are zero.
        reduceWords(words, n, 0, order448());
        System.arraycopy(words, 0, out, 0, out.length);
    }

    // out = (out + a * (b & mask)) modulo the order
    public static void mulAddScalars(int[] out, int outLen, int[] a, int aLen, int[] b, int bLen, int mask)
    {
        int[] masked = new int[bLen];
        // mask = 0 turns the product term into 0, which leaves out reduced modulo the order.
        for (int i = 0; i < bLen; ++i) masked[i] = b[i] & mask;
        BigInteger v = fromWords(out, outLen).add(fromWords(a, aLen).multiply(fromWords(masked, bLen)));
        toWords(v.mod(modulus(order448())), out, outLen);
    }

    public static void encodeScalar(byte[] out, int[] in, int len)
    {
        // Byte i is taken from word i >> 2 at bit 8 · (i & 3). For example, byte 5 is bits 8..15
        // of word 1.
        for (int i = 0; i < len; ++i) out[i] = (byte) (in[i >> 2] >>> (8 * (i & 3)));
    }
}
