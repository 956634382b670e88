package app.crypto;

/* A connection that reports errors by code and message (SocketConnection.handleError). */
public interface Tagged {
    /**
     * Gets one error: its numeric code and its message text.
     */
    void onMessage(int code, String message);
}
