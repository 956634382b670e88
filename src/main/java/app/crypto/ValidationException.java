package app.crypto;

/* The bad-argument exception (EncodedArgumentException) under the name Signer throws. */
public class ValidationException extends EncodedArgumentException {
    public ValidationException(String message) {
        // Only a message is passed on, with no cause attached.
        super(message);
    }
}
