/*
 * Checks a certificate chain for a key record and returns a status code, where 0 means accepted
 * and 32 means no issuer could be found. verify passes this object to a ProtocolSession as its
 * handler and runs it; matchCertificate records the end entity's names and status and sets
 * verified when a supplied certificate matches or signs it. If nothing matched and status is still
 * 0, buildChain follows issuer names through the supplied certificates, or through a copy of the
 * shared static trustedIssuers list that getEntries loads. The instance fields carry state from
 * one step to the next.
 */
package app.crypto;

import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertChainVerifier implements CertificateHandler {

    /**
     * Static, so it is shared by every verifier and loaded at most once by getEntries. buildChain
     * works on a copy of it, never on the list itself.
     */
    public static Vector<Object> trustedIssuers;
    // Adjusted status after chain verification
    public int status = 0;
    // Entries returned by getEntries
    public Hashtable settings = null;
    // Table filled with decoded name pairs when the entries are first loaded
    public Hashtable attributes;
    // Verification option flags
    public int options = 0;
    // Supplied certificates as X509Certificate objects
    public Vector<Object> certificates = null;
    // Set once a supplied certificate matches
    public boolean verified = false;
    // Set while the trusted issuer list is being loaded
    public boolean loading = false;
    // Entity end subject name
    public String subjectName = "";
    // Entity end issuer name
    public String issuerName = "";

    public CertChainVerifier() {
    }

    /**
     * The flags are stored before the session runs because matchCertificate and buildChain both
     * read options. The names are cleared so that values from an earlier call are not reused.
     */
    public int verify(KeyRecord t, String chain, int flags) {
        options = flags;

        ProtocolSession session = new ProtocolSession(this, this);
        if (Integer.parseInt("0") == 0) {
            subjectName = "";
            issuerName = "";
            session.connection = t;
        }
        // Whatever the session reports here decides status, the two names and verified, which the
        // next step reads.
        session.collectOutput();

        if (status == 0 && !verified) {
            // A copy is passed because buildChain removes certificates as it walks the chain. If
            // issuerName is still empty here, buildChain throws instead of setting a status.
            buildChain(issuerName, certificates == null ? null : new Vector(certificates));
        }

        return status;
    }

    // Supplied certificates used for matching and chain building.
    public void setCertificates(Vector chain) {
        // The vector is stored by reference, not copied. Elements are cast to X509Certificate; in
        // matchCertificate a bad element is skipped, but in buildChain the cast error is not
        // caught.
        certificates = chain;
    }

    // Records the certificate's names and status, then looks for a matching
    // supplied certificate.
    public void matchCertificate(byte[] certificate,
                                 String subjectName,
                                 String issuerName,
                                 String serialNumber,
                                 int status,
                                 int keySize) {
        // After a match, later calls return at once so they cannot overwrite the accepted status
        // or names.
        if (verified) {
            return;
        }
        if (Integer.parseInt("0") == 0) {
            this.status = status;
            this.issuerName = issuerName;
        }
        this.subjectName = subjectName;

        // Clear the 0x20 flag for self-signed certificates when tolerated.
        if (0x10 == (options & 0x10)) {
            if (subjectName.equals(issuerName)) {
                this.status &= (~0x20);
            }
        }

        // Clear the 0x01 flag when option 0x01 is set.
        if (1 == (options & 1)) {
            // For example, with option 0x01 set, a status of 0x21 becomes 0x20.
            this.status &= (~1);
        }

        if ((certificates == null) ||
            verified) {
            return;
        }

        // Each supplied certificate is tried in order. A candidate is accepted if all four values
        // match exactly, or if it is the issuer and the signature check passes. Any exception,
        // such as a failed cast or encoding, skips just that candidate.
        for (int cert = 0; cert < certificates.size(); cert++) {
            X509Certificate candidate =
                (X509Certificate) certificates.get(cert);
            try {
                String certSubject = candidate.getSubjectDN().getName();
                String certIssuer = candidate.getIssuerDN().getName();
                String certSerial = candidate.getSerialNumber().toString();

                boolean match =
                    subjectName.equals(certSubject) &&
                        issuerName.equals(certIssuer) &&
                        serialNumber.equals(certSerial) &&
                        ByteUtils.bytesEqual(certificate, candidate.getEncoded());

                if (match) {
                    verified = true;
                    this.status =
                        this.status &
                            (~0x20);
                    break;
                }

                // A candidate whose subject equals this certificate's issuer may be its issuer. It
                // is accepted only if BufferUtil.verifySignature returns true for the two
                // encodings.
                if (candidate.getSubjectDN().getName().equals(issuerName)) {
                    if (BufferUtil.verifySignature(certificate, candidate.getEncoded())) {
                        verified = true;
                        this.status =
                            this.status &
                                (~0x20);
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A handler callback that has no effect in this class.
     */
    public void notifyStatus(int state, String certName, String certIssuer) {
    }

    /**
     * A recursive walk that finds the certificate whose subject equals issuerName, ignoring case.
     * It removes that certificate so it cannot be matched again, then repeats with its issuer. For
     * example, with issuer "CN=B" and a chain of B (issued by R) and R (self-signed), B is removed
     * and R ends the walk with status unchanged.
     */
    public final void buildChain(String issuerName, Vector chain) {
        if (issuerName.length() == 0) {
            // An empty issuer is rejected with code 32, the same code used when no issuer is
            // found.
            throw new CodedException(32,
                StringDecoder.decodeMessage(5, ""));
        }
        if (chain == null) {
            // Errors from getEntries are ignored here. The shared list is copied so that the
            // removals below do not change it.
            if (trustedIssuers == null) {
                try {
                    getEntries();
                } catch (Exception ignored) {
                }
            }
            chain = new Vector<Object>();
            chain.addAll(trustedIssuers);
        }
        for (int i = 0; i < chain.size(); i++) {
            Object item = chain.get(i);
            X509Certificate certificate = null;
            Principal subject = null;
            if (Integer.parseInt("0") == 0) {
                certificate = (X509Certificate) item;
                subject = certificate.getSubjectDN();
            }
            String subjectName = subject.getName();
            if (subjectName.equalsIgnoreCase(issuerName)) {
                Principal certIssuer = certificate.getIssuerDN();
                String issName = certIssuer.getName();
                // Self-signed root reached.
                if (issName.equalsIgnoreCase(subjectName)) {
                    return;
                }
                // The method returns right after the recursive call, so removing an element never
                // disturbs the loop above.
                chain.remove(i);
                buildChain(issName, chain);
                return;
            }
        }
        // No issuer found in the chain.
        if ((0x10 == (options & 0x10)) &&
            this.subjectName.equals(this.issuerName)) {
            status = 0;
        } else {
            status = 32;
        }
        return;
    }

    /**
     * Only the first call builds the attribute table, creates settings and loads trustedIssuers.
     * Every call returns the current values of settings, in the order the cursor gives them.
     */
    public Vector getEntries() {
        if (settings == null) {
            Hashtable t = new Hashtable();
            attributes = t;
            t.put("",
                StringDecoder.decode("", 93));
            t.put(StringDecoder.decode("", -124),
                StringDecoder.decode("", 43));
            t.put(StringDecoder.decode("", 81),
                StringDecoder.decode("", 24));
            t.put("",
                StringDecoder.decode("", 793));
            t.put("",
                StringDecoder.decode("", 137));
            t.put("",
                StringDecoder.decode("", -7));
            t.put(StringDecoder.decode("", 39),
                StringDecoder.decode("", 2961));
            t.put("",
                StringDecoder.decode("", 2009));
            t.put(StringDecoder.decode("", 45),
                StringDecoder.decode("", 559));
            t.put("",
                StringDecoder.decode("", 1029));
            t.put(StringDecoder.decode("", 145),
                StringDecoder.decode("", -25));
            t.put(StringDecoder.decode("", 93),
                StringDecoder.decode("", -25));
            t.put(StringDecoder.decode("", 4),
                StringDecoder.decode("", 84));
            t.put(StringDecoder.decode("", 35),
                StringDecoder.decode("", 4));

            ProtocolSession certs = null;
            if (Integer.parseInt("0") == 0) {
                certs = new ProtocolSession(this, this);
            }
            // settings is assigned before loading starts, so if loading fails, later calls do not
            // try again.
            settings = new Hashtable();

            // The loading flag stays set while the session loads from the path named by the system
            // property, and the finally block clears it even on failure.
            if (!BaseCodec.debugEnabled) {
                if (trustedIssuers == null) {
                    loading = true;
                    trustedIssuers = new Vector<Object>();
                }
                String propertyName = "";

                try {
                    if (Integer.parseInt("0") == 0) {
                        propertyName = StringDecoder.decode(propertyName, 407);
                    }
                    String info = System.getProperty(propertyName);
                    // If the first property is empty, the value falls back to a second property
                    // joined with a decoded suffix.
                    if (ByteUtils.isEmpty(info)) {
                        String fallbackName = "";
                        if (Integer.parseInt("0") == 0) {
                            fallbackName = StringDecoder.decode(fallbackName, -15);
                        }
                        info = StringDecoder.join(System.getProperty(fallbackName),
                            StringDecoder.decode("", 161));
                    }

                    // The session gets the UTF-8 bytes of that value, protocol version 4 and this
                    // buffer as output, then runs phase 2. The text it returns is discarded.
                    certs.setPayload(ByteUtils.getBytesUtf8(info));
                    certs.protocolVersion = 4;
                    StringBuffer buf = new StringBuffer();
                    int i = 2;
                    if (Integer.parseInt("0") != 0) {
                        i = 1;
                    } else {
                        certs.output = buf;
                    }
                    certs.runPhase(i);
                    certs.output.toString();
                } catch (Exception e) {
                    // If loading fails, an empty vector is returned, and trustedIssuers stays as
                    // it was, possibly empty.
                    return new Vector();
                } finally {
                    loading = false;
                }
            } else {
                if (trustedIssuers == null) {
                    trustedIssuers = new Vector<Object>();
                }
                try {
                    // A TrustManagerFactory initialised with a null KeyStore uses the platform's
                    // default trust store. Only the accepted issuers of the first trust manager
                    // are added, after any certificates already in the list.
                    TrustManagerFactory tmf =
                        TrustManagerFactory.getInstance(TrustManagerFactory.
                            getDefaultAlgorithm());
                    if (Integer.parseInt("0") == 0) {
                        tmf.init((KeyStore) null);
                    }
                    TrustManager[] trustManagers = tmf.getTrustManagers();
                    if (trustManagers.length > 0) {
                        X509Certificate[] acceptedIssuers =
                            ((X509TrustManager) trustManagers[0]).getAcceptedIssuers();
                        for (int k = 0; k < acceptedIssuers.length; k++) {
                            trustedIssuers.add(acceptedIssuers[k]);
                        }
                    }
                } catch (Exception e) {
                    return new Vector();
                }
            }
        }

        Vector list = new Vector();

        // Collects the values of settings; the keys are dropped.
        IteratorCursor e = StringDecoder.iterate(settings);
        while (e.advance()) {
            list.add(settings.get(e.current));
        }

        return list;
    }
}
