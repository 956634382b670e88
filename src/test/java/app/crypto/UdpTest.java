/*
 * Checks the UDP component against a loopback echo socket that returns each datagram to its
 * sender. Received data and errors land in one queue as strings, data tagged with the sender's
 * host and port, so a test can check payloads, the address they came from and error codes in
 * order. Writes after disconnecting and writes to a port with no listener are checked for their
 * error reports.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

// The UDP component BaseCodec2: datagrams sent to an echo socket on 127.0.0.1 come back through KeyParams2.
class UdpTest {
    static class Events implements KeyParams2 {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        public void onDataIn(byte[] data, String host, int port) {
            queue.add(new String(data, StandardCharsets.UTF_8) + "@" + host + ":" + port);
        }
        public void onError(int code, String description) {
            queue.add("error " + code);
        }
        String next() throws InterruptedException {
            return queue.poll(5, TimeUnit.SECONDS);
        }
    }

    @Test
    void datagramsEchoBack() throws Exception {
        try (DatagramSocket echo = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The 5-second receive timeout ends the echo loop once the test stops sending; closing
            // the socket at the end of the try block ends it too.
            echo.setSoTimeout(5000);
            Thread server = new Thread(() -> {
                byte[] buf = new byte[2048];
                try {
                    while (true) {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        echo.receive(p);
                        echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                    }
                } catch (Exception closedOrTimedOut) {
                }
            });
            server.setDaemon(true);
            server.start();

            Events events = new Events();
            BaseCodec2 udp = new BaseCodec2(events, new Object());
            udp.setRemoteHost("127.0.0.1");
            udp.setRemotePort(echo.getLocalPort());
            udp.setConnected(true);
            try {
                udp.write("hello".getBytes(StandardCharsets.UTF_8), 0, 5);
                // Offset 2 and length 15 skip the xx padding on both sides, so only the 15 chars
                // of "second datagram" are sent.
                udp.write("xxsecond datagramxx".getBytes(StandardCharsets.UTF_8), 2, 15);
                String from = "@127.0.0.1:" + echo.getLocalPort();
                assertEquals("hello" + from, events.next());
                assertEquals("second datagram" + from, events.next());
            } finally {
                udp.setConnected(false);
            }
            // Once disconnected, a write is refused with error code 109 instead of being sent.
            CodedException closed = assertThrows(CodedException.class, () -> udp.write(new byte[1], 0, 1));
            assertEquals(109, closed.errorCode);
        }
    }

    @Test
    void unreachablePortIsReportedAsError() throws Exception {
        int port;
        try (DatagramSocket gone = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            port = gone.getLocalPort();
        }
        Events events = new Events();
        BaseCodec2 udp = new BaseCodec2(events, new Object());
        udp.setRemoteHost("127.0.0.1");
        udp.setRemotePort(port);
        udp.setMulticast(true);     // connects the datagram socket to the remote end
        udp.setConnected(true);
        try {
            udp.write(new byte[] {1}, 0, 1);
            // The failure to reach the closed port comes back through onError with code 0, not as
            // an exception from write.
            assertEquals("error 0", events.next());
        } finally {
            udp.setConnected(false);
        }
    }
}
