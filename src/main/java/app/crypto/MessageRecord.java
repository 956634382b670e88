package app.crypto;

import java.util.Vector;

/*
 * The JOSE header of a JWE (RFC 7516) over the header parameters MailMessage holds. type is the
 * "alg" value, 0-16 in the order of RFC 7518 section 4.1 (RSA1_5, RSA-OAEP, RSA-OAEP-256,
 * A128KW/A192KW/A256KW, dir, ECDH-ES, ECDH-ES+A128KW/+A192KW/+A256KW, A128GCMKW/A192GCMKW/A256GCMKW,
 * PBES2-HS256+A128KW/HS384+A192KW/HS512+A256KW); format the "enc" value, 0-5 in the order of
 * section 5.1 (A128CBC-HS256, A192CBC-HS384, A256CBC-HS512, A128GCM, A192GCM, A256GCM). label is
 * "zip", header the "epk" key, primary/secondary "apu"/"apv", trailer "p2s" and level "p2c";
 * MailMessage's attachment and body bytes are the "iv" and "tag" of the GCM key wrap.
 */
public class MessageRecord extends MailMessage {
    public static final String[] TYPE_NAMES = { "RSA1_5", "RSA-OAEP", "RSA-OAEP-256", "A128KW", "A192KW", "A256KW",
            "dir", "ECDH-ES", "ECDH-ES+A128KW", "ECDH-ES+A192KW", "ECDH-ES+A256KW", "A128GCMKW", "A192GCMKW",
            "A256GCMKW", "PBES2-HS256+A128KW", "PBES2-HS384+A192KW", "PBES2-HS512+A256KW" };
    public static final String[] FORMAT_NAMES = { "A128CBC-HS256", "A192CBC-HS384", "A256CBC-HS512", "A128GCM",
            "A192GCM", "A256GCM" };
    public int type;
    public int format;
    public int level;
    public TextBuffer label = new TextBuffer();
    public TextBuffer primary = new TextBuffer();
    public TextBuffer secondary = new TextBuffer();
    public TextBuffer trailer = new TextBuffer();
    public StreamState header = new StreamState();

    /* MailMessage's constructor calls this before the fields of this class exist. */
    @Override
    public void reset() {
        // Field initializers run in order with header last, so a non-null header means the four
        // buffers exist too. type, format and level have no initializers, so the values set here
        // survive construction. An initializer on them would overwrite these values.
        super.reset();
        this.type = -1;
        this.format = -1;
        this.level = 0;
        if (this.header != null) {
            this.label.clear();
            this.primary.clear();
            this.secondary.clear();
            this.trailer.clear();
            this.header.reset();
        }
    }

    /**
     * Exact, case-sensitive match. An unknown or null name gives -1, and names must hold no null.
     */
    public static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public void setType(String name) {
        // An unknown alg leaves type -1, so isValid fails and buildHeaders omits alg.
        this.type = indexOf(TYPE_NAMES, name);
    }

    public void setFormat(String name) {
        this.format = indexOf(FORMAT_NAMES, name);
    }

    public String getAlgorithmId() {
        return this.type >= 0 && this.type < TYPE_NAMES.length ? TYPE_NAMES[this.type] : "";
    }

    public String getEncryptionId() {
        return this.format >= 0 && this.format < FORMAT_NAMES.length ? FORMAT_NAMES[this.format] : "";
    }

    public String getLabel() {
        return this.label.getString();
    }

    /* The content encryption key length in bytes: both keys of CBC-HMAC, or the AES key of GCM. */
    public int getKeyLength() {
        // CBC-HMAC counts the MAC and AES keys together: A128CBC-HS256 is 16 + 16 = 32. An unset
        // or unknown enc gives 0.
        switch (this.format) {
        case 0:
            return 32;
        case 1:
            return 48;
        case 2:
            return 64;
        case 3:
            return 16;
        case 4:
            return 24;
        case 5:
            return 32;
        default:
            return 0;
        }
    }

    /**
     * These ranges follow the order of TYPE_NAMES, so reordering that array changes every
     * predicate here.
     */
    public boolean isKeyTransport() {
        return this.type >= 0 && this.type <= 2;
    }

    public boolean isKeyWrap() {
        return this.type >= 3 && this.type <= 5;
    }

    public boolean isDirect() {
        return this.type == 6;
    }

    public boolean isKeyAgreement() {
        return this.type >= 7 && this.type <= 10;
    }

    public boolean isGcmKeyWrap() {
        return this.type >= 11 && this.type <= 13;
    }

    public boolean isPasswordBased() {
        return this.type >= 14 && this.type <= 16;
    }

    public boolean isCbcHmac() {
        return this.format >= 0 && this.format <= 2;
    }

    public boolean isGcm() {
        return this.format >= 3 && this.format <= 5;
    }

    /* dir and ECDH-ES use the agreed or shared key directly: the JWE Encrypted Key is empty. */
    public boolean forbidsEncryptedKey() {
        // ECDH-ES+A128KW to +A256KW (8-10) wrap a key, so only 6 and 7 match.
        return this.type == 6 || this.type == 7;
    }

    public boolean isValid() {
        return this.type >= 0 && this.format >= 0;
    }

    @Override
    public void buildHeaders(Vector dest) {
        // One buffer is reused for every Base64 value and cleared before each one.
        TextBuffer text = new TextBuffer();
        // Members go out in the fixed order alg, enc, zip, epk, apu, apv, p2s, p2c. Unset, empty
        // or zero ones are skipped.
        if (this.type >= 0) {
            addHeader(dest, "alg", getAlgorithmId(), 2);
        }
        if (this.format >= 0) {
            addHeader(dest, "enc", getEncryptionId(), 2);
        }
        if (this.label.length() > 0) {
            addHeader(dest, "zip", this.label.getString(), 2);
        }
        if (this.header.state.hasPublic()) {
            addHeader(dest, "epk", writeKey(this.header.state), 0);
        }
        if (this.primary.length() > 0) {
            text.clear();
            StringDecoder.encodeBase64(this.primary.getBytes(), 0, this.primary.length(), text);
            addHeader(dest, "apu", text.getString(), 2);
        }
        if (this.secondary.length() > 0) {
            text.clear();
            StringDecoder.encodeBase64(this.secondary.getBytes(), 0, this.secondary.length(), text);
            addHeader(dest, "apv", text.getString(), 2);
        }
        if (this.trailer.length() > 0) {
            text.clear();
            StringDecoder.encodeBase64(this.trailer.getBytes(), 0, this.trailer.length(), text);
            addHeader(dest, "p2s", text.getString(), 2);
        }
        if (this.level > 0) {
            addHeader(dest, "p2c", Integer.toString(this.level), 3);
        }
    }

    /* The public key as a JWK (RFC 7518 section 6.2, RFC 8037 for X25519/X448). */
    public static String writeKey(KeyPair key) {
        ScriptSession json = new ScriptSession(null, new Object());
        TextBuffer text = new TextBuffer();
        // Keys outside group zero are OKP with a single x. EC keys take x from curveKeyB and y
        // from curveKeyC.
        boolean octet = !key.isGroupZero();
        json.clear();
        json.emitWithPrefix("kty", octet ? "OKP" : "EC", 2);
        json.emitWithPrefix("crv", KeyPair.nameOf(key.keyType), 2);
        byte[] x = octet ? key.publicKey : key.curveKeyB;
        StringDecoder.encodeBase64(x, 0, x.length, text);
        json.emitWithPrefix("x", text.getString(), 2);
        if (!octet) {
            text.clear();
            StringDecoder.encodeBase64(key.curveKeyC, 0, key.curveKeyC.length, text);
            json.emitWithPrefix("y", text.getString(), 2);
        }
        json.endGroup();
        return json.getOutput();
    }

    /* Reads the JWK the session has selected (an "epk" member) into state. */
    public static void readKey(ScriptSession info, StreamState state) {
        ScriptSession json = new ScriptSession(null, new Object());
        json.source = info.getText();
        json.loadInput();
        KeyPair key = new KeyPair();
        TextBuffer bytes = new TextBuffer();
        // Order matters: the assignment sets keyType before isGroupZero reads it. Each getText
        // reads what the preceding hasOption selected. A missing crv, an unknown curve name or a
        // missing x all throw code 105.
        if (!json.hasOption("/*/crv") || (key.keyType = KeyPair.indexOfName(json.getText())) < 0 || !json.hasOption("/*/x")) {
            throw new CodedException(105, "bad epk");
        }
        StringDecoder.decodeBase64(json.getText(), bytes);
        if (!key.isGroupZero()) {
            key.publicKey = bytes.getBytes();
        } else {
            key.curveKeyB = bytes.getBytes();
            // Cleared so that y decodes into an empty buffer. An EC key without y also throws 105.
            bytes.clear();
            if (!json.hasOption("/*/y")) {
                throw new CodedException(105, "bad epk");
            }
            StringDecoder.decodeBase64(json.getText(), bytes);
            key.curveKeyC = bytes.getBytes();
        }
        state.loadState(key, false);
    }
}
