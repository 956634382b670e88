/*
 * Queues one SSL event at a time for a ClientSession and delivers it while holding the session's
 * event lock. Each set method stores an event code from 2 to 8 with its arguments, overwriting any
 * event not yet dispatched. dispatch then reads and clears the code, calls the matching session
 * method and wakes every thread waiting on the lock. A second dispatch with no set call in between
 * delivers nothing, because the code has been reset to 0.
 */
package app.crypto;

import app.text.StringDecoder;

/**
 * Holds a pending event and delivers it to the session while holding the session's lock.
 */
public class SslEventDispatcher {
    public ClientSession connection;
    public Object lock;
    public int pendingEvent;
    public CodedException error;
    public String eventName;
    public Object sessionId;
    public Object extra;
    public byte[] certificate;
    public String serverName;
    public String authScheme;
    public String authDetail;
    public boolean[] trustFlags;

    public SslEventDispatcher(ClientSession connection) {
        this.connection = connection;
        // The lock is read from the session only once, here; dispatch synchronises and notifies on
        // this object, so waiting threads must wait on connection.eventLock to be woken.
        this.lock = connection.eventLock;
    }

    /** Set the pending event type and optional exception. */
    public void setEvent(String eventName, CodedException error) {
        // Only eventName and error are set; sessionId, extra and the authentication fields keep
        // whatever earlier calls left in them.
        this.pendingEvent = 7;
        this.eventName = eventName;
        this.error = error;
    }

    /** Set up certificate/server authentication dispatch parameters. */
    public void setAuthInfo(byte[] certificate, String serverName, String authScheme, String authDetail, boolean[] trustFlags) {
        this.pendingEvent = 3;
        this.certificate = certificate;
        this.serverName = serverName;
        this.authScheme = authScheme;
        this.authDetail = authDetail;
        this.trustFlags = trustFlags;
    }

    /** Set up result dispatch parameters. */
    public void setResult(CodedException error, Object sessionId, Object extra) {
        this.pendingEvent = 6;
        this.error = error;
        this.sessionId = sessionId;
        this.extra = extra;
    }

    /** Set up error dispatch parameters. */
    public void setError(CodedException error) {
        this.pendingEvent = 8;
        this.error = error;
        // sessionId and extra are cleared here, whereas setFailure and setClosed replace only
        // error.
        this.sessionId = null;
        this.extra = null;
    }

    /** Deliver the prepared event to the session and wake waiting threads. */
    public void dispatch() {
        synchronized (lock) {
            int event = pendingEvent;
            // The code is cleared before any session method runs, so the event counts as consumed
            // even if that method throws.
            pendingEvent = 0;
            switch (event) {
                case 2:
                    connection.fireSSLStatus(authDetail);
                    break;
                case 3:
                    connection.fireSSLServerAuthentication(
                        certificate, serverName, authScheme, authDetail, trustFlags);
                    break;
                case 4:
                    connection.applyError(error);
                    break;
                case 5:
                    connection.applyClosed(error);
                    break;
                case 6: {
                    ClientSession c = connection;
                    CodedException e = error;
                    Object connId = sessionId;
                    Object extraData = extra;
                    // Ignore results that belong to another connection.
                    if (c.connection.socket != connId) {
                        break;
                    }
                    if (e != null) {
                        c.setLastException(e);
                        c.logEvent(StringDecoder.decode("UTD)idbckldx}}4wdxs|t5", 6), c.logTag);
                    } else {
                        c.logEvent(StringDecoder.decode("JIW<u\u007fq$2*\"/ f$'$:')9+a", 825), c.logTag);
                    }
                    c.completeResult(e, connId, extraData, true);
                    break;
                }
                case 7:
                    connection.notifyMessage(eventName, error);
                    break;
                case 8:
                    connection.handleFailure(error);
                    break;
                default:
                    break;
            }
            // Runs for every code, including 0 and unknown ones, so waiting threads wake even when
            // nothing was delivered.
            lock.notifyAll();
        }
    }

    /** Set up status dispatch parameters. */
    public void setStatus(String status) {
        this.pendingEvent = 2;
        // The status text shares the authDetail field with setAuthInfo, so calling either one
        // overwrites the value the other stored.
        this.authDetail = status;
    }

    /** Set up error-event dispatch parameters. */
    public void setFailure(CodedException error) {
        this.pendingEvent = 4;
        this.error = error;
    }

    /** Set up connection-closed dispatch parameters. */
    public void setClosed(CodedException error) {
        this.pendingEvent = 5;
        this.error = error;
    }
}
