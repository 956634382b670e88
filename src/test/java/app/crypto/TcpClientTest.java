/*
 * Checks the plain TCP client end to end against a one-connection echo server on a free loopback
 * port. The Events listener turns each data-in callback into a string queued for the test thread,
 * and next() takes them in arrival order, so the record boundaries the test sees are the ones the
 * client reported. A second test points the client at a port with no listener and checks that
 * connecting fails with the socket error as the cause.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

// The plain TCP client: ClientSession over SocketConnection against an echo server on 127.0.0.1.
class TcpClientTest {
    /**
     * Collects only connect codes and received data; the other callbacks stay empty because no
     * test asserts on them. Each chunk is decoded as ISO-8859-1 so every byte maps to one char,
     * then tagged with | when the client reported an end of line or record and ~ otherwise.
     */
    static class Events implements ClientSession.Listener {
        final BlockingQueue<String> in = new LinkedBlockingQueue<>();
        final BlockingQueue<Integer> connected = new LinkedBlockingQueue<>();
        public void fireConnected(int code, String description) { connected.add(code); }
        public void fireDataIn(byte[] data, boolean eol) { in.add(new String(data, StandardCharsets.ISO_8859_1) + (eol ? "|" : "~")); }
        public void fireDisconnected(int code, String description) { }
        public void fireReadyToSend() { }
        public void fireError(int code, String description) { }
        public void fireDataLog(int direction, byte[] data) { }
        public void fireSSLStatus(String description) { }
        public void fireSSLServerAuthentication(byte[] c, String h, String n, String s, boolean[] f) { }
    }

    /**
     * Waits at most 5 seconds, so a lost record fails with a message instead of hanging.
     */
    static String next(Events ev) throws InterruptedException {
        String s = ev.in.poll(5, TimeUnit.SECONDS);
        assertNotNull(s, "no data within 5 s");
        return s;
    }

    @Test
    void echoesLinesAndDelimitedRecords() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // Echoes each chunk back until the client closes (read returns -1) or 10 seconds pass
            // with no data; any exception just ends the thread, and daemon status keeps it from
            // holding the JVM open.
            Thread echo = new Thread(() -> {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(10000);
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    byte[] b = new byte[1024];
                    for (int n; (n = in.read(b)) > 0; ) {
                        out.write(b, 0, n);
                        out.flush();
                    }
                } catch (Exception ignored) {
                }
            });
            echo.setDaemon(true);
            echo.start();
            Events ev = new Events();
            ClientSession session = new ClientSession(ev, new Object());
            session.timeout = 10;
            assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
                session.connection.setHost("127.0.0.1");
                session.connection.setPort(server.getLocalPort());
                session.connection.setLineMode(true);
                session.setConnected(true);
                assertTrue(session.isConnected());
                assertEquals(0, ev.connected.poll(5, TimeUnit.SECONDS));
                // Both CRLF and a bare LF end a line: the expected strings carry no terminator and
                // each is tagged as a complete line.
                session.send("first line\r\nsecond\n".getBytes(StandardCharsets.ISO_8859_1));
                assertEquals("first line|", next(ev));
                assertEquals("second|", next(ev));
                session.connection.setLineMode(false);
                session.connection.setDelimiter("##".getBytes(StandardCharsets.ISO_8859_1));
                // A lone # is ordinary data; only the full two-byte delimiter splits, so rec#2
                // arrives intact.
                session.send("rec1##rec#2##".getBytes(StandardCharsets.ISO_8859_1));
                assertEquals("rec1|", next(ev));
                assertEquals("rec#2|", next(ev));
                session.setConnected(false);
                assertFalse(session.isConnected());
            });
        }
    }

    @Test
    void refusedPortReportsError() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a loopback port with nothing listening, so the
        // connect attempt is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Events ev = new Events();
        ClientSession session = new ClientSession(ev, new Object());
        session.timeout = 10;
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            session.connection.setHost("127.0.0.1");
            session.connection.setPort(port);
            CodedException e = assertThrows(CodedException.class, () -> session.setConnected(true));
            assertInstanceOf(java.net.ConnectException.class, e.getCause());
            assertFalse(session.isConnected());
        });
    }
}
