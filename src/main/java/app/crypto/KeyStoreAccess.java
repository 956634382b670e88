/*
 * Declares what a key store gives its callers: loading entries from a ProtocolSession, listing
 * entries by type, finding aliases, and getting or setting keys and certificates by alias, some of
 * which need a password passed as bytes.
 */
package app.crypto;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Interface for accessing a key store.
**/

public interface KeyStoreAccess
{
	/**
	 * Declared to throw any Exception, so callers must handle load failures themselves.
	 */
	public void loadEntries(ProtocolSession parent_options) throws Exception;
	public CertificateDetails getSecretKey(String alias, byte[] passcode);
	public Certificate[] getCertificateChain(String alias);
	public KeyRecord[] listEntries(String type);
	public X509Certificate getCertificate();
	public int size2();
	public boolean containsAlias(String alias);
	public String findAlias(String alias);
	public PrivateKey getPrivateKey(String alias);
	public String decryptString(String alias, byte[] passwd);
	public PublicKey getPublicKey(String alias, byte[] passwd);
	public void setKeyEntry(int index, byte[] enc_password, String alias);
	public void setCertificate(X509Certificate new_cert);
}
