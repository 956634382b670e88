/*
 * Builds the TLS layer over an already connected plain socket. connect creates an SSLContext when
 * there is no reusable session or no context yet, filling key managers through close() and trust
 * managers through beginHandshake(). It then wraps the socket and, when a valid SSLSession was
 * passed in, adds that session to the context's internal session cache by reflection.
 * KeyManagerWrapper supplies the identity held by the owner's statusListener. TrustManagerWrapper
 * runs the default trust check, lets a stored certificate, a key store lookup and a listener
 * callback change the verdict, and throws if the final verdict is a rejection. applyCipherSuites,
 * which needs the socket from connect, enables only the bitmask-selected protocols that the socket
 * supports.
 */
package app.crypto;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import app.text.StringDecoder;

public class SslSocketHandler2 extends Cipher2 {
	public SSLContext sslContext;

	public SslSocketHandler2(StreamSession parent, Object lock)
	throws Exception {
		super(parent, lock);
		try {
			// The default TrustManagerFactory algorithm becomes protocolName, which beginHandshake
			// uses later; if the lookup fails, the inherited values stay as they were.
			this.defaultProtocol = TrustManagerFactory.getDefaultAlgorithm();
			this.protocolName = this.defaultProtocol;
		} catch (Exception e) {}
		try {
			// Initializes a throwaway context with default managers; its result is discarded and
			// any failure is swallowed.
			SSLContext.getInstance(this.keyPrefix).init(null, null, null);
		} catch (Exception e) {}
	}

	/**
	 * Stays null until close() builds it; connect calls close() only while it is null, so later
	 * connects reuse it.
	 */
	public KeyManager[] keyManagers;

	/**
	 * One wrapper per manager from the default factory, rebuilt by beginHandshake.
	 */
	public X509TrustManager[] trustManagers;

	/**
	 * Serves the single identity that the owner's statusListener provides, whatever alias is
	 * requested.
	 */
	public class KeyManagerWrapper
	implements X509KeyManager {

		@Override
		public String chooseClientAlias(String[] keyAlgorithms, Principal[] principals, Socket socket) {
			// Reads the listener under the owner's lock so it cannot be swapped halfway through
			// the check.
			synchronized (owner.lock) {
				if (owner.statusListener != null) {
					String keyType = owner.statusListener.getKindName();

					// Matches by suffix: a kind name of "ECDSA-RSA" with requested algorithms
					// {"EC","RSA"} matches "RSA" and returns the listener's alias.
					for (int i = 0; i < keyAlgorithms.length; i++) {
						if (keyType.endsWith(keyAlgorithms[i]))
						 return owner.statusListener.getCertAlias();
					}
				}
			}
			return null;
		}

		@Override
		public String chooseServerAlias(final String keyType, final Principal[] principals, final Socket socket) {
			String alias;
			synchronized (owner.lock) {
			// Same suffix test as for the client, against the single key type the server asks for.
			alias = (owner.statusListener != null && owner.statusListener.getKindName().endsWith(keyType)) ? owner.statusListener.getCertAlias() : null;
			}

			return alias;
		}

		@Override
		public X509Certificate[] getCertificateChain(String alias) {
			try {
				X509Certificate[] certificates;
				// The alias is ignored; with no listener or no chain the result is an empty array,
				// not null.
				Certificate[] objects = (owner.statusListener != null) ? owner.statusListener.getCertificateChain() : null;
				int ni = objects != null ? objects.length : 0;
				certificates = new X509Certificate[ ni ];

				// A non-X509 element raises ClassCastException, which is recorded as the owner's
				// error, and null is returned.
				for (int i = 0; i < certificates.length; i++)
				 certificates[i] = (X509Certificate) objects[i];
				return certificates;
			} catch (Exception exc)
			  { owner.setError( (Exception) new CodedException(exc) ); }
			return null;
		}

		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return null;
		}

		@Override
		public PrivateKey getPrivateKey(String alias) {
			try {
				// Failures are recorded on the owner and the method returns null.
				return (owner.statusListener != null) ? owner.statusListener.getPrivateKey() : null;
			} catch (Exception exc)
			  { owner.setError( (Exception) new CodedException(exc) ); }
			return null;
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return null;
		}

		public final SslSocketHandler2 owner;

		public KeyManagerWrapper() {this.owner = SslSocketHandler2.this;}

	}

	/**
	 * Only rebuilds keyManagers: one wrapper when a statusListener exists, otherwise null, so
	 * SSLContext.init searches the installed providers for a default key manager.
	 */
	@Override
	public void close() {
		if (this.statusListener != null) {
			this.keyManagers = new X509KeyManager[] {
				new KeyManagerWrapper()
			};
		} else {
			this.keyManagers = null;
		}
	}

	@Override
	public void beginHandshake()
	throws CodedException {
		try {
			// Cleared first so that a failure leaves null, and connect will try again on its next
			// call.
			this.trustManagers = null;
			// An empty hostName selects the default provider; otherwise hostName is passed as the
			// provider name.
			TrustManagerFactory tmf = (this.hostName.length() == 0) ?
				TrustManagerFactory.getInstance(this.protocolName) :
				 TrustManagerFactory.getInstance(this.protocolName, this.hostName);
			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
			TrustManager[] objects = tmf.getTrustManagers();
			this.trustManagers = new X509TrustManager[objects.length];
			// Each manager is cast to X509TrustManager; any other type fails and is rethrown as a
			// CodedException.
			for (int i = 0; i < objects.length; i++)
			 this.trustManagers[i] = new TrustManagerWrapper( (X509TrustManager) objects[i] );
		} catch (Exception exc)
		  { throw new CodedException(exc); }
	}

	public class TrustManagerWrapper
	implements X509TrustManager {
		public X509TrustManager delegate;

		public final SslSocketHandler2 owner;

		public TrustManagerWrapper(X509TrustManager delegate)
		{ this.owner = SslSocketHandler2.this; this.delegate = delegate; }

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String type)
		throws CertificateException
		{ verifyChain(chain, type, true); }

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String type)
		throws CertificateException
		{ verifyChain(chain, type, false); }

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{ return delegate.getAcceptedIssuers(); }

		/**
		 * The delegate's verdict comes first, and exc keeps any failure so the later steps can
		 * clear it. A null or empty chain skips every override and leaves the fingerprint and
		 * names empty.
		 */
		public final void verifyChain(final X509Certificate[] chain, final String authType, final boolean isServer)
		throws CertificateException {
			CertificateException exc = null;
			String errorMessage;
			try {
				if (isServer) {
					this.delegate.checkServerTrusted(chain, authType);
				} else {
					this.delegate.checkClientTrusted(chain, authType);
				}
				errorMessage = StringDecoder.unscramble(-26, "");
			} catch (CertificateException exc3) { exc = exc3;
				errorMessage = StringDecoder.unscramble(1325, "") + exc.getMessage() + "";
			}
			String objectFinger = "";
			String issuerName = "";
			String subjectName = "";
			if ((chain != null) && chain.length > 0) {
				objectFinger = getCertificateFingerprint(chain[0]);
				subjectName = chain[0].getSubjectDN().toString();
				issuerName = chain[0].getIssuerDN().toString();
				// A failing server chain is accepted when its leaf equals the certificate held in
				// requestQueue.
				if ((isServer) && (exc != null)) {
					if (this.owner.requestQueue != null && chain[0].equals(this.owner.requestQueue.getCertificate())) {
						errorMessage = StringDecoder.unscramble(125, "");
						exc = null;
					}
				}
				// If the chain still fails and keyStoreName is set, the fingerprints of
				// certificates 1 onward, together with a record for the leaf, go to
				// validateRequest; a result of 0 clears the failure.
				if (isServer && exc != null && !ByteUtils.isEmpty(this.owner.keyStoreName)) {
					Vector ourChain = new Vector();
					for (int ni = 1; ni < chain.length; ni++)
					 ourChain.add( getCertificateFingerprint(chain[ni]) );
					String[] tempDomains = new String[1];
					String[] tempResults = new String[1];
					KeyRecord temp = new KeyRecord(7, objectFinger, "", "");
					int ni = CryptoUtils.validateRequest(temp, ourChain, this.owner.keyStoreName, "", 0, "", "", tempDomains, tempResults);
					if (ni == 0) {
						errorMessage = StringDecoder.unscramble(6, "");
						exc = null;
					} else {
						errorMessage = StringDecoder.unscramble(6, "");
					}
				}
				// For a ClientSession, the reported fingerprint grows to cover the whole chain:
				// with three certificates it becomes leaf, separator, fp1, separator, fp2.
				// autoRead gates this when auto read is in use, and accepted gates it otherwise.
				if ((this.owner.parent instanceof ClientSession)) {
					ClientSession cs = (ClientSession) this.owner.parent;
					if (cs.usesAutoRead()) {
						if (cs.autoRead)
						 for (int i = 1; i < chain.length; i++)
						  objectFinger = objectFinger + StringDecoder.unscramble(34, "") + this.owner.getCertificateFingerprint(chain[i]);
					} else {
						if (cs.accepted)
						 for (int i = 1; i < chain.length; i++)
						  objectFinger = objectFinger + StringDecoder.unscramble(34, "") + this.owner.getCertificateFingerprint(chain[i]);
					}
				}
			}
			// A one-element array, so the listener can overwrite the verdict in place.
			boolean[] args = new boolean[] {
				(exc == null) ? true : false
			};
			if (isServer) {
				byte[] fingerprint = ByteUtils.getBytesUtf8(objectFinger);
				// Stores the fingerprint in responseQueue before the event fires.
				this.owner.responseQueue = new KeyRecord(fingerprint);
				this.owner.fireSSLServerAuthentication(
					fingerprint,
					subjectName,
					issuerName,
					errorMessage, args);
			} else {
				this.owner.verifyServerAuthentication(
					ByteUtils.getBytesUtf8(objectFinger),
					subjectName,
					issuerName,
					errorMessage, args);
			}
			// The listener's final answer wins: it can reject a chain that passed or accept one
			// that failed. A rejection rethrows the original exception, or a new one if none
			// exists.
			if (!args[0]) {
				if (exc == null) {
					exc = new CertificateException(StringDecoder.unscramble(-18, ""));
				}
				throw exc;
			}
		}

	}

	@Override
	public Object getResult()
	{ return this.sslContext; }

	/**
	 * Throws ClassCastException if obj is not an SSLContext.
	 */
	@Override
	public void setResult(Object obj)
	{ this.sslContext = (SSLContext) obj; }

	@Override
	public void disconnect() {
		// Dropping the context makes the next connect build a fresh one.
		this.sslContext = null;
	}

		/**
		 * socketFactory may carry an earlier SSLSession to resume; other values are only tested
		 * for null.
		 */
		@Override
		public void connect(Socket socket, String hostName, boolean verifyServer, Object socketFactory, boolean socketSecure)
		throws CodedException {
			this.plainSocket = socket;
			try {
				if (socketFactory != null) {
					if (socketFactory instanceof SSLSession) {
						SSLSession session = (SSLSession) socketFactory;
						// An invalid session is dropped and reported, which forces a new context
						// below.
						if (!session.isValid()) {
							socketFactory = null;
							fireSSLStatus( StringDecoder.decode("", 851) );
						} else {
							SocketAddress addr = socket.getRemoteSocketAddress();
							// Without server verification, the session is kept only when its peer
							// host equals the remote host name, or the IP text when the name is
							// empty.
							if (!verifyServer && ( addr instanceof InetSocketAddress )) {
								String remoteHost = ((InetSocketAddress) addr).getHostName();
								if (remoteHost == null || remoteHost.length() == 0)
								 remoteHost = ((InetSocketAddress) addr). getAddress().getHostAddress();
								if (remoteHost == null) remoteHost = "";
								if (!remoteHost.equals( session.getPeerHost() )) {
									socketFactory = null;
									fireSSLStatus(
										StringDecoder.decode("", 16) +
										session.getPeerHost() +
										StringDecoder.decode("", -14) +
										remoteHost + ""
									);
								}
							}
						}
					}
				}
				// keyPrefix names the protocol, and statusText, when it is non-empty, names the
				// provider.
				if ((socketFactory == null) || (this.sslContext == null)) {
					SSLContext ctx = (this.statusText.length() == 0 || this.statusText.equals("")) ?
					 SSLContext.getInstance(this.keyPrefix) :
					 SSLContext.getInstance(this.keyPrefix, this.statusText);
					this.sslContext = ctx;
					if (this.keyManagers == null) close();
					if (this.trustManagers == null) beginHandshake();
					this.sslContext.init(this.keyManagers,  this.trustManagers, null);
				}
				// A blank host name falls back to the remote IP literal.
				if (hostName == null || hostName.trim().length() == 0)
				 hostName = socket.getInetAddress().getHostAddress();
				int port = socket.getPort();
				fireSSLStatus(
					StringDecoder.decode("", 2115)
				);
				// Layers TLS over the plain socket; socketSecure is the autoClose flag, which
				// decides whether closing the TLS socket also closes the plain one.
				this.sslSocket = (SSLSocket)
				 this.sslContext.getSocketFactory()
				 .createSocket(
					socket, hostName,
					port, socketSecure
				);
				// Puts the passed session into the context's internal cache under two keys, one
				// built from address and port and one from host name and port, with the second
				// lowercased. Failures here are only reported and do not abort the connect.
				if ((socketFactory != null) && (socketFactory instanceof SSLSession)) try {
					SSLSession session = (SSLSession) socketFactory;
					SSLSessionContext ctx = session.getSessionContext();
					// Limits the session cache to 100 entries.
					ctx.setSessionCacheSize(100);
					Class clazz = ctx. getClass();
					Field field = clazz.getDeclaredField(
						StringDecoder.decode("", 231)
					);
					field.setAccessible(true);
					Object object = field.get(ctx);
					// register the session in the context's internal cache under the peer's address and its host name
					clazz = object.getClass();
					Method method = clazz
					.getDeclaredMethod(StringDecoder.decode("", -48),
						new Class[] { Object.class, Object.class }
					);
					method.setAccessible(true);
					String firstKey = String.format(StringDecoder.decode("", 585),
						new Object[] { socket.getInetAddress().getHostAddress(), String.valueOf(socket.getPort()) });
					String secondKey = String.format(StringDecoder.decode("", 23),
						new Object[] { socket.getInetAddress().getHostName(), String.valueOf(socket.getPort()) });
					method.invoke(object, firstKey, session);
					method.invoke(object, secondKey.toLowerCase(), session);
				} catch (NoSuchFieldException modF) {
					fireSSLStatus( StringDecoder.decode("", 6) );
				} catch (Exception modE) {
					fireSSLStatus( StringDecoder.decode("", 319) + modE.getMessage() );
				}
			} catch (Exception exc)
			{ setError( (Exception) new CodedException(exc) ); }
			// Errors from the body were recorded with setError rather than thrown, and are handed
			// on here together with any error a callback recorded.
			throwPendingError();
		}

	/**
	 * Must run after connect, because it reads sslSocket.
	 */
	@Override
	public void applyCipherSuites(boolean enabledOnly) {
		super.applyCipherSuites(enabledOnly);
		String[] suiteNames = this.sslSocket.getSupportedProtocols();
		Vector protocols = new Vector();
		StringBuilder protocolList = new StringBuilder();
		// Each bit EMPTY_INTS[i] set in bufferSize selects the protocol name DEFAULT_VALUES[i].
		// For example, with bits for entries 0 and 2 set and only entry 2 supported, entry 2 is
		// enabled and entry 0 is reported as unsupported.
		for (int i = 0; i < EMPTY_INTS.length; i++) {
			if ( (this.bufferSize & EMPTY_INTS[i]) != 0 ) {
				int length = protocolList.length();
				inner: for (int j = 0; j < suiteNames.length; j++) {
					if (!DEFAULT_VALUES[i].equals(suiteNames[j]))
					 continue inner;
					protocols.addElement(DEFAULT_VALUES[i]);
					String str = (protocolList.length() > 0) ?
					 StringDecoder.decode("", 165)+DEFAULT_VALUES[i] :
					 DEFAULT_VALUES[i];
					protocolList.append(str);
					break inner;
				}
				// An unchanged length means no supported protocol matched this entry.
				if (length == protocolList.length())
				 fireSSLStatus( DEFAULT_VALUES[i] +
					StringDecoder.decode("", 73)
				 );
			}
		}
		// When nothing matches, the error is recorded and the socket's protocols are left
		// unchanged.
		if (protocolList.length() == 0) {
			Exception exc = new Exception(
				StringDecoder.decode("", 3)
			);
			setError(exc);
			fireSSLStatus( exc.getMessage() );
			return;
		}
		fireSSLStatus(
			StringDecoder.decode("", 9) + protocolList.toString() + ""
		);
		// Enabled protocols follow the table's order, not the order of the supported list.
		this.sslSocket.setEnabledProtocols(
			(String[]) protocols.toArray(new String[protocols.size()])
		);
	}

}
