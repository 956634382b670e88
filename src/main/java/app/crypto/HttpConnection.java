package app.crypto;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The server-certificate settings of an HTTPS connection that ServerTrustChecker consults: trust
 * every server, a pinned certificate whose key is accepted anywhere in the chain, the trust manager
 * that checks the chain otherwise, and the listener told of each server certificate.
 */
public class HttpConnection {
	public boolean trustAllCertificates = false;
	public X509Certificate pinnedCertificate = null;
	public X509TrustManager trustManager = null;
	public SslEventListener listener = null;

	/** The connection's trust manager, else the default one of the platform (null if none). */
	public static X509TrustManager getTrustManager(HttpConnection connection) {
		// The default manager is stored on the connection, so the factory lookup runs at most once
		// after it succeeds.
		if (connection.trustManager == null) {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				factory.init((KeyStore) null);
				TrustManager[] managers = factory.getTrustManagers();
				// The first X509TrustManager wins; if there is none, the field stays null and null
				// is returned.
				for (int i = 0; i < managers.length; i++) {
					if (managers[i] instanceof X509TrustManager) {
						connection.trustManager = (X509TrustManager) managers[i];
						break;
					}
				}
			} catch (Exception e) {
				// The field stays null after a failure, so the next call tries again.
				return null;
			}
		}
		return connection.trustManager;
	}

	/** Passes the server certificate to the listener, which may change accept[0]. */
	public void fireSSLServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
		// With no listener, accept[0] keeps the value the caller set.
		if (listener != null) {
			listener.fireSSLServerAuthentication(certificate, subject, issuer, status, accept);
		}
	}
}
