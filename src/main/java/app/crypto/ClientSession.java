package app.crypto;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

/*
 * The TCP client component: connects to host:port through its SocketConnection, sends bytes and receives them as
 * chunks, lines or delimited records, and can switch the open connection to TLS through the JDK
 * (DelegatingSslListener, SslSocketHandler2). Events go to the listener given to the constructor: the TLS events
 * to an SslEventListener, all events to a ClientSession.Listener. Events raised on the handshake thread reach the
 * listener through the SslEventDispatcher, under the session's lock.
 */
public class ClientSession extends StreamSession {

    /** Receives every event of the component. */
    public interface Listener extends SslEventListener {
        /** The connection attempt ended: code 0 connected, else the error. */
        void fireConnected(int code, String description);
        /** Received data: a chunk, or a line / record when endOfLine is set. */
        void fireDataIn(byte[] data, boolean endOfLine);
        /** The connection is closed. */
        void fireDisconnected(int code, String description);
        /** The send buffer has room again. */
        void fireReadyToSend();
        /** An error on the open connection. */
        void fireError(int code, String description);
        /** Bytes going out (direction 0) or coming in (1), as they pass the socket. */
        void fireDataLog(int direction, byte[] data);
    }

    /** The SocketConnection of this session, with its callbacks turned into the session's events. */
    public class Link extends SocketConnection {
        public Link(Object lock) {
            // Shares the session's lock, so connection state and session events use one monitor.
            super(ClientSession.this, null, lock);
        }

        @Override
        public void onError(CodedException error) {
            // A null error means the connect succeeded and is reported as code 0.
            if (error == null) {
                fireConnected(0, "");
            } else {
                fireConnected(error.errorCode, error.getMessage());
            }
        }

        @Override
        public void onWrite(byte[] data, boolean endOfLine) {
            if (ClientSession.this.listener instanceof Listener) {
                ((Listener) ClientSession.this.listener).fireDataIn(data, endOfLine);
            }
        }

        @Override
        public void onFatalError(CodedException error) {
            // Fatal errors go through the dispatcher under eventLock, like events raised on the
            // handshake thread.
            synchronized (eventLock) {
                dispatcher.setClosed(error);
                dispatcher.dispatch();
            }
        }

        @Override
        public void onReadDone() {
            readyToSend = false;
        }

        @Override
        public void onWriteDone() {
            readyToSend = true;
            if (ClientSession.this.listener instanceof Listener) {
                ((Listener) ClientSession.this.listener).fireReadyToSend();
            }
        }

        @Override
        public void onData(int length, byte[] data) {
            // Running total of bytes sent. Nothing in this class resets it.
            bytesOut += length;
        }

        @Override
        public void onMessage(int code, String message) {
            synchronized (eventLock) {
                // The code and message become a failure for the dispatcher to deliver.
                dispatcher.setFailure(new CodedException(code, message));
                dispatcher.dispatch();
            }
        }
    }

    public SslEventListener listener = null;
    public Link connection;
    public Object eventLock;
    public SslEventDispatcher dispatcher;
    /** The JSSE handler of the current TLS connection, null while plain. */
    public DelegatingSslListener ssl = null;
    /** Daemon flag of the connection's threads. */
    public boolean enabled = daemon;
    /** 0: a send that does not fit the send buffer fails with error 135 (ReadyToSend follows); else it waits. */
    public int pendingMode = 0;
    /** Deliver received data in one reused buffer, of which resultLength bytes are valid. */
    public boolean reuseBuffers = false;
    public int resultLength = 0;
    /** 3 while a TLS handshake runs; 0 otherwise. */
    public int phase = 0;
    /** When set, an error that ends the connection is not kept for the next call. */
    public boolean verbose2 = false;
    /** When set with waitForReader, closing waits for the reading thread to end first. */
    public Object closeMonitor = null;
    public boolean waitForReader = false;
    /** Start TLS as soon as a blocking connect succeeds. */
    public boolean sslAuto = false;
    /** Report the fingerprints of the whole server chain, for automatic (autoRead) or explicit (accepted) TLS. */
    public boolean autoRead = false;
    public boolean accepted = false;
    /** Client certificate for TLS, or null. */
    public KeyRecord sslCert = null;
    /** Prefix of the TLS log lines. */
    public String logTag = "";
    public boolean readyToSend = true;
    public long bytesOut = 0;

    public ClientSession(Object listener, Object lock) {
        super(lock);
        // Any other listener object is ignored, and no events are delivered to it.
        if (listener instanceof SslEventListener) {
            this.listener = (SslEventListener) listener;
        }
        // Events are dispatched under the same lock that guards the session state.
        this.eventLock = this.lock;
        this.dispatcher = new SslEventDispatcher(this);
        this.connection = new Link(this.lock);
    }

    /** Connects (blocking while timeout > 0, then starting TLS when sslAuto is set) or disconnects. */
    public void setConnected(boolean connect) throws CodedException {
        synchronized (lock) {
            refreshDeadline();
            // Blocks only when timeout is positive.
            connection.connect(connect, timeout > 0);
            // TLS starts here only after a blocking connect. With timeout 0 the connection may not
            // be up yet.
            if (connect && sslAuto && timeout > 0) {
                startSSL();
            }
        }
    }

    public void send(byte[] data) throws CodedException {
        connection.write(data);
    }

    /**
     * Switches the open connection to TLS: wraps the socket with the JDK's SSLSocket, pauses the reader during the
     * handshake and swaps the sockets when it succeeds; a failed handshake closes the connection.
     */
    public void startSSL() throws CodedException {
        synchronized (lock) {
            // State 2 is connected, the same test isConnected makes.
            if (connection.state != 2) {
                throw new CodedException(1117, "Not connected");
            }
            refreshDeadline();
            try {
                // Any failure creating the JSSE handler is rethrown as a CodedException.
                ssl = new DelegatingSslListener(this, lock, this);
            } catch (Exception e) {
                throw new CodedException(e);
            }
            ssl.statusListener = sslCert;
            // Marks the handshake as running. The finally resets it on both success and failure.
            phase = 3;
            // Pauses the reading thread during the handshake. The finally reverses it.
            connection.setReadEnabled(true);
            try {
                ssl.connect(connection.socket, connection.host, false, null, true);
                ssl.applyCipherSuites(true);
                ssl.handshake(true);
            } catch (CodedException e) {
                // A failed handshake clears the kept error and closes the connection before
                // rethrowing.
                setError(null);
                connection.connect(false, false);
                throw e;
            } finally {
                phase = 0;
                connection.setReadEnabled(false);
            }
        }
    }

    /** One step of a blocking wait; an error kept for the waiting caller is thrown. */
    public void pollSession() throws CodedException {
        // After each poll step, an error kept by an event is thrown to the blocking caller.
        poll();
        throwPending();
    }

    /** Data moved: the timeout counts again. */
    public void flushSession() {
        refreshDeadline();
    }

    public void emitBytes(int direction, byte[] buffer, int offset, int length) {
        // The listener gets a copy of exactly the logged slice.
        if (listener instanceof Listener) {
            ((Listener) listener).fireDataLog(direction, Arrays.copyOfRange(buffer, offset, offset + length));
        }
    }

    public boolean isConnected() {
        return connection.state == 2;
    }

    /** This component connects directly; it has no proxy settings. */
    public boolean usesProxy() {
        return false;
    }

    /** The peer ended its side: close ours without waiting. */
    public void resetConnection() {
        connection.connect(false, false);
    }

    /** Waits (lock held) while a connect or close is under way, at most the timeout. */
    public void waitForState() {
        // timeout is in seconds. The caller must hold lock, because lock.wait needs its monitor.
        long end = System.currentTimeMillis() + timeout * 1000L;
        while ((connection.state == 1 || connection.state == 3) && System.currentTimeMillis() < end) {
            try {
                // Wakes every 20 ms to recheck the state, even without a notify.
                lock.wait(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without rechecking the state.
                return;
            }
        }
    }

    /** Closes a socket, or only ends its sending side when halfClose is set. */
    public void setFlagsAndWrite(boolean halfClose, Socket socket) throws IOException {
        // A null socket is ignored.
        if (socket == null) {
            return;
        }
        if (halfClose) {
            // Ends only the sending side. Receiving continues.
            socket.shutdownOutput();
        } else {
            socket.close();
        }
    }

    /** Result of a TLS switch (or the end of a reader) for the connection whose socket was source. */
    public void onSessionError(CodedException error, Object source, Object tag) {
        synchronized (eventLock) {
            // An error without a tag is reported as a plain error. Anything else is the switch
            // result for source.
            if (error != null && tag == null) {
                dispatcher.setError(error);
            } else {
                dispatcher.setResult(error, source, tag);
            }
            dispatcher.dispatch();
        }
    }

    public void completeResult(CodedException error, Object connId, Object extra, boolean resumeReading) {
        if (error == null && extra instanceof Socket) {
            // On success the TLS socket replaces the plain one. On error the plain socket stays.
            connection.replaceSocket((Socket) extra);
        }
        // Resumes the reader paused by startSSL, if a reading thread exists.
        if (resumeReading && connection.readThread != null) {
            connection.setReadEnabled(false);
        }
    }

    public void handleServerAuth(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
        synchronized (eventLock) {
            dispatcher.setAuthInfo(certificate, subject, issuer, status, accept);
            dispatcher.dispatch();
        }
    }

    public void notifyStatus(String status) {
        synchronized (eventLock) {
            dispatcher.setStatus(status);
            dispatcher.dispatch();
        }
    }

    public boolean usesAutoRead() {
        // Automatic TLS follows sslAuto.
        return sslAuto;
    }

    public void setLastException(CodedException error) {
        setError(error);
    }

    public void logEvent(String message, Object tag) {
        // The tag comes first. A null tag gives the text "null".
        fireSSLStatus(String.valueOf(tag) + message);
    }

    public void notifyMessage(String name, CodedException error) {
        // An error goes out as an Error event. Otherwise name goes out as an SSL status.
        if (error != null) {
            applyError(error);
        } else {
            fireSSLStatus(name);
        }
    }

    public void handleFailure(CodedException error) {
        // Keeps the error for the waiting caller and also reports it to the listener.
        setError(error);
        applyError(error);
    }

    public void applyError(CodedException error) {
        // Only a full Listener receives Error events. A plain SslEventListener gets TLS status and
        // server authentication only.
        if (listener instanceof Listener) {
            ((Listener) listener).fireError(error.errorCode, error.getMessage());
        }
    }

    public void applyClosed(CodedException error) {
        if (listener instanceof Listener) {
            // A null error is a normal close, reported as code 0.
            if (error == null) {
                ((Listener) listener).fireDisconnected(0, "");
            } else {
                ((Listener) listener).fireDisconnected(error.errorCode, error.getMessage());
            }
        }
    }

    public void fireConnected(int code, String description) {
        if (listener instanceof Listener) {
            ((Listener) listener).fireConnected(code, description);
        }
    }

    public void fireSSLStatus(String status) {
        // Any SslEventListener receives TLS status, even one that is not a full Listener.
        if (listener != null) {
            listener.fireSSLStatus(status);
        }
    }

    public void fireSSLServerAuthentication(byte[] certificate, String subject, String issuer, String status,
            boolean[] accept) {
        if (listener != null) {
            listener.fireSSLServerAuthentication(certificate, subject, issuer, status, accept);
        }
    }
}
