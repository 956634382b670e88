package app.crypto;

/** The SubjectPublicKeyInfo element under the name its callers use. */
public class MessageProcessor extends CryptoRequest {
}
