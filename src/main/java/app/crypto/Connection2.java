package app.crypto;

/*
 * A source of log events about a subject (tag) and its cause (reason); subclasses say where the events go
 * (LogForwarder hands them to a BaseHandler).
 */
public abstract class Connection2 {
    public Object tag;
    public Object reason;

    /**
     * Neither value is checked. Subclasses read both when they route an event.
     */
    public Connection2(Object tag, Object reason) {
        this.tag = tag;
        this.reason = reason;
    }

    /** An event of the given level from one side of a conversation. */
    public abstract void logEvent(int level, String side, String message);

    /** An event for the listener, at the given level. */
    public abstract void logToListener(int level, String message);
}
