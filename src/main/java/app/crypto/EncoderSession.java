package app.crypto;

import java.util.Vector;

/*
 * Stand-in for the HTTP/2 client component that owns an Http2Connection, which the first commit lacks: it holds
 * the connection settings (RFC 7540 6.5.2 defaults, changed by the peer's SETTINGS), the flow-control windows,
 * collects the frames to send (write) for the caller to put on the wire, and collects the stream's results
 * (setOption: 0 a header [name, value], 1 end of headers, 2 data, 3 end of stream) and log lines.
 */
public class EncoderSession {
    /** Log settings of the owning stream: 1 or more logs the request headers. */
    public static class Stream {
        public int logLevel = 0;
    }

    public Stream stream = new Stream();
    /** Receive window we grant per stream and for the connection. */
    public int maxSize = 65535;
    /** SETTINGS_INITIAL_WINDOW_SIZE of the peer: our send window on a new stream. */
    public int dictSize = 65535;
    /** SETTINGS_HEADER_TABLE_SIZE of the peer. */
    public int windowSize = 4096;
    /** SETTINGS_ENABLE_PUSH of the peer. */
    public int pushEnabled = 1;
    /** SETTINGS_MAX_CONCURRENT_STREAMS of the peer; -1 unlimited. */
    public int position = -1;
    /** SETTINGS_MAX_FRAME_SIZE of the peer. */
    public int bufferSize = 16384;
    /** SETTINGS_MAX_HEADER_LIST_SIZE of the peer; -1 unlimited. */
    public int level = -1;
    /** Connection receive window left. */
    public int sequence = 65535;
    /** Connection send window left. */
    public int sequenceLimit = 65535;

    public ByteStringBuilder output = new ByteStringBuilder();
    /**
     * Kind-0 values from setOption, in arrival order and of whatever type the caller passed.
     */
    public Vector headers = new Vector();
    public ByteStringBuilder data = new ByteStringBuilder();
    public boolean headersEnded = false;
    public boolean streamEnded = false;
    public Vector log = new Vector();

    /** A frame to send. */
    public void write(byte[] frame) {
        // Frames accumulate in order; this class neither sends them nor clears output.
        this.output.append(frame);
    }

    /**
     * Kinds outside 0 to 3 are ignored. Kind 2 needs a byte[] value, and only kinds 0 and 2 use
     * the value.
     */
    public void setOption(int kind, Object value) {
        if (kind == 0) {
            this.headers.add(value);
        } else if (kind == 1) {
            this.headersEnded = true;
        } else if (kind == 2) {
            this.data.append((byte[]) value);
        } else if (kind == 3) {
            this.streamEnded = true;
        }
    }

    public void setMeta(String message, String tag) {
        // Tag and message are joined with no separator; setProperty logs the same way.
        this.log.add(tag + message);
    }

    public void setProperty(String message, String tag) {
        this.log.add(tag + message);
    }

    public void setLevel(int maxHeaderListSize) {
        this.level = maxHeaderListSize;
    }
}
