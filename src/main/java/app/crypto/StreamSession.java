package app.crypto;

/*
 * The base of the network components (ClientSession, BaseCodec2, the JSSE handler Cipher2): the component base
 * ProtocolHandler plus what they share: the socket-option helper, the daemon flag of their threads, the running
 * Java version, and the wait loop with its inactivity timeout that blocking calls poll.
 */
public class StreamSession extends ProtocolHandler {
    /** Sets socket and datagram options, opens datagram sockets. */
    public static SocketConfigurer logger = new DefaultNetworkFactory();
    /** Whether the components' worker threads are daemon threads. */
    public static boolean daemon = false;
    /** Feature version of the running Java (17.0 on Java 17). */
    public static double versionNumber = Runtime.version().feature();
    /** Edition text; empty for this build. */
    public static String version = "";

    /** Seconds a blocking call may wait without activity; 0 waits without limit. */
    public int timeout = 60;
    /** Time (ms) after which a waiting call times out; moved on by refreshDeadline. */
    public long deadline = 0;
    public int status = 0;

    public StreamSession(Object lock) {
        super(lock);
    }

    /** Activity seen: the timeout counts again from now. */
    public void refreshDeadline() {
        // 1000L keeps the product in long arithmetic. An int product would wrap for timeouts above
        // 2,147,483 seconds.
        deadline = System.currentTimeMillis() + timeout * 1000L;
    }

    /**
     * One step of a blocking wait, called with the lock held: waits briefly for a notification and fails with
     * error 301 once the timeout has passed without activity.
     */
    public void poll() throws CodedException {
        // 0 means no wait is under way, so the first poll of a wait starts the clock.
        if (deadline == 0) {
            refreshDeadline();
        }
        try {
            // Object.wait needs the caller to hold lock, or it throws
            // IllegalMonitorStateException.
            lock.wait(20);
        } catch (InterruptedException e) {
            throw new CodedException(e);
        }
        if (timeout > 0 && System.currentTimeMillis() > deadline) {
            // Cleared so that the next wait gets a fresh timeout instead of failing at once.
            deadline = 0;
            throw new CodedException(301, "Timeout");
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /** Releases the component: marks it closed and wakes every thread waiting on its lock. */
    public void dispose() {
        synchronized (lock) {
            closed = true;
            lock.notifyAll();
        }
    }
}
