package app.crypto;

/**
 * Callback for reporting an error as a numeric code plus message.
 */
public interface CommandHandler {
    void onError(int errorCode, String errorMessage);
}
