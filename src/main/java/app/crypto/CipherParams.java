package app.crypto;

/* The parts of a JWE (RFC 7516): the protected header (record), then, in compact-serialization order,
   the encrypted key (header), the IV (body), the ciphertext (footer) and the authentication tag (extra). */
public class CipherParams extends Record {
    /**
     * The four TextBuffers follow the header in the order of the remaining dot-separated compact
     * parts.
     */
    public MessageRecord record = new MessageRecord();
    public TextBuffer header = new TextBuffer();
    public TextBuffer body = new TextBuffer();
    public TextBuffer footer = new TextBuffer();
    public TextBuffer extra = new TextBuffer();
}
