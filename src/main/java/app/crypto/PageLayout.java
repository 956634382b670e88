/*
 * Holds elliptic-curve domain parameters and a static table of built-in curves that is filled once
 * when the class loads. The constructor turns every input into a minimal unsigned big-endian
 * magnitude, so later numeric comparisons and length calculations do not depend on how the caller
 * encoded a value. loadFromCache looks up a curve's index by comparing values. The static helpers
 * carry byte strings into BigNum form through PointOps, and they write or read SEC 1 point
 * encodings whose coordinate width comes from dataLength.
 */
package app.crypto;

import java.math.BigInteger;
import java.util.Hashtable;

/**
 * Elliptic-curve domain parameters as unsigned big-endian byte strings: field modulus p, curve
 * coefficients a (header) and b (footer), base point G and its order n, cofactor h. The callers
 * read several fields under two names (order/auxData3, generatorX/auxData1, generatorY/auxData2,
 * cofactor/version, curveType/mode, fieldParam/maxBlockSize): both names hold the same value.
 * cache holds the curves the key types use by KeyPair.curveIndex(): 0 P-256, 1 P-384, 2 P-521
 * (FIPS 186-4 D.1.2, SEC 2), 3 Curve25519 and 4 Curve448 (RFC 7748, Montgomery a = A, b = 1).
 */
public class PageLayout {
    /**
     * Every instance starts with this value in curveType and mode, and the constructor leaves both
     * unchanged.
     */
    public static final int PRIME_FIELD = 0x6001;
    /**
     * Keys are autoboxed Integers 0 to 4 with no gaps. loadFromCache stops at the first missing
     * key, so a gap would hide every entry after it.
     */
    public static Hashtable cache = new Hashtable();

    public byte[] modulus;
    public byte[] header;
    public byte[] footer;
    public byte[] order;
    public byte[] auxData3;
    public byte[] generatorX;
    public byte[] auxData1;
    public byte[] generatorY;
    public byte[] auxData2;
    public byte[] seed;
    /**
     * The default of 1 matches the three prime curves; the static block raises it to 8 and 4 for
     * the two Montgomery entries.
     */
    public int cofactor = 1;
    public int version = 1;
    public int curveType = PRIME_FIELD;
    public int mode = PRIME_FIELD;
    /**
     * Number of 32-bit words a field element needs, the same value as maxBlockSize.
     */
    public int fieldParam;
    public int maxBlockSize;
    public int fieldBits;

    static {
        // hex() can return a leading 0x00 sign byte when the top bit of the hex string is set; the
        // constructor's unsigned() removes it again. None of these entries has a seed of null.
        cache.put(0, new PageLayout(hex("ffffffff00000001000000000000000000000000ffffffffffffffffffffffff"),
                hex("ffffffff00000001000000000000000000000000fffffffffffffffffffffffc"),
                hex("5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b"),
                hex("6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296"),
                hex("4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5"),
                hex("ffffffff00000000ffffffffffffffffbce6faada7179e84f3b9cac2fc632551"),
                hex("c49d360886e704936a6678e1139d26b7819f7e90")));
        cache.put(1, new PageLayout(hex("fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffeffffffff0000000000000000ffffffff"),
                hex("fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffeffffffff0000000000000000fffffffc"),
                hex("b3312fa7e23ee7e4988e056be3f82d19181d9c6efe8141120314088f5013875ac656398d8a2ed19d2a85c8edd3ec2aef"),
                hex("aa87ca22be8b05378eb1c71ef320ad746e1d3b628ba79b9859f741e082542a385502f25dbf55296c3a545e3872760ab7"),
                hex("3617de4a96262c6f5d9e98bf9292dc29f8f41dbd289a147ce9da3113b5f0b8c00a60b1ce1d7e819d7a431d7c90ea0e5f"),
                hex("ffffffffffffffffffffffffffffffffffffffffffffffffc7634d81f4372ddf581a0db248b0a77aecec196accc52973"),
                hex("a335926aa319a27a1d00896a6773a4827acdac73")));
        cache.put(2, new PageLayout(hex("01ffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff"),
                hex("01fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffc"),
                hex("0051953eb9618e1c9a1f929a21a0b68540eea2da725b99b315f3b8b489918ef109e156193951ec7e937b1652c0bd3bb1bf073573df883d2c34f1ef451fd46b503f00"),
                hex("00c6858e06b70404e9cd9e3ecb662395b4429c648139053fb521f828af606b4d3dbaa14b5e77efe75928fe1dc127a2ffa8de3348b3c1856a429bf97e7e31c2e5bd66"),
                hex("011839296a789a3bc0045c8a5fb42c7d1bd998f54449579b446817afbd17273e662c97ee72995ef42640c550b9013fad0761353c7086a272c24088be94769fd16650"),
                hex("01fffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffffa51868783bf2f966b7fcc0148f709a5d03bb5c9b8899c47aebb6fb71e91386409"),
                hex("d09e8800291cb85396cc6717393284aaa0da64ba")));
        // 2^255 - 19, built arithmetically rather than from a hex string.
        BigInteger p25519 = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
        // The values come from toByteArray and may carry a sign byte, so unsigned() normalises
        // them. The seed is null, so both Montgomery entries keep seed null.
        PageLayout curve25519 = new PageLayout(p25519.toByteArray(), BigInteger.valueOf(486662).toByteArray(), BigInteger.ONE.toByteArray(),
                BigInteger.valueOf(9).toByteArray(),
                new BigInteger("14781619447589544791020593568409986887264606134616475288964881837755586237401").toByteArray(),
                BigInteger.ONE.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493")).toByteArray(), null);
        // cofactor and version are set together because callers read either name.
        curve25519.cofactor = curve25519.version = 8;
        cache.put(3, curve25519);
        // 2^448 - 2^224 - 1.
        BigInteger p448 = BigInteger.ONE.shiftLeft(448).subtract(BigInteger.ONE.shiftLeft(224)).subtract(BigInteger.ONE);
        PageLayout curve448 = new PageLayout(p448.toByteArray(), BigInteger.valueOf(156326).toByteArray(), BigInteger.ONE.toByteArray(),
                BigInteger.valueOf(5).toByteArray(),
                new BigInteger("355293926785568175264127502063783334808976399387714271831880898435169088786967410002932673765864550910142774147268105838985595290606362").toByteArray(),
                BigInteger.ONE.shiftLeft(446).subtract(new BigInteger("13818066809895115352007386748515426880336692474882178609894547503885")).toByteArray(), null);
        curve448.cofactor = curve448.version = 4;
        cache.put(4, curve448);
    }

    /** A prime-field curve y^2 = x^3 + ax + b mod p with base point (gx, gy) of order n. */
    public PageLayout(byte[] p, byte[] a, byte[] b, byte[] gx, byte[] gy, byte[] n, byte[] seed) {
        // unsigned() passes null through, so a null argument leaves that field null, and isReady
        // then reports false.
        this.modulus = unsigned(p);
        this.header = unsigned(a);
        this.footer = unsigned(b);
        // The chained assignment makes both names refer to one array object, so writing into the
        // bytes of one name changes the other.
        this.generatorX = this.auxData1 = unsigned(gx);
        this.generatorY = this.auxData2 = unsigned(gy);
        this.order = this.auxData3 = unsigned(n);
        this.seed = seed;
        this.fieldBits = bitLength(this.modulus);
        // ceil(fieldBits / 32). For example, a 256-bit modulus gives (256 + 31) >>> 5 = 8 words,
        // and a 521-bit modulus gives 552 >>> 5 = 17 words.
        this.fieldParam = this.maxBlockSize = (this.fieldBits + 31) >>> 5;
    }

    public static byte[] hex(String text) {
        // toByteArray is two's complement, so a hex string whose first digit is 8 to f gains a
        // leading zero byte: 64 hex digits starting with "ff" give 33 bytes. Malformed hex throws
        // NumberFormatException.
        return new BigInteger(text, 16).toByteArray();
    }

    public static byte[] unsigned(byte[] value) {
        if (value == null) {
            return null;
        }
        // Reads the bytes as an unsigned magnitude and re-encodes it. For example, {00, 00, 80}
        // becomes magnitude 0x80 and then {00, 80}.
        byte[] bytes = new BigInteger(1, value).toByteArray();
        // Drops the sign byte, so {00, 80} ends as {80}. An empty or all-zero input encodes as
        // {00} and therefore ends as an empty array.
        return bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    /** The cache index of the curve with these parameters, or -1. */
    public int loadFromCache() {
        // Walks consecutive keys from 0. Only p, a, b, n and G are compared, so cofactor, seed and
        // the other ints play no part in the match.
        for (int index = 0; cache.containsKey(index); index++) {
            PageLayout other = (PageLayout) cache.get(index);
            if (same(modulus, other.modulus) && same(header, other.header) && same(footer, other.footer) && same(order, other.order)
                    && same(generatorX, other.generatorX) && same(generatorY, other.generatorY)) {
                return index;
            }
        }
        return -1;
    }

    public static boolean same(byte[] a, byte[] b) {
        // The comparison is numeric, so leading zero bytes do not matter. A null on either side
        // counts as unequal, so a curve with any null compared field never matches.
        return a != null && b != null && new BigInteger(1, a).equals(new BigInteger(1, b));
    }

    public boolean isReady() {
        // seed is not required. header and footer may be empty, which is how unsigned() stores a
        // coefficient of zero.
        return modulus != null && modulus.length > 0 && header != null && footer != null && order != null && order.length > 0
                && generatorX != null && generatorX.length > 0 && generatorY != null && generatorY.length > 0;
    }

    /** Length in bytes of one coordinate. */
    public int dataLength() {
        // Uses the bit length of the modulus rather than its array length. For example, a 521-bit
        // modulus gives (521 + 7) >>> 3 = 66 bytes.
        return (bitLength(modulus) + 7) >>> 3;
    }

    public static int bitLength(byte[] value) {
        // An empty array is the value zero and gives 0.
        return new BigInteger(1, value).bitLength();
    }

    public static int bitLengthOf(byte[] value) {
        return bitLength(value);
    }

    /** Loads the big-endian bytes into out, reduced modulo mod. */
    public static void fromBytesMod(byte[] value, BigNum mod, BigNum out) {
        // Because of the reduction, an input that is wider than the field or not below mod is
        // wrapped into [0, mod).
        PointOps.fromBig(new BigInteger(1, value).mod(PointOps.toBig(mod)), out);
    }

    public static void copyPadded(byte[] value, BigNum mod, BigNum out) {
        // No padding happens here; the call is the same as fromBytesMod.
        fromBytesMod(value, mod, out);
    }

    /**
     * SEC 1 point encoding: 04 || X || Y, or 02/03 || X when compressed; padded fits each
     * coordinate to the field length.
     */
    public static byte[] encodePadded(byte[] x, byte[] y, PageLayout curve, boolean padded, boolean compressed) {
        // Without padding, each coordinate keeps its own minimal length, so the encoding can be
        // shorter than 1 + 2 * dataLength, and tryDecodePadded would reject it.
        if (padded) {
            x = KeyPair.fitToLength(x, curve.dataLength());
            y = KeyPair.fitToLength(y, curve.dataLength());
        }
        // For a 256-bit field with padding, uncompressed gives 1 + 32 + 32 = 65 bytes and
        // compressed gives 33. y must be non-null and non-empty even when compressed, because its
        // last byte picks the prefix.
        byte[] out = new byte[1 + x.length + (compressed ? 0 : y.length)];
        // The low bit of y's last big-endian byte is y's parity, so a y ending in 0x..3 gives
        // prefix 0x03 and an even y gives 0x02.
        out[0] = (byte) (compressed ? 2 + (y[y.length - 1] & 1) : 4);
        System.arraycopy(x, 0, out, 1, x.length);
        if (!compressed) {
            System.arraycopy(y, 0, out, 1 + x.length, y.length);
        }
        return out;
    }

    /** Reads an uncompressed point 04 || X || Y into x[0] and y[0]. */
    public static void tryDecodePadded(byte[] data, int offset, int length, PageLayout curve, byte[][] x, byte[][] y) throws CryptoException {
        int size = curve.dataLength();
        // The length test runs first, so data[offset] is read only when the length fits. A 384-bit
        // field needs exactly 97 bytes. Compressed prefixes 02 and 03 are rejected.
        if (length != 1 + 2 * size || data[offset] != 4) {
            throw new CryptoException("not an uncompressed point of this curve");
        }
        // x and y are one-slot out-parameters that receive fresh arrays. The coordinates are not
        // checked against the curve.
        x[0] = new byte[size];
        y[0] = new byte[size];
        System.arraycopy(data, offset + 1, x[0], 0, size);
        System.arraycopy(data, offset + 1 + size, y[0], 0, size);
    }
}
