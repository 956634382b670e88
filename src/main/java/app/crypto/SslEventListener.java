package app.crypto;

/** Listener for SSL events. */
public interface SslEventListener {
    /** Reports an SSL status message. */
    void fireSSLStatus(String description);

    /** Reports the server certificate and its details for authentication. */
    void fireSSLServerAuthentication(byte[] serverCert, String chainHash, String cipherName, String status, boolean[] fatal);
}
