package app.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
	Base class for holding private and public key
	objects used in the JCE asymmetric key cryptography functions.
**/

public abstract class AsymmetricKeyBase
{
	// Private or public key, or null if not set.
	public PrivateKey privateKey = null;
	public PublicKey publicKey = null;

	/**
	 * A plain field; callers should use getKeySize(), which subclasses may compute differently.
	 */
	public int keySize = 0;

	/**
	Return a key factory instance for this algorithm, using
	the named security service provider if one is given.
	**/

	public static KeyFactory getKeyFactory(
		String algorithm, String ssp_name)
		throws Exception
	{
		KeyFactory key_factory;

		// A null or empty provider name uses the default lookup; an unknown named provider makes
		// getInstance throw.
		if (ssp_name != null && ssp_name.length() > 0)
		{
			key_factory = KeyFactory.getInstance(algorithm,
				ssp_name);
		}

		else
		{
			key_factory = KeyFactory.getInstance(algorithm);
		}

		return key_factory;
	}

	/**
	Return the key size in bits.
	**/

	public abstract int getKeySize();
}
