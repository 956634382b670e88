/*
 * Decides whether a server's certificate chain is accepted by checking, in order, the owner's
 * trust-all flag, the owner's platform trust manager, and a match of the pinned certificate's
 * public key against every key in the chain. The outcome goes to the owner's authentication event,
 * which may change it, and a final false throws.
 */
package app.crypto;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class ServerTrustChecker implements X509TrustManager {

	public final HttpConnection owner;

	public ServerTrustChecker(HttpConnection instance) {
		owner = instance;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String mode) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String mode) throws CertificateException {
		// This is a one-element array so the event handler can overwrite the decision.
		boolean[] accept = new boolean[1];
		X509TrustManager manager;
		X509Certificate jc;
		KeyRecord kr;
		jc = chain[0];
		accept[0] = owner.trustAllCertificates;
		kr = new KeyRecord();
		kr.setCertificate(jc);
		if (!accept[0]
				&& (manager = HttpConnection.getTrustManager(owner)) != null) {
			try {
				manager.checkServerTrusted(chain, mode);
				accept[0] = true;
			} catch (Exception p) {
				// not trusted here; the pinned key is checked next
			}
		}
		if (!accept[0]
				&& owner.pinnedCertificate != null) {
			PublicKey pk = owner.pinnedCertificate.getPublicKey();
			PublicKey cur;

			for (int i = 0; i < chain.length; i++) {
				kr.setCertificate(chain[i]);
				cur = kr.getPublicKey();
				if (pk.equals(cur)) {
					accept[0] = true;
					break;
				}
			}
		}
		if (!accept[0])
			kr.setCertificate(chain[0]);
		owner.fireSSLServerAuthentication(kr.getData(), kr.getSubject(), kr.getDisplayName(), "", accept);
		if (accept[0]) {
			return;
		}
		throw new CertificateException(StringDecoder.instance.decode(183, ""));
	}

}
