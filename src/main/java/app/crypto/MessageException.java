package app.crypto;

/* The HMAC TlsSession keys with the secret for the SHA-256 PRF of TLS 1.2: the registry's HMAC just before
   ByteArrayInput (the SHA-384 one), RawDataStream, under the name TlsSession uses. */
public class MessageException extends RawDataStream {
    /**
     * Passes the key straight to RawDataStream and adds nothing else.
     */
    public MessageException(byte[] key) throws CryptoException {
        super(key);
    }
}
