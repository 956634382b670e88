package app.crypto;

/* Receives log events: a level, the text and the kind of event. */
public interface BaseHandler {
    /**
     * Each call carries one event. The meaning of the level values is left to the implementations.
     */
    void logEvent(int level, String text, String kind);
}
