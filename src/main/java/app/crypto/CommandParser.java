package app.crypto;

/* A listener of the JSON component that also receives each piece of output text as it is written. */
public interface CommandParser extends CommandHandler {
    /**
     * Called with each piece of output text as it is written.
     */
    void setLabel(String text);
}
