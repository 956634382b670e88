package app.crypto;

/**
 * DSA key as unsigned big-endian byte strings: the domain parameters p (modulus), q (order) and
 * g (generator) with the seed they were generated from, the public value y and, for a private key,
 * the private value x.
 */
public class ByteParams {
    /**
     * Unsigned values: read them with new BigInteger(1, bytes) so a set top bit stays positive.
     */
    public byte[] modulus;
    public byte[] order;
    public byte[] generator;
    public byte[] publicValue;
    public byte[] privateValue;
    public byte[] seed;
}
