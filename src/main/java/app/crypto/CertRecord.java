package app.crypto;

/**
 * One certificate held by a store (KeyStoreImpl, BundleParser, Pkcs12KeyStore): the parsed
 * certificate, its alias and label, a free note, whether the store generated it, and its MD5,
 * SHA-1 and SHA-256 fingerprints as hex text, computed on first use.
 */
public class CertRecord {
	public ChoiceElement certificate = null;
	public String alias = "";
	public String label = "";
	public String note = "";
	public boolean generated = false;
	/**
	 * Empty until first computed. hash128 holds MD5, hash160 SHA-1 and hash256 SHA-256, named for
	 * their digest lengths in bits.
	 */
	public String hash128 = "";
	public String hash160 = "";
	public String hash256 = "";
}
