package app.crypto;

/**
 * SSL socket listener that forwards its notifications to a session.
 */
final public class DelegatingSslListener extends SslSocketHandler2 {
    /**
     * Session to deliver notifications to.
     */
    public final ClientSession delegate;

    /**
     * Creates a listener that forwards notifications to the given session.
     * @param socket socket to wrap
     * @param lock socket lock
     * @param delegate session receiving the notifications
     * @throws Exception an error occurred during socket initialization
     */
    public DelegatingSslListener(StreamSession socket, Object lock, ClientSession delegate)
            throws Exception {
        super(socket, lock);

        // The field is only set after the superclass constructor returns. A callback arriving
        // during super(...) would find delegate null.
        this.delegate = delegate;
    }

    @Override
    public void fireSSLServerAuthentication(byte[] cert, String issuerName, String caName, String serverName, boolean[] caStatus) {
        // Both authentication callbacks reach the same handler, so the session cannot tell which
        // one fired.
        this.delegate.handleServerAuth(cert, issuerName, caName, serverName, caStatus);
    }

    @Override
    public void verifyServerAuthentication(byte[] cert, String issuerName, String caName, String serverName, boolean[] caStatus) {
        this.delegate.handleServerAuth(cert, issuerName, caName, serverName, caStatus);
    }

    @Override
    public void fireSSLStatus(String status) {
        this.delegate.notifyStatus(status);
    }

    /**
     * Errors are handed on with source and tag unchanged. Nothing is handled here.
     */
    @Override
    public void handleError(CodedException ex, Object source, Object tag) {
        // Let session process the error
        this.delegate.onSessionError(ex, source, tag);
    }
}
