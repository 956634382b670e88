/*
 * Tests HPACK decoding through EntryTable.decodeEntries on the RFC 7541 request and response
 * examples, checking their dynamic table sizes. It also decodes the encoder's own output and runs
 * an HTTP/2 exchange through Http2Connection and EncoderSession. A single Http2Connection is
 * reused across decode calls wherever an example relies on entries added by earlier blocks.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.Vector;
import org.junit.jupiter.api.Test;

// HTTP/2 header coding (HPACK, RFC 7541) as the HEADERS, PUSH_PROMISE and CONTINUATION frames decode it.
class NetworkTest {
    /**
     * Formats each field as "name: value|" and appends the connection's dynamic table size, so one
     * string checks both the fields and the table state.
     */
    static String decode(Http2Connection c, String hex) {
        byte[] b = HexFormat.of().parseHex(hex);
        StringBuilder s = new StringBuilder();
        for (Object o : EntryTable.decodeEntries(b, 0, b.length, c)) {
            s.append(((StringPair) o).first).append(": ").append(((StringPair) o).second).append('|');
        }
        return s + "" + c.tableSize;
    }

    @Test
    void hpackDecodesRfc7541Examples() {
        Http2Connection c = new Http2Connection(new EncoderSession());
        assertEquals(":method: GET|:scheme: http|:path: /|:authority: www.example.com|57",
            decode(c, "828684410f7777772e6578616d706c652e636f6d"));
        // cache-control: no-cache adds 13 + 8 + 32 = 53, giving 110.
        assertEquals(":method: GET|:scheme: http|:path: /|:authority: www.example.com|cache-control: no-cache|110",
            decode(c, "828684be58086e6f2d6361636865"));
        // custom-key: custom-value adds 10 + 12 + 32 = 54, giving 164.
        assertEquals(":method: GET|:scheme: https|:path: /index.html|:authority: www.example.com|custom-key: custom-value|164",
            decode(c, "828785bf400a637573746f6d2d6b65790c637573746f6d2d76616c7565"));
        // C.5: a 256-byte table evicts the oldest entry
        Http2Connection r = new Http2Connection(new EncoderSession());
        r.tableLimit = 256;
        decode(r, "4803333032580770726976617465611d4d6f6e2c203231204f637420323031332032303a31333a323120474d54"
            + "6e1768747470733a2f2f7777772e6578616d706c652e636f6d");
        // The first response fills 222 of 256 with entries of 42, 52, 65 and 63. Adding :status
        // 307 (42 more) would need 264, so the oldest entry, the first :status, is evicted and the
        // size is 222 again.
        assertEquals(":status: 307|cache-control: private|date: Mon, 21 Oct 2013 20:13:21 GMT|location: https://www.example.com|222",
            decode(r, "4803333037c1c0bf"));
        // The table now holds four dynamic entries, and this index lies past them, so lookup
        // throws.
        assertThrows(CodedException.class, () -> decode(r, "c5"));
        // size updates up to the 4096 of SETTINGS_HEADER_TABLE_SIZE, and no further
        assertEquals("222", decode(r, "3fe11f"));
        assertThrows(CodedException.class, () -> decode(r, "3fe21f"));
    }

    @Test
    void hpackEncodedHeadersDecodeBack() {
        Vector fields = new Vector();
        fields.add(new StringPair(":method", "GET"));
        fields.add(new StringPair(":path", "/a b"));
        fields.add(new StringPair("X-Custom", "caf\u00e9"));
        for (boolean huffman : new boolean[] {false, true}) {
            // Huffman on and off must decode alike. x-custom comes back lowercased, café goes raw
            // in both modes, and nothing is indexed, so the size stays 0.
            byte[] block = EntryTable.encodeEntries(fields, huffman);
            assertEquals(":method: GET|:path: /a b|x-custom: caf\u00e9|0",
                decode(new Http2Connection(new EncoderSession()), HexFormat.of().formatHex(block)));
        }
    }

    // One request/response stream (RFC 9113): the HEADERS frame sent, the server's SETTINGS, HEADERS, PING and DATA
    // fed in two pieces that split a frame; SETTINGS and PING are acknowledged, status and body reach the session.
    @Test
    void http2StreamSendsHeadersAndTakesReply() {
        EncoderSession s = new EncoderSession();
        Http2Connection c = new Http2Connection(s);
        Vector h = new Vector();
        for (String x : new String[] {":method", "GET", ":scheme", "http", ":path", "/", ":authority", "www.example.com",
                "Connection", "close"}) {
            h.add(x);
        }
        // The vector alternates names and values.
        c.sendHeaders(h, true);
        // type 1, flags END_STREAM|END_HEADERS, stream 1; connection field dropped; authority Huffman (RFC 7541 C.4.1)
        assertEquals("000011010500000001" + "828684018cf1e3c2e5f23a6ba0ab90f4ff",
            HexFormat.of().formatHex(s.output.toByteArray()));
        s.output.clear();
        byte[] in = HexFormat.of().parseHex("00000c040000000000" + "000300000064000400008000"
            + "000001010400000001" + "88"
            + "000008060000000000" + "0102030405060708"
            + "000005000100000001" + "68656c6c6f");
        // The first 30 bytes hold the 21-byte SETTINGS frame and the 9-byte header of the HEADERS
        // frame, so that frame's payload arrives in the second call.
        c.receiveBytes(in, 30);
        c.receiveBytes(java.util.Arrays.copyOfRange(in, 30, in.length), in.length - 30);
        assertEquals("[[:status, 200]]", s.headers.toString());
        assertTrue(s.headersEnded && s.streamEnded);
        assertEquals("hello", s.data.toString());
        // The two SETTINGS parameters end up in the session's position and dictSize.
        assertEquals(100, s.position);
        assertEquals(32768, s.dictSize);
        // The replies are an empty SETTINGS frame with the ACK flag, then a PING with ACK that
        // echoes the eight payload bytes.
        assertEquals("000000040100000000" + "000008060100000000" + "0102030405060708",
            HexFormat.of().formatHex(s.output.toByteArray()));
    }
}
