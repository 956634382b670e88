package app.crypto;

import javax.net.ssl.SSLSocketFactory;

/**
 * Caches an SSL socket factory together with the settings it was built for.
 */
public class SocketConfig
{
	public SSLSocketFactory factory = null;
	public KeyRecord peer = null;
	public boolean verified = false;

	/** Returns the cached socket factory. */
	public SSLSocketFactory getFactory()
	{
		return factory;
	}

	/** Reports whether a factory is cached for exactly this flag and identity. */
	public boolean matches(boolean verify, KeyRecord identity)
	{
		return factory != null && verified == verify && peer == identity;
	}

	/** Caches the factory together with the settings it was built for. */
	public void configure(SSLSocketFactory factory, boolean verify, KeyRecord identity) throws CloneNotSupportedException
	{
		this.factory = factory;
		this.verified = verify;
		this.peer = identity;
	}
}
