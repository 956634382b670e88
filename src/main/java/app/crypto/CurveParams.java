package app.crypto;

/**
 * RSA key as unsigned big-endian byte strings (the PKCS#1 RSAPrivateKey fields); a public key has
 * only modulus and publicExponent.
 */
public class CurveParams {
    public byte[] modulus;
    public byte[] publicExponent;
    public byte[] privateExponent;
    /**
     * prime1 and prime2 are p and q; exponent1, exponent2 and crtCoefficient are d mod (p - 1), d
     * mod (q - 1) and q^-1 mod p.
     */
    public byte[] prime1;
    public byte[] prime2;
    public byte[] exponent1;
    public byte[] exponent2;
    public byte[] crtCoefficient;
}
