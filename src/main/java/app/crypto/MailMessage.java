/*
 * Collects the header fields, body content and parts of a mail-like message and renders them as
 * text. The setters fill one buffer per header. toString either returns decoded bodyText outright
 * or builds a list of label, value and width pairs and feeds them through a ScriptSession. The
 * pairs come in this order: subclass headers from buildHeaders, then the fixed headers, then
 * encoded attachment and body bytes, then custom lines. writeBody gathers numbered blocks from a
 * session and, when asked, verifies them using the certificates of parts added with addPart. reset
 * returns every field to empty.
 */
package app.crypto;

import codec.StringDecoder;
import java.util.Vector;

public abstract class MailMessage extends Record {
    public TextBuffer toHeader = new TextBuffer();
    public TextBuffer fromHeader = new TextBuffer();
    public TextBuffer ccHeader = new TextBuffer();
    public TextBuffer bccHeader = new TextBuffer();
    public TextBuffer replyToHeader = new TextBuffer();
    public TextBuffer subjectHeader = new TextBuffer();
    public TextBuffer commentHeader = new TextBuffer();
    public TextBuffer keywordsHeader = new TextBuffer();
    public TextBuffer organizationHeader = new TextBuffer();
    public TextBuffer messageIdHeader = new TextBuffer();
    public TextBuffer attachmentData = new TextBuffer();
    public TextBuffer bodyData = new TextBuffer();
    public TextBuffer bodyText = new TextBuffer();
    /**
     * Custom header lines added through addHeaderLine, each with its own width; toString appends
     * them after all built-in headers, in insertion order.
     */
    public Vector headers = new Vector();
    /**
     * Names that hasRequiredNames expects to find in availableNames.
     */
    public StringList requiredNames = new StringList();
    public StringList availableNames = new StringList();
    /**
     * Filled by writeBody, which clears it first, so it only ever holds the blocks of the latest
     * call.
     */
    public StringList bodyLines = new StringList();
    /**
     * KeyRecords of type 9 from addPart; writeBody hands their certificates to the verifier and,
     * when there are any, clears flag bit 0x10.
     */
    public Vector parts = new Vector();
    public KeyRecord lastError = null;

    public MailMessage() {
        reset();
    }

    /**
     * The width travels with the pair and is later passed as the third argument of emitWithPrefix;
     * toString uses 1 for the from and comment headers and 2 for the others.
     */
    public static void addHeader(Vector dest, String left, String right, int width) {
        HashedPair pair = new HashedPair();
        pair.leftDigest.set(left);
        pair.rightDigest.set(right);
        pair.width = width;
        dest.add(pair);
    }

    /**
     * Each header has its own buffer; toString emits a header only when that buffer is non-empty.
     */
    public void addTo(String value) { this.toHeader.set(value); }
    public void addFrom(String value) { this.fromHeader.set(value); }
    public void addCc(String value) { this.ccHeader.set(value); }
    public void addBcc(String value) { this.bccHeader.set(value); }
    public void addReplyTo(String value) { this.replyToHeader.set(value); }
    public String getReplyTo() { return this.replyToHeader.getString(); }
    public void addSubject(String value) { this.subjectHeader.set(value); }
    public void addComment(String value) { this.commentHeader.set(value); }
    public void addKeywords(String value) { this.keywordsHeader.set(value); }
    public void addOrganization(String value) { this.organizationHeader.set(value); }
    public void addMessageId(String value) { this.messageIdHeader.set(value); }
    public void addAttachment(byte[] data) { this.attachmentData.setBytes(data); }
    public void addBodyBytes(byte[] data) { this.bodyData.setBytes(data); }
    public void addBodyText(String value) { this.bodyText.set(value); }

    public void addPart(String keyXml) {
        // The XML is wrapped as a type 9 record; the certificate is read from it only later,
        // during writeBody.
        KeyRecord key = new KeyRecord(9, keyXml, "", "");
        this.parts.add(key);
    }

    public void addHeaderLine(String header, String value, int width) {
        addHeader(this.headers, header, value, width);
    }

    /**
     * With no required names the answer is true. Otherwise every required name must be present:
     * required {a, b} with available {a} returns false at b. Duplicate required names are simply
     * checked twice.
     */
    public boolean hasRequiredNames() {
        if (this.requiredNames.count() > 0) {
            for (int index = 0; index < this.requiredNames.count(); index++) {
                String name = this.requiredNames.getString(index);
                if (this.availableNames.items.indexOf(name) < 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The subclass fills dest first, so its headers precede the fixed ones rendered in toString.
     */
    public abstract void buildHeaders(Vector dest);

    @Override
    public String toString() {
        TextBuffer out = new TextBuffer();
        // Non-empty bodyText short-circuits rendering: its decoded form is returned and every
        // header field is ignored.
        if (this.bodyText.length() > 0) {
            StringDecoder.decodeText(this.bodyText.getString(), out);
            return out.getString();
        }
        Vector headerBuffer = new Vector();
        // The order in which pairs are added here is the order in which they are emitted below.
        buildHeaders(headerBuffer);
        if (this.subjectHeader.length() > 0) {
            TextBuffer view = this.subjectHeader;
            String joined = StringDecoder.decode("", 14);
            addHeader(headerBuffer, joined, view.getString(), 2);
        }
        if (this.toHeader.length() > 0) {
            String label = StringDecoder.decode("", 377);
            TextBuffer view = this.toHeader;
            addHeader(headerBuffer, label, view.getString(), 2);
        }
        if (this.fromHeader.length() > 0) {
            String fromLabel = StringDecoder.decode("", 84);
            TextBuffer fromView = this.fromHeader;
            addHeader(headerBuffer, fromLabel, fromView.getString(), 1);
        }
        if (this.replyToHeader.length() > 0) {
            String replyLabel = StringDecoder.decode("", 4);
            TextBuffer replyView = this.replyToHeader;
            addHeader(headerBuffer, replyLabel, replyView.getString(), 2);
        }
        if (this.bccHeader.length() > 0) {
            String bccLabel = StringDecoder.decode("", 46);
            TextBuffer bccView = this.bccHeader;
            addHeader(headerBuffer, bccLabel, bccView.getString(), 2);
        }
        if (this.ccHeader.length() > 0) {
            String ccLabel = StringDecoder.decode("", 6);
            TextBuffer ccView = this.ccHeader;
            addHeader(headerBuffer, ccLabel, ccView.getString(), 2);
        }
        if (this.messageIdHeader.length() > 0) {
            String messageLabel = StringDecoder.decode("", 5);
            TextBuffer messageView = this.messageIdHeader;
            addHeader(headerBuffer, messageLabel, messageView.getString(), 2);
        }
        if (this.keywordsHeader.length() > 0) {
            String keywordsLabel = StringDecoder.decode("", 82);
            TextBuffer keywordsView = this.keywordsHeader;
            addHeader(headerBuffer, keywordsLabel, keywordsView.getString(), 2);
        }
        if (this.organizationHeader.length() > 0) {
            String orgLabel = StringDecoder.decode("", 3245);
            TextBuffer orgView = this.organizationHeader;
            addHeader(headerBuffer, orgLabel, orgView.getString(), 2);
        }
        if (this.commentHeader.length() > 0) {
            String commentLabel = StringDecoder.decode("", 1197);
            TextBuffer commentView = this.commentHeader;
            addHeader(headerBuffer, commentLabel, commentView.getString(), 1);
        }
        // Attachment and body bytes are turned into text with encodeBytes before becoming header
        // values.
        if (this.attachmentData.length() > 0) {
            TextBuffer temp = new TextBuffer();
            byte[] target = this.attachmentData.getBytes();
            StringDecoder.encodeBytes(target, 0, this.attachmentData.length(), temp);
            String attachmentLabel = StringDecoder.decode("", 152);
            String attachmentContent = temp.getString();
            addHeader(headerBuffer, attachmentLabel, attachmentContent, 2);
        }
        if (this.bodyData.length() > 0) {
            TextBuffer temp = new TextBuffer();
            byte[] encodedBytes = this.bodyData.getBytes();
            StringDecoder.encodeBytes(encodedBytes, 0, this.bodyData.length(), temp);
            String bodyLabel = StringDecoder.decode("", -56);
            String bodyEncoded = temp.getString();
            addHeader(headerBuffer, bodyLabel, bodyEncoded, 2);
        }
        for (int index = 0; index < this.headers.size(); index++) {
            HashedPair header = (HashedPair) this.headers.get(index);
            addHeader(headerBuffer, header.leftDigest.getString(), header.rightDigest.getString(), header.width);
        }
        // The session is cleared before emitting, and endGroup runs after the last pair so the
        // output is complete when it is copied out.
        ScriptSession session = new ScriptSession(this, this);
        session.clear();
        for (int index = 0; index < headerBuffer.size(); index++) {
            HashedPair pair = (HashedPair) headerBuffer.get(index);
            session.emitWithPrefix(pair.leftDigest.getString(), pair.rightDigest.getString(), pair.width);
        }
        session.endGroup();
        out.set(session.getOutput());
        return out.getString();
    }

    /**
     * Raw bodyText is written as is. Otherwise the rendered text is converted to bytes and encoded
     * into out; in that branch toString always builds headers, because bodyText is empty.
     */
    public void writeTo(ByteStore out) {
        if (this.bodyText.length() > 0) {
            String bodyText = this.bodyText.getString();
            out.appendText(bodyText, this.bodyText.length());
        } else {
            String source = toString();
            byte[] raw = Base64Codec.getBytes(source);
            StringDecoder.encodeBytes(raw, 0, raw.length, out);
        }
    }

    /**
     * Also needs the session to answer hasOption, getText and getFilePath.
     */
    public void writeBody(ScriptSession session, boolean allowParts, int verificationFlags) {
        TextBuffer out = new TextBuffer();
        TextBuffer optionKey = new TextBuffer();
        TextBuffer line = new TextBuffer();
        String prefix = StringDecoder.decode("", -38);
        String suffix = StringDecoder.decode("", -94);
        // The session's file path is captured before any text is appended, and it is written back
        // only at the end, after verification passes.
        out.set(session.getFilePath());
        int counter = 1;
        session.appendText(StringDecoder.decode("", 6));
        boolean hasOption = session.hasOption(StringDecoder.decode("", 4));
        this.bodyLines.clear();
        // Collect each numbered block while the session still offers one
        while (hasOption) {
            line.set(prefix);
            line.appendChar('\n');
            line.append(session.getText());
            line.appendChar('\n');
            line.append(suffix);
            this.bodyLines.addString(line.getString());
            optionKey.set(StringDecoder.decode("", 4));
            optionKey.appendInt(++counter);
            optionKey.appendChar(']');
            hasOption = session.hasOption(optionKey.getString());
        }
        // Verification runs only when allowed and at least one block was found; otherwise the path
        // is appended unchecked.
        if (allowParts && this.bodyLines.count() > 0) {
            KeyRecord headerKey = new KeyRecord(7, this.bodyLines.getString(0), "", "");
            KeyRecord bodyKey;
            StringList sourceLines = this.bodyLines;
            Vector requestedParts = this.parts;
            if (requestedParts.size() > 0) {
                // For example, flags 0x13 become 0x03 whenever parts were supplied.
                verificationFlags &= ~0x10;
            }
            // Several blocks are joined, each followed by the same decoded separator, into a type
            // 9 record carrying the first block's attributes. A single block is verified through
            // the type 7 header record itself.
            if (sourceLines.count() > 1) {
                String aggregate = "";
                for (int index = 0; index < sourceLines.count(); index++) {
                    aggregate = aggregate + sourceLines.getString(index) + StringDecoder.decode("", 215);
                }
                bodyKey = new KeyRecord(9, aggregate, "", headerKey.getAttributeString());
            } else {
                bodyKey = headerKey;
            }
            // With no parts the verifier receives null rather than an empty list.
            Vector aliases = null;
            if (requestedParts.size() > 0) {
                aliases = new Vector();
                for (int partIndex = 0; partIndex < requestedParts.size(); partIndex++) {
                    aliases.add(((KeyRecord) requestedParts.get(partIndex)).getCertificate());
                }
            }
            CertChainVerifier verifier = new CertChainVerifier();
            verifier.setCertificates(aliases);
            int verificationResult = verifier.verify(bodyKey, "", verificationFlags);
            // Any nonzero result aborts with code 401; the flag text is appended only when
            // flagsToString returns something.
            if (verificationResult != 0) {
                String errorFlags = CryptoUtils.flagsToString(verificationResult);
                int errorCode = 401;
                String prefix2 = StringDecoder.decode("", 96);
                String message = Base64Codec.isEmpty(errorFlags) ? "" : StringDecoder.decode("", 5) + errorFlags;
                throw new CodedException(errorCode, prefix2 + message);
            }
            int keyTrust = headerKey.checkValidity();
            // Only a validity result of 0 passes; positive and negative results throw 401 with
            // different messages.
            if (keyTrust > 0) {
                throw new CodedException(401, StringDecoder.decode("", 3));
            }
            if (keyTrust < 0) {
                throw new CodedException(401, StringDecoder.decode("", 183));
            }
        }
        session.appendText(out.getString());
    }

    /**
     * Parts and required names are cleared too, so they must be added again before reuse.
     */
    public void reset() {
        this.toHeader.clear();
        this.fromHeader.clear();
        this.ccHeader.clear();
        this.bccHeader.clear();
        this.replyToHeader.clear();
        this.subjectHeader.clear();
        this.commentHeader.clear();
        this.keywordsHeader.clear();
        this.organizationHeader.clear();
        this.messageIdHeader.clear();
        this.attachmentData.clear();
        this.bodyData.clear();
        this.bodyText.clear();
        this.headers.clear();
        this.bodyLines.clear();
        this.requiredNames.clear();
        this.availableNames.clear();
        this.parts.clear();
        this.lastError = null;
    }

    /**
     * source is overwritten: name is first converted to bytes in a scratch buffer, then the
     * encoded form of those bytes replaces source's content.
     */
    public final void encodeText(String name, TextBuffer source) {
        TextBuffer headerBuffer = new TextBuffer();
        source.clear();
        StringDecoder.stringToBytes(name, headerBuffer);
        StringDecoder.encodeBytes(headerBuffer.getBytes(), 0, headerBuffer.length(), source);
    }
}
