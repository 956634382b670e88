package app.crypto;

/*
 * Stand-in for the library's own TLS engine (handshake and record layer over TlsSession, SequenceState and
 * CipherSuite2), which the first commit lacks and which is not rebuilt here: its cipher and hash lookups go by hidden
 * names, so it could not run. TLS in this build is the JDK's (SslSocketHandler2). The stand-in keeps the state
 * SocketConnection sets and reads, and refuses to carry data: a handshake or record call fails with error 13003.
 */
public class TlsHandshake2 {
    public SocketConnection connectionListener = null;
    public TlsSession pendingState = null;
    public TlsSession activeState = null;
    public String text = "";
    /** Client side (sends the ClientHello). */
    public boolean active = true;
    /** 2: waiting for a ClientHello; 20: closed. */
    public int handshakeState = 0;

    /**
     * Whether a supported-groups code (RFC 8422 5.1.1, RFC 7027, RFC 8446 4.2.7) names an elliptic curve: the
     * NIST/SEC curves 1-25, brainpool 26-28, x25519 29, x448 30, the explicit-curve codes 0xFF01/0xFF02.
     */
    public static boolean isTypeCode(int code) {
        // 29 gives true, while 0 and 31 give false.
        return code >= 1 && code <= 30 || code == 0xFF01 || code == 0xFF02;
    }

    /** A resumable session is held. */
    public boolean hasOptionA() {
        return activeState != null;
    }

    /** A new handshake is pending on the held session. */
    public boolean hasOptionE() {
        return pendingState != null;
    }

    public void buildClientHello() throws CodedException {
        throw unavailable();
    }

    public void sendNewKeys() throws CodedException {
        throw unavailable();
    }

    public void sendBytes(byte[] data, int offset, int length, int mode) throws CodedException {
        throw unavailable();
    }

    public void receiveBytes(byte[] data, int offset, int length) throws CodedException {
        throw unavailable();
    }

    public void sendAlert(int level, int description) throws CodedException {
        throw unavailable();
    }

    /** Reports an error to the connection's error callback. */
    public void reportError(Exception error) {
        // Any other exception is wrapped so that it carries an error code. Without a
        // connectionListener the error is dropped.
        CodedException e = error instanceof CodedException ? (CodedException) error : new CodedException(error);
        if (connectionListener != null) {
            connectionListener.onMessage(e.errorCode, e.getMessage());
        }
    }

    public final CodedException unavailable() {
        // The exception is returned for the caller to throw, so every call gets a new instance.
        return new CodedException(13003, "The library's own TLS engine is not available; use the JDK TLS");
    }
}
