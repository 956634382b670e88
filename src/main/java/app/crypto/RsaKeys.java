package app.crypto;

import java.math.BigInteger;

/**
	Holds the basic components of a RSA key pair.
**/

public class RsaKeys extends AsymmetricKeyBase
{
	// Key elements constructed from the key bytes.
	public BigInteger modulus = null;
	public BigInteger publicExponent = null;
	public BigInteger privateExponent = null;
	public BigInteger primeP = null;
	public BigInteger primeQ = null;
	public BigInteger primeExpP = null;
	public BigInteger primeExpQ = null;
	public BigInteger crtCoefficient = null;

	/**
		Constructor.
	**/

	public RsaKeys()
	{
		// getKeySize ignores this field.
		keySize = 1;
	}

	/**
		Return the key size in bits, taken from the modulus.
	**/

	@Override public int getKeySize()
	{
		// Returns 0 until modulus is set; a 2048-bit modulus gives 2048.
		return (modulus != null ? modulus.bitLength() : 0);
	}
}
