/*
 * Carries a numeric code alongside the message of an unchecked error. Constructors that take a
 * cause inherit its code when the cause is itself a CodedException, else they use 0, and the
 * message-only form also uses 0.
 */
package app.crypto;

/* An unchecked error that carries a numeric error code beside its message. */
public class CodedException extends RuntimeException {
    public int errorCode;

    public CodedException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CodedException(String message) {
        this(0, message);
    }

    public CodedException(Throwable cause) {
        this(cause, codeOf(cause), describe(cause));
    }

    public CodedException(Throwable cause, String message) {
        this(cause, codeOf(cause), message);
    }

    public CodedException(Throwable cause, int errorCode, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public static int codeOf(Throwable error) {
        return error instanceof CodedException ? ((CodedException) error).errorCode : 0;
    }

    /**
     * Falls back to toString when the message is null, so the result is never null.
     */
    public static String describe(Throwable error) {
        String message = error.getMessage();
        return message != null ? message : error.toString();
    }
}
