/*
 * Encodes and decodes a BER SEQUENCE (tag 48, 0x30). It holds an optional [0] extensions block,
 * six children that are always present and come in a fixed order, and three optional
 * context-tagged slots [1], [2] and [3] (tags 161 to 163). writeTo writes the children into a
 * temporary BufferWriter and emits it as one node. decodeContent walks the same order and returns
 * the current position as soon as a child reports that it is not complete. For each optional
 * element, lengthEnabled serves as the presence flag: decoding sets it when the matching tag byte
 * appears, and encoding writes the element only when it is set.
 */
package app.crypto;

public class TlsHandshake extends BerElement {
    public OctetStringElement certificate;
    public OctetStringElement clientKeyExchange;
    public OptionalField extensions;
    public MessageProcessor finished;
    public DualStage serverKeyExchange;
    public BufferedFilter serverHello = new BufferedFilter();
    public RawContent clientHello = new RawContent();
    public BooleanSlot certificateRequest = new BooleanSlot();
    public BooleanSlot sessionTicket = new BooleanSlot();
    public BooleanSlot handshakeMessage = new BooleanSlot();
    /**
     * These flags record whether decodeContent has already decided if slot [1], [2] or [3] is
     * present. Once a flag is true, later calls on the same instance do not look at that tag byte
     * again.
     */
    public boolean seenCertRequest = false;
    public boolean seenTicket = false;
    public boolean seenFinished = false;

    public TlsHandshake() {
        // The extensions element gets tag 160 (0xA0, context [0] constructed), the same value
        // decodeContent compares against the first content byte.
        OptionalField optionalField = new OptionalField(160);
        this.extensions = optionalField;
        this.certificate = new OctetStringElement();
        this.serverKeyExchange = new DualStage();
        this.clientKeyExchange = new OctetStringElement();
        this.finished = new MessageProcessor();
        this.tag = 48;
        this.certificateRequest.tag = 161;
        this.sessionTicket.tag = 162;
        this.handshakeMessage.tag = 163;
        // All three slots start absent. decodeContent turns each one on only when its tag byte
        // appears, and writeTo skips any slot that is still off.
        this.certificateRequest.lengthEnabled = false;
        this.sessionTicket.lengthEnabled = false;
        this.handshakeMessage.lengthEnabled = false;
        optionalField.child = new LegacySettings();
    }

    @Override // app.crypto.BerElement
    public void writeTo(BufferWriter output) throws CodedException {
        TlsHandshake tlsHandshake;
        // Every child is written into this buffer first, so the whole content can be wrapped once
        // under the outer tag at the end.
        BufferWriter content = new BufferWriter();
        OptionalField optionalField = this.extensions;
        // Extensions come first and are written only when present. A decoded message without a
        // leading 0xA0 byte has this flag cleared, so re-encoding it leaves the extensions out as
        // well.
        if (optionalField.lengthEnabled) {
            optionalField.writeTo(content);
        }
        if (Integer.parseInt("0") != 0) {
            tlsHandshake = null;
        } else {
            this.clientHello.writeTo(content);
            tlsHandshake = this;
        }
        tlsHandshake.serverHello.writeTo(content);
        this.certificate.writeTo(content);
        this.serverKeyExchange.writeTo(content);
        this.clientKeyExchange.writeTo(content);
        this.finished.writeTo(content);
        // outerTag receives 48, so content.encode() wraps the joined children as the SEQUENCE.
        content.outerTag = this.tag;
        BooleanSlot requestSlot = this.certificateRequest;
        if (requestSlot.lengthEnabled) {
            // The tag is reset to 161 just before writing, so this slot is emitted as [1] whatever
            // its tag field held. The [2] and [3] slots below do the same with 162 and 163.
            requestSlot.tag = 161;
            content.writeTagged(requestSlot.content, requestSlot.tag);
        }
        BooleanSlot ticketSlot = this.sessionTicket;
        if (ticketSlot.lengthEnabled) {
            ticketSlot.tag = 162;
            content.writeTagged(ticketSlot.content, ticketSlot.tag);
        }
        BooleanSlot messageSlot = this.handshakeMessage;
        if (messageSlot.lengthEnabled) {
            messageSlot.tag = 163;
            content.writeTagged(messageSlot.content, messageSlot.tag);
        }
        output.writeNode(content.encode());
    }

    @Override // app.crypto.BerElement
    public int decodeContent(byte[] data, int offset) {
        int afterExtensions;
        int afterClientHello;
        int afterServerHello;
        int afterCertificate;
        int afterServerKeyExchange;
        int afterClientKeyExchange;
        int position;
        // When no bytes are left at offset, nothing is consumed and the offset is returned
        // unchanged.
        if (offset >= data.length) {
            return offset;
        }
        // Extensions are decoded only if the next byte is 0xA0. Otherwise they are marked absent
        // and the client hello is read from the same offset; for example, offset 2 with data[2] =
        // 0x04 gives afterExtensions = 2.
        if ((data[offset] & 255) == 160) {
            afterExtensions = this.extensions.decodeAt(data, offset);
        } else {
            this.extensions.lengthEnabled = false;
            afterExtensions = offset;
        }
        if (Integer.parseInt("0") != 0) {
            afterClientHello = 1;
        } else {
            afterClientHello = this.clientHello.decodeAt(data, afterExtensions);
        }
        // Each required child is decoded from where the previous one ended. If it is not complete,
        // the position reached so far is returned and the children after it are left untouched.
        if (!this.clientHello.complete) {
            return afterClientHello;
        }
        if (Integer.parseInt("0") != 0) {
            afterServerHello = 1;
        } else {
            afterServerHello = this.serverHello.decodeAt(data, afterClientHello);
        }
        if (!this.serverHello.complete) {
            return afterServerHello;
        }
        if (Integer.parseInt("0") != 0) {
            afterCertificate = 1;
        } else {
            afterCertificate = this.certificate.decodeAt(data, afterServerHello);
        }
        if (!this.certificate.complete) {
            return afterCertificate;
        }
        if (Integer.parseInt("0") != 0) {
            afterServerKeyExchange = 1;
        } else {
            afterServerKeyExchange = this.serverKeyExchange.decodeAt(data, afterCertificate);
        }
        if (!this.serverKeyExchange.complete) {
            return afterServerKeyExchange;
        }
        if (Integer.parseInt("0") != 0) {
            afterClientKeyExchange = 1;
        } else {
            afterClientKeyExchange = this.clientKeyExchange.decodeAt(data, afterServerKeyExchange);
        }
        if (!this.clientKeyExchange.complete) {
            return afterClientKeyExchange;
        }
        if (Integer.parseInt("0") != 0) {
            position = 1;
        } else {
            position = this.finished.decodeAt(data, afterClientKeyExchange);
        }
        if (!this.finished.complete) {
            return position;
        }
        // Whether [1] is present is decided once, from its tag byte. If the data ends here, the
        // method returns before setting seenCertRequest, so the check stays pending for a later
        // call.
        if (!this.seenCertRequest) {
            if (position >= data.length) {
                return position;
            }
            if ((data[position] & 255) == 161) {
                this.certificateRequest.lengthEnabled = true;
            }
            this.seenCertRequest = true;
        }
        BooleanSlot requestSlot = this.certificateRequest;
        if (requestSlot.lengthEnabled) {
            position = requestSlot.decodeAt(data, position);
        }
        // The [2] and [3] slots follow the same decide-once pattern, each reading the byte where
        // the previous optional slot ended.
        if (!this.seenTicket) {
            if (position >= data.length) {
                return position;
            }
            if ((data[position] & 255) == 162) {
                this.sessionTicket.lengthEnabled = true;
            }
            this.seenTicket = true;
        }
        BooleanSlot ticketSlot = this.sessionTicket;
        if (ticketSlot.lengthEnabled) {
            position = ticketSlot.decodeAt(data, position);
        }
        if (!this.seenFinished) {
            if (position >= data.length) {
                return position;
            }
            if ((data[position] & 255) == 163) {
                this.handshakeMessage.lengthEnabled = true;
            }
            this.seenFinished = true;
        }
        BooleanSlot messageSlot = this.handshakeMessage;
        if (messageSlot.lengthEnabled) {
            position = messageSlot.decodeAt(data, position);
        }
        // The position after the last optional slot is handed to decodeEoc, and its result is what
        // the method returns.
        return decodeEoc(data, position);
    }
}
