package app.crypto;

import java.util.Vector;

/**
 * Details of one certificate (or of a key without one) as a store reports them: the encoded
 * certificate, names, serial number, algorithms, validity, fingerprints, key usage and the
 * extensions as NamedBlob entries.
 */
public class CertificateDetails {
	/**
	 * Starts as an empty array rather than null.
	 */
	public byte[] encoded = new byte[0];
	public Vector entries = new Vector();
	public Vector keyUsage = new Vector();
	public String alias = "";
	public String subject = "";
	public String subjectName = "";
	public String issuer = "";
	public String issuerName = "";
	public String serial = "";
	public String algorithm = "";
	public String signatureAlgorithm = "";
	public String notBefore = "";
	public String notAfter = "";
	public String fingerprint = "";
	public String extraFingerprint = "";
	public String altFingerprint = "";
	public String digest = "";
	public String secondDigest = "";
	public String note = "";
	public String description = "";
	public String text = "";
	public boolean valid = false;
	public boolean generated = false;

	/**
	 * A null argument becomes an empty array, so encoded is never null after this call.
	 */
	public void setEncoded(byte[] data) {
		encoded = data == null ? new byte[0] : ByteUtils.copyBytes(data);
	}
}
