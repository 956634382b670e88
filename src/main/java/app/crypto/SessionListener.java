package app.crypto;

import java.nio.charset.StandardCharsets;

/* Encoder that FileProperties feeds: the bytes written are encoded by outputMode (the modes of
 * ByteUtils.transformRange: 1 Base64, 8 hex) into outputBuffer, in lines of at most maxLength
 * characters. parseHexByte reads the two hex digits of a %XX escape for HeaderParameter. */
public class SessionListener {
    public Object listener;
    public Object lock;
    public int outputMode = 0;
    public int maxLength = 76;
    public ByteStringBuilder input = new ByteStringBuilder();
    public byte[] outputBuffer = new byte[0];

    public SessionListener(Object listener, Object lock) {
        this.listener = listener;
        this.lock = lock;
    }

    public void write(byte[] data, int offset, int length) {
        // append takes a start and an end index, not a count.
        this.input.append(data, offset, offset + length);
    }

    /* Encodes everything written so far; stage is the caller's finishing step and does not change the result. */
    public void finish(int stage) throws CodedException {
        // Everything written is encoded in one pass, so Base64 padding can only come at the end.
        // input is never cleared, so a second finish encodes all of it again.
        byte[] encoded = ByteUtils.transformWithMode(this.outputMode, this.input.toByteArray());
        ByteStringBuilder lines = new ByteStringBuilder();
        // maxLength must be above 0, or i never advances. With 100 characters and 76 per line this
        // gives lines of 76 and 24, joined by CRLF with none at the end.
        for (int i = 0; i < encoded.length; i += this.maxLength) {
            if (i > 0) {
                lines.append(PlatformInfo.crlfBytes);
            }
            lines.append(encoded, i, Math.min(i + this.maxLength, encoded.length));
        }
        this.outputBuffer = lines.toByteArray();
    }

    public static int parseHexByte(byte[] data, int offset) {
        // The two bytes are read as Latin-1 hex digits: "3D" gives 61. Non-hex input throws
        // NumberFormatException.
        return Integer.parseInt(new String(data, offset, 2, StandardCharsets.ISO_8859_1), 16);
    }
}
