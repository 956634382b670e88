/*
 * Serves certificate and private-key lookups from a JCA KeyStore for store types 2 to 5, and hands
 * every overridden call to KeyStoreImpl when entryType is 6 or higher. setKeyEntry must run first:
 * it resets state, opens the key data as a file path (types 2 and 4) or as in-memory bytes (types
 * 3 and 5), loads the KeyStore, and records the type, data and password that later lookups reuse.
 * findCertificate scans the store's aliases by issuer and serial, by subject substring or by
 * fingerprint. getSecretKey and decryptString are built on it, and toDetails turns the found
 * certificate into a CertificateDetails record while caching it in pCert. When no KeyStore is
 * loaded, lookups fall back to the single certificate in pCert, which getCertificate parses lazily
 * from certData.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import strings.StringDecoder;

/**
 * X.509 certificate store.
 */
public class KeyStoreCertStore extends KeyStoreImpl implements KeyStoreAccess
{
    // Private data

    public KeyStore pKeyStore = null;
    /**
     * Cached certificate; set by setCertificate, toDetails and the lazy parse in getCertificate,
     * and cleared by reset.
     */
    public X509Certificate pCert = null;
    /**
     * Store password from the last successful setKeyEntry; getPrivateKey reuses it to unlock key
     * entries, and it may be null.
     */
    public String pPassword = "";
    /**
     * Key data from the last successful setKeyEntry, after any transform for types 3 and 5; it is
     * copied into every KeyRecord built by listEntries and loadEntries.
     */
    public byte[] lastKeyData = ByteConstants.emptyBytes;
    // security provider of the JCA key store; the default lookup when empty
    public String storeProvider = "";

    /**
     * Constructor.
     */
    public KeyStoreCertStore()
    {
        new Vector();
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void onStateChanged(boolean isAvailable)
    {
		// Becoming available drops the loaded store and the cached certificate, so setKeyEntry has
		// to be called again before store lookups work.
		if (isAvailable) {
			reset();
		}
    }

    /**
     * Gets the stored certificate.
     *
     * @return X.509 certificate
     */
    @Override
    public X509Certificate getCertificate() {
        // Parses only while nothing is cached and certData is non-empty; once pCert is set, later
        // changes to certData are ignored until reset or setCertificate replaces it.
        if (pCert == null && certData != null && certData.length > 0) {
            pCert = CryptoUtils.parseCertificate(certData);
        }
        return pCert;
    }

    @Override
    public void setCertificate(X509Certificate cert)
    {
        // Replaces only the cached certificate; pKeyStore is left as is, and findCertificate uses
        // this value only when no store is loaded.
        pCert = cert;
    }

    /**
     * Gets the number of key certificates in the store.
     *
     * @return size or -1 if unknown
     */
    @Override
    public int size2()
    {
        // For types below 6 the store is not counted: -1 means a cached certificate exists but the
        // count is unknown, and 0 means none is cached.
        if (entryType >= 6) {
            return super.size2();
        }
        else {
            return pCert != null ? -1 : 0;
        }
    }

    /**
     * Gets the list of certificate entries.
     *
     * @param startAt is the alias whose certificate chain is listed
     * @return array of records
     */
    @Override
    public KeyRecord[] listEntries(String startAt)
    {
        if (entryType >= 6) {
            return super.listEntries(startAt);
        }
		else {
			// Builds one KeyRecord per X.509 certificate in the chain of alias startAt; the
			// records share type, data and passphrase and differ only in subject. An unknown alias
			// or a missing store gives a null chain and so an empty array.
			Vector list = new Vector();
			Certificate[] certs = getCertificateChain(startAt);
			for (int i = 0; certs != null && i < certs.length; i++) {
				if (certs[i] instanceof X509Certificate) {
					String subject = ((X509Certificate) certs[i]).getSubjectDN().getName();
                    KeyRecord testRecord = new KeyRecord(entryType, lastKeyData, passphrase, subject, RecordDefaults.EMPTY);
                    list.add(testRecord);
				}
			}
			return (KeyRecord[]) list.toArray(new KeyRecord[0]);
		}
    }

    /**
     * Sets the key/certificate store.
     *
     * @param type is the storage type
     * @param keyData is the key/certificate data
     * @param password is the key storage password (may be null)
     * @throws CodedException
     */
    @Override
    public void setKeyEntry(int type, byte[] keyData, String password)
    {
        // Types 6 and above are loaded by the parent, and this class's fields are left untouched.
        if (type >= 6) {
            super.setKeyEntry(type, keyData, password);
        }
        else {
            // Reset runs before validation, so a rejected or failed call leaves no earlier cached
            // certificate behind.
            reset();
            // Types 0 and 1 are not key-store types here and are rejected with code 702.
            if (type < 2) {
                throw new CodedException(702,
                    StringDecoder.decode("", 120) + type + StringDecoder.decode("", 104));
            }
            InputStream key = null;
            switch (type) {
            case 2:
            case 4:
                try {
                    // keyData holds a file path as bytes; any failure to decode or open it becomes
                    // code 271.
                    key = new FileInputStream(ByteUtils.decodeTrimmed(keyData));
                }
                catch (Exception e) {
                    throw new CodedException(271,
                        StringDecoder.decode("", 1071)+CodedException.describe(e));
                }
                break;
            case 3:
            case 5:
                // Bytes that need it are transformed with mode 1 before loading, and the
                // transformed bytes are what lastKeyData later keeps.
                if (ByteUtils.needsDecoding(keyData)) {
                    keyData = ByteUtils.transformRange(1, keyData, 0,
                        keyData.length);
                }
                key = new ByteArrayInputStream(keyData);
                break;
            }

            try {
                // The store format is picked from the type and from storeProvider, with an empty
                // provider meaning the default lookup.
                pKeyStore = CryptoUtils.getKeyStore(type, storeProvider);
                char[] pw = null;
                // An empty password is treated like null. Types 2 and 3 require one, while 4 and 5
                // may load without it. The exception thrown for a missing password is caught below
                // and rewrapped as code 271.
                if (password != null && password.length() > 0) {
                    pw = password.toCharArray();
                }
                else {
                    if (type == 2 ||
                        type == 3)
                    {
                        throw new CodedException(271,
                            StringDecoder.decode("", 6));
                    }
                }
                // load reads the whole stream; the finally block closes it whether loading
                // succeeds or throws.
                pKeyStore.load(key, pw);
            }
            catch (Exception e) {
                throw new CodedException(271,
                    StringDecoder.decode("", -5)+CodedException.describe(e));
            }
            finally {
                // Close errors are ignored so they cannot replace the result or exception of load.
                try {
                    if (key != null) {
                        key.close();
                    }
                }
                catch (IOException ignore) {
                }
            }
            // Reached only after load succeeds, so type, data and passwords describe the store
            // just loaded.
            entryType = type;
            lastKeyData = keyData;
            passphrase = password;
            pPassword = password;
            storeProvider = storeProvider;
        }
    }

	@Override
	public CertificateDetails getSecretKey(String name, byte[] fingerprint)
	{
		// Name and a copy of the fingerprint are recorded before dispatch, so both branches, the
		// parent's included, see them.
		this.subjectName = name;
		this.certData = ByteUtils.copyBytes(fingerprint);
		if (entryType >= 6) {
			return super.getSecretKey(name, fingerprint);
		}
		else {
			// Empty issuer and serial limit the search to subject or fingerprint; toDetails then
			// caches the result in pCert.
			X509Certificate cert = findCertificate("", "", name, fingerprint);
			return toDetails(cert);
		}
	}

    /**
     * Finds the certificate for given issuer and serial number, DN or fingerprint.
     *
     * @param name is the DN string
     * @param fingerprint is the certificate thumbprint or encoding
     * @return matching X.509 certificate or null if not found
     */
    public X509Certificate findCertificate(String issuerName,
        String serialNumber, String name, byte[] fingerprint)
    {
        // Without a store only pCert can match, and only by exact subject name with issuer, serial
        // and fingerprint all empty.
        if (pKeyStore == null) {
            if (pCert == null || !pCert.getSubjectDN().getName().equals(name) ||
                issuerName.length() != 0 ||
                serialNumber.length() != 0 || fingerprint.length != 0)
            {
                return null;
            }
            return pCert;
        }

        // Returns null when no criterion is usable; issuer and serial count only as a pair, each
        // non-empty.
        if ((issuerName == null || issuerName.length() == 0 || serialNumber == null ||
            serialNumber.length() == 0) && (name == null || name.length() == 0) &&
            (fingerprint == null || fingerprint.length == 0))
        {
            return null;
        }

        if (name != null) {
            // The requested name is normalized and lowercased once, and each subject gets the same
            // treatment, so matching ignores case.
            name = CryptoUtils.normalizeDn(name).toLowerCase();
        }
        try {
            String alias;
            for (Enumeration e = pKeyStore.aliases(); e.hasMoreElements(); )
            {
                alias = (String) e.nextElement();
                // Aliases that are neither key nor certificate entries are skipped.
                if (!pKeyStore.isKeyEntry(alias) && !pKeyStore.isCertificateEntry(alias))
                {
                    continue;
                }
                Certificate cert = pKeyStore.getCertificate(alias);
                if (cert == null) {
                    continue;
                }
                else if (!(cert instanceof X509Certificate)) {
                    continue;
                }
                X509Certificate x509 = (X509Certificate) cert;
                // When issuer and serial are both given, they replace the name test for every
                // entry. The serial is compared as lowercase hex, so serial 255 must be passed as
                // "ff", and the issuer must equal getIssuerDN().toString() exactly.
                if (issuerName != null & issuerName.length() > 0 &&
                    serialNumber != null && serialNumber.length() > 0) {
                    if (issuerName.equals(x509.getIssuerDN().toString()) &&
                        serialNumber.equals(x509.getSerialNumber().toString(16))) {
                        return x509;
                    }
                } else if (name != null && name.length() > 0) {
                	if (name.equals("")) {
                        return x509;
                	}
                    Principal subject = x509.getSubjectDN();
                    String subjectName = CryptoUtils.normalizeDn(subject.toString()).toLowerCase();
                    // Substring match: a name of "cn=test" matches a subject of "cn=test
                    // server,o=example".
                    if (subjectName.indexOf(name) >= 0) {
                        return x509;
                    }
                }
                // The fingerprint is checked for each entry regardless of the other criteria,
                // first as a digest and then as the full DER encoding. The first alias in
                // enumeration order that matches wins.
                if (ByteUtils.sameDigest(x509.getEncoded(), fingerprint)) {
                    return x509;
                }
                else if (ByteStringBuilder.contentEquals(x509.getEncoded(), fingerprint)) {
                    return x509;
                }
            }
        }
        catch (Exception e) {
            // Store or encoding errors during the scan are wrapped as code 272.
            throw new CodedException(272,
                StringDecoder.decode("", 3)+CodedException.describe(e));
        }
        // An exhausted scan throws code 272; null comes only from the early checks above.
        throw new CodedException(272,
            StringDecoder.decode("", 85));
    }

	/**
	 * Encodes the public key of the matching certificate as text.
	 * 
	 * @param subject is the DN reference of the target key
	 */
	@Override
	public String decryptString(String subject, byte[] fingerprint)
	{
		if (entryType >= 6) {
			return super.decryptString(subject, fingerprint);
		}
		else {
			// The matching certificate's encoded public key is passed to signWith and the result
			// is decoded as UTF-8 text.
			X509Certificate cert = findCertificate("", "", subject, fingerprint);
			PublicKey key = cert != null ? cert.getPublicKey() : null;

			// Empty input is used when no certificate or key is found, so a string is still
			// produced.
			byte[] test = ByteConstants.emptyBytes;
			if (key != null) {
				test = key.getEncoded();
			}
			return ByteUtils.decodeUtf8(ByteUtils.signWith(test, StringDecoder.decode("", -62)));
		}
	}

    /**
     * Gets certificate's alias.
     *
     * @param subject is the certificate's alias
     * @return alias name
     */
    @Override
    public String findAlias(String subject)
    {
        if (entryType >= 6) {
            return super.findAlias(subject);
        }
        else {
            String alias = null;
            try {
                if (pKeyStore != null) {
                    // The certificate stored under the given alias is mapped back to its alias;
                    // null results when no store is loaded or any lookup fails.
                    alias = pKeyStore.getCertificateAlias(pKeyStore.getCertificate(subject));
                }
            }
            catch (Exception ignore) {
            }
            return alias;
        }
    }

    /**
     * Checks if this keystore has a key entry for the given alias.
     *
     * @param alias is the store alias
     * @return true if found
     */
    @Override
    public boolean containsAlias(String alias)
    {
        if (entryType >= 6) {
            return super.containsAlias(alias);
        }
        else {
            try {
                // Only key entries count, so certificate-only aliases give false; any exception,
                // including no store being loaded, also gives false.
                return pKeyStore.isKeyEntry(alias);
            }
            catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Gets the private key by alias.
     *
     * @param alias is the store alias
     * @return private key (null unless a valid alias and password match)
     */
    @Override
    public PrivateKey getPrivateKey(String alias)
    {
        if (entryType >= 6) {
            return super.getPrivateKey(alias);
        }
        else {
            PrivateKey key;
            // A null or empty alias returns null without touching the store.
            if (alias == null || alias.length() <= 0) {
                key = null;
            }
            else {
                try {
                    if (!pKeyStore.isKeyEntry(alias)) {
                        key = null;
                    }
                    else {
                        // With no stored password an empty char array is passed, not null.
                        char[] password = ByteConstants.emptyChars;
                        if (pPassword != null && pPassword.length() > 0) {
                            password = pPassword.toCharArray();
                        }
                        key = (PrivateKey) pKeyStore.getKey(alias, password);
                    }
                }
                catch (UnrecoverableKeyException e) {
                    // For types 4 and 5 a key that cannot be recovered with the stored password is
                    // reported as code 289; for types 2 and 3 it yields null.
                    if (entryType == 4 || entryType == 5) {
                        throw new CodedException(289,
                            StringDecoder.decodeKeyed(21, ""));
                    }
                    key = null;
                }
                catch (Exception ignore) {
                    key = null;
                }
            }
            return key;
        }
    }

    /**
     * Passes the store's certificate entries to the given session.
     *
     * @param session is the target session
     */
    @Override
    public void loadEntries(ProtocolSession session) throws Exception
    {
        if (entryType >= 6) {
            super.loadEntries(session);
        }
        else {
            Enumeration aliases;
            // With no store, the enumeration yields pCert itself rather than alias names; cert
            // stays null below in that case, so no entry reaches the session.
            if (pKeyStore != null) {
                aliases = pKeyStore.aliases();
            }
            else {
                Vector cert = new Vector();
                if (pCert != null) {
                    cert.addElement(pCert);
                }
                aliases = cert.elements();
            }
            while (aliases.hasMoreElements()) {
                Object alias = aliases.nextElement();
                Certificate cert;
                if (pKeyStore != null) {
                    cert = pKeyStore.getCertificate((String) alias);
                }
                else {
                    cert = null;
                }
                // Missing and non-X.509 entries are skipped. Each logged record passes its data,
                // subject, display name, header serial (empty without a header) and whether it
                // holds a key.
                if (cert instanceof X509Certificate) {
                    String subject = ((X509Certificate) cert).getSubjectDN().getName();
                    KeyRecord testRecord = new KeyRecord(entryType, lastKeyData, passphrase, subject, RecordDefaults.EMPTY);
                    session.logEntry(testRecord.getData(), testRecord.getSubject(),
                        testRecord.getDisplayName(),
                        testRecord.header == null ? "" : testRecord.header.serial,
                        testRecord.hasKey());
                }
            }
        }
    }

    /**
     * Gets the entire X.509 chain for given alias.
     *
     * @param subject is the store alias
     * @return certificate chain
     */
    @Override
    public Certificate[] getCertificateChain(String subject)
    {
        if (entryType >= 6) {
            return super.getCertificateChain(subject);
        }
        else {
            try {
                // Returns null for an unknown alias or when no store is loaded, since the
                // exception is caught.
                return pKeyStore.getCertificateChain(subject);
            }
            catch (Exception e) {
                return null;
            }
        }
    }

    /**
    * Resets the key store.
    */
    public void reset()
    {
        // entryType, lastKeyData and the passwords are kept, so the choice between this class and
        // the parent is unchanged by a reset.
        pKeyStore = null;
        pCert = null;
    }

    /**
     * Gets the public key.
     *
     * @param subject is the certificate's SubjectDN (ignored)
     * @param fingerprint is the thumb print (ignored)
     */
    @Override
    public PublicKey getPublicKey(String subject, byte[] fingerprint)
    {
        if (entryType >= 6) {
            return super.getPublicKey(subject, fingerprint);
        }
        else {
            // Both arguments are ignored; the cached certificate's key is returned without a store
            // lookup.
            return pCert != null ? pCert.getPublicKey() : null;
        }
    }

    // Convert X.509 certificate to details

    public final CertificateDetails toDetails(X509Certificate cert)
    {
        // The argument is cached even when null, which clears any earlier certificate.
        pCert = cert;
        CertificateDetails info = new CertificateDetails();
        if (cert != null) {
            byte[] certData;
            try {
                certData = cert.getEncoded();
            }
            catch (Exception ignore) {
                // A certificate that cannot be encoded yields empty bytes, so the fingerprints
                // below are computed over empty input.
                certData = ByteConstants.emptyBytes;
            }
            info.setEncoded(certData);
            CryptoUtils.encryptToText(StringDecoder.decodeKeyed(135, ""), certData);
            // Both fingerprints are text produced by encryptToText over the DER encoding, each
            // with a different decoded parameter.
            info.fingerprint = CryptoUtils.encryptToText(StringDecoder.decodeKeyed(-14, ""), certData);
            info.altFingerprint = CryptoUtils.encryptToText(StringDecoder.decodeKeyed(3, ""), certData);
            // Validity dates are formatted with decoded patterns.
            info.notBefore = DateParser.format2(cert.getNotBefore(),
                StringDecoder.decodeKeyed(70, ""));
            info.notAfter = DateParser.format2(cert.getNotAfter(),
                StringDecoder.decodeKeyed(86, ""));

            Vector extensions = new Vector();

            Set set;
            set = cert.getCriticalExtensionOIDs();
            Iterator ext;
            String id;
            // Critical extensions are added before non-critical ones, each NamedBlob flagged
            // accordingly. Values are the raw DER from getExtensionValue, and a null OID set is
            // skipped.
            if (set != null) {
                for (ext = set.iterator(); ext.hasNext(); ) {
                    id = (String) ext.next();
                    byte[] data = cert.getExtensionValue(id);
                    extensions.add(new NamedBlob(id, data, true));
                }
            }

            set = cert.getNonCriticalExtensionOIDs();
            if (set != null) {
                for (ext = set.iterator(); ext.hasNext(); ) {
                    id = (String) ext.next();
                    byte[] data = cert.getExtensionValue(id);
                    extensions.add(new NamedBlob(id, data, false));
                }
            }

            info.entries = extensions;

            // The issuer is kept both as the DN's toString and as the X500 principal name in a
            // decoded format.
            info.issuer = cert.getIssuerDN().toString();
            info.issuerName = cert.getIssuerX500Principal().getName(StringDecoder.decodeKeyed(2499, ""));

            // Get store alias
            try {
                // The alias comes from the store, but when the provider's name equals a decoded
                // value, the first alias in the store is used instead. Any exception leaves the
                // alias unset.
                if (pKeyStore != null) {
                    info.alias = pKeyStore.getCertificateAlias(cert);
                    if (pKeyStore.getProvider() != null) {
                        if (StringDecoder.decodeKeyed(136, "").equals(pKeyStore.getProvider().getName())) {
                            Enumeration e = pKeyStore.aliases();
                            if (e.hasMoreElements()) {
                                info.alias = (String) e.nextElement();
                            }
                        }
                    }
                }
            }
            catch (Exception ignore) {
            }

            PublicKey pk = cert.getPublicKey();
            if (pk != null) {
                pk.getEncoded();
            }
            // The algorithm is empty when the certificate has no public key.
            info.algorithm = pk == null ? "" : pk.getAlgorithm();
            pk = cert.getPublicKey();
            if (pk instanceof RSAPublicKey) {
                RSAPublicKey rsakey = (RSAPublicKey) pk;
                rsakey.getModulus().bitLength();
            }
            else if (pk instanceof DSAPublicKey) {
                DSAPublicKey dsakey = (DSAPublicKey) pk;
                dsakey.getY().bitLength();
            }
            // A negative serial has its two's-complement bytes read as unsigned. For example,
            // serial -1 is the single byte 0xFF and becomes "ff" rather than "-1".
            if (cert.getSerialNumber().signum() < 0) {
                info.serial = new BigInteger(1, cert.getSerialNumber().toByteArray()).toString(16);
            }
            else {
                info.serial = cert.getSerialNumber().toString(16);
            }
            // The subject is stored in the same two forms as the issuer.
            info.signatureAlgorithm = cert.getSigAlgName();
            info.subject = cert.getSubjectDN().toString();
            info.subjectName = cert.getSubjectX500Principal().getName(StringDecoder.decodeKeyed(115, ""));
            Integer.toString(cert.getVersion());
        }
        return info;
    }
}
