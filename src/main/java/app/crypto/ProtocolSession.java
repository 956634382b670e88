/*
 * Runs one keystore session: handleCommand reads and writes its settings, and runPhase drives one
 * operation at a time under the inherited lock. Phase 2 loads entries through a handler chosen
 * from protocolVersion, and phase 3 walks the certificate chain of connection and reports each
 * X.509 certificate. Reports go into output, which collectOutput creates just before phase 3. Each
 * report is also forwarded to a CertChainVerifier when the constructor's parent was a Marker2. A
 * phase can start only while state is 0; once the phase body has been entered, its finally block
 * sets state back to 0 and raises any pending error.
 */
package app.crypto;

import java.io.File;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Vector;

public class ProtocolSession extends ProtocolHandler {
    /**
     * 0 means idle; runPhase stores the running phase number here and resets it to 0 in its
     * finally block.
     */
    public int state;
    /**
     * Record whose chain phase 3 reads; most connection-related commands return "" or do nothing
     * while it is null.
     */
    public KeyRecord connection;
    /**
     * Selects the handler class in createHandler; the default of 4 picks KeyStoreCertStore.
     */
    public int protocolVersion;
    public byte[] payload;
    public String address;
    /**
     * Stays null until collectOutput assigns a buffer, and logDetail and logEntry append to it, so
     * they need that buffer in place first.
     */
    public StringBuffer output;
    public int validityDays;
    public int maxAttempts;
    public String identity;
    public String secret;
    public int keySize;
    public String keyAlias;
    public byte[] certData;
    public boolean enabled;
    public String label;
    public String description;
    public String comment;
    public MessageContext entryStore;
    public int logLevel;
    /**
     * Also cast to CertChainVerifier by logEntry, logDetail and log, so those casts only succeed
     * when the parent is that type.
     */
    public Marker2 serialInterface;

    /**
     * The engine goes to the superclass; the parent is kept only when it is a Marker2, otherwise
     * reports stay local to output.
     */
    public ProtocolSession(Object parent, Object engine) {
        super(engine);
        state = 0;
        connection = null;
        protocolVersion = 4;
        payload = ProtocolHandler.EMPTY_BYTES;
        address = "";
        output = null;
        validityDays = 365;
        maxAttempts = 0;
        identity = StringDecoder.a("", 6);
        secret = StringDecoder.a("", 6);
        new Vector<>();
        keySize = 2048;
        keyAlias = "";
        certData = ProtocolHandler.EMPTY_BYTES;
        enabled = false;
        label = "";
        description = StringDecoder.a("", 1575);
        comment = StringDecoder.a("", 100);
        entryStore = new MessageContext();
        logLevel = 1;
        serialInterface = null;
        if (parent instanceof Marker2) {
            serialInterface = (Marker2) parent;
        }
    }

    /**
     * Unlike ensureReady, a busy session here is recorded through setError with code 301 rather
     * than thrown at once.
     */
    public void verifyIdle() {
        synchronized (lock) {
            if (state != 0) {
                setError(new CodedException(301, StringDecoder.a("", 1643)));
            }
        }
    }

    /**
     * Phase 0 only runs the idle check; phases 1 and 4 are rejected, 2 loads entries, 3 reports
     * the chain, and any other value does nothing beyond claiming and releasing the session.
     */
    public void runPhase(int newState) {
        if (newState == 0) {
            verifyIdle();
            return;
        }
        // The idle check and the state assignment share one lock, so two callers cannot both claim
        // the session.
        synchronized (lock) {
            ensureReady();
            state = newState;
        }

        // The record is read once and written back in the finally block, so the phase works on one
        // consistent record.
        KeyRecord record = connection;
        try {
            switch (newState) {
                case 1:
                case 4:
                    throw new CodedException(702, StringDecoder.a(6, ""));
                case 2: {
                    KeyStoreAccess handler = createHandler();
                    try {
                        handler.loadEntries(this);
                    } catch (Exception ex) {
                        // Any loader failure is rewrapped as code 274 with the cause's description
                        // appended.
                        throw new CodedException(274, new StringBuilder().append(StringDecoder.a(78, "")).append(CodedException.describe(ex)).toString());
                    }
                    break;
                }
                case 3:
                    if (record != null) {
                        Certificate[] chain;
                        try {
                            chain = record.getCertificateChain();
                        } catch (Exception ex) {
                            throw new CodedException(274, new StringBuilder().append(StringDecoder.a(53, "")).append(CodedException.describe(ex)).toString());
                        }
                        // Entries that are not X509Certificate are skipped; each X.509 entry
                        // produces one logDetail call with status and reason 0.
                        for (int k = 0; k < chain.length; k++) {
                            if (chain[k] instanceof X509Certificate) {
                                X509Certificate x = (X509Certificate) chain[k];
                                String subjectName = x.getSubjectDN().getName();
                                String issuerName = x.getIssuerDN().getName();
                                // The serial number is written in base 16, so 255 becomes "ff".
                                String serialHex = x.getSerialNumber().toString(16);
                                byte[] encoded = x.getEncoded();
                                logDetail(encoded, subjectName, issuerName, serialHex, 0, 0);
                            }
                        }
                    } else {
                        throw new CodedException(274, StringDecoder.a(3, ""));
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Errors are handed to setError instead of escaping here, so the finally block still
            // runs and resets the session.
            setError(ex);
        } finally {
            synchronized (lock) {
                connection = record;
                state = 0;
                // State is already back to 0 when any pending error is raised, so the session is
                // reusable after a failure.
                throwPending();
            }
        }
    }

    public void setPayload(byte[] data) {
        // Stores a slice covering the whole input; a null array fails on data.length.
        payload = Base64Codec.slice(data, 0, data.length);
    }

    /**
     * Parses subjectName as a distinguished name into DER-style bytes cached per name, then
     * appends a tab-separated line. For "CN=A,O=B": 'CN' collects as key, '=' switches to value,
     * 'A' is collected, ',' flushes CN/A, and the last character flushes O/B.
     */
    public void logEntry(byte[] encoded, String subjectName, String issuerName, String serialHex, boolean trusted) {
        Marker2 sink = serialInterface;
        if (sink != null) {
            CertChainVerifier verifier = (CertChainVerifier) sink;
            String serialString = subjectName;
            Map fingerprints = verifier.settings;
            // Each subject name is parsed only once; later calls reuse the bytes cached in
            // verifier.settings.
            if (!fingerprints.containsKey(serialString)) {
                BufferWriter sequence = new BufferWriter();
                StringBuffer keyBuffer = new StringBuffer();
                StringBuffer valueBuffer = new StringBuffer();
                boolean inKey = true;
                boolean inQuotes = false;
                for (int p = 0; p < serialString.length(); p++) {
                    char ch = serialString.charAt(p);
                    if (inKey) {
                        if (ch == '=') {
                            inKey = false;
                        } else if (ch != ' ') {
                            // Spaces are dropped from keys, so the space after a comma never
                            // reaches the next key.
                            keyBuffer.append(ch);
                        }
                    } else {
                        boolean flushRequested = false;
                        // Inside double quotes a comma is kept as part of the value, so O="X, Y"
                        // stays one attribute.
                        if (inQuotes) {
                            if (ch == '"') {
                                inQuotes = false;
                            } else {
                                valueBuffer.append(ch);
                            }
                        } else if (ch == '"') {
                            inQuotes = true;
                        } else if (ch == ',') {
                            inKey = true;
                            flushRequested = true;
                        } else {
                            valueBuffer.append(ch);
                        }
                        if (p == serialString.length() - 1) {
                            flushRequested = true;
                        }
                        if (flushRequested) {
                            String rawKey = keyBuffer.toString();
                            String value = valueBuffer.toString();
                            BufferWriter entry = new BufferWriter();
                            // The attribute name is mapped to an OID through verifier.attributes,
                            // falling back to the raw name when unmapped.
                            String oid = (String) verifier.attributes.get(rawKey);
                            if (oid == null) {
                                oid = rawKey;
                            }
                            entry.writeOid(oid);
                            byte[] rawBytes = Base64Codec.getBytesLatin(value);
                            // ASN.1 universal tags: 12 is UTF8String, 19 PrintableString and 22
                            // IA5String, chosen from the OID.
                            int tag = 12;
                            if (oid.equals(StringDecoder.a("", -33)) || oid.equals(StringDecoder.a("", 88)) || oid.equals(StringDecoder.a("", 135))) {
                                tag = 19;
                            } else if (oid.equals(StringDecoder.a("", -55)) || oid.equals(StringDecoder.a("", 999)) || oid.equals(StringDecoder.a("", 135)) || oid.equals(StringDecoder.a("", 4))) {
                                tag = 22;
                            }
                            entry.writeTagged(rawBytes, tag);
                            entry.setConstructed();
                            BufferWriter wrapper = new BufferWriter();
                            // Tag 49 (0x31, SET) wraps each attribute, and tag 48 (0x30, SEQUENCE)
                            // wraps the whole name, as in a DER distinguished name.
                            wrapper.outerTag = 49;
                            wrapper.writeNode(entry);
                            sequence.writeNode(wrapper);
                            valueBuffer.setLength(0);
                            keyBuffer.setLength(0);
                            flushRequested = false;
                        }
                    }
                }
                sequence.outerTag = 48;
                fingerprints.put(serialString, sequence.getEncoded());
                // While the verifier is loading, the certificate bytes are also parsed and added
                // to the shared trustedIssuers collection.
                if (verifier.loading) {
                    CertChainVerifier.trustedIssuers.add(CryptoUtils.parseCertificate(encoded));
                }
            }
        }
        output.append(new StringBuilder().append(subjectName).append('\t').append(issuerName).append('\t').append(serialHex).append('\t').append(trusted).append(ByteConstants.a()).toString());
    }

    public void logDetail(byte[] encoded, String subjectName, String issuerName, String serialHex, int status, int reason) {
        // The lock keeps the verifier call and the output line from interleaving with another
        // report.
        synchronized (lock) {
            Marker2 serialInterface = this.serialInterface;
            if (serialInterface != null) {
                ((CertChainVerifier) serialInterface).matchCertificate(encoded, subjectName, issuerName, serialHex, status, reason);
            }
            // Status and reason are written in hex, so the zeros passed by phase 3 appear as
            // "0\t0".
            output.append(new StringBuilder().append(subjectName).append('\t').append(issuerName).append('\t').append(serialHex).append('\t').append(Integer.toHexString(status)).append('\t').append(Integer.toHexString(reason)).append(ByteConstants.a()).toString());
        }
    }

    /**
     * Runs only at logLevel 3 or above. If the decoded source names an existing file, the file's
     * bytes replace it, and encoded bytes are transformed with mode 1 before logging.
     */
    public void logSource(byte[] source, String subjectName) {
        if (logLevel < 3) {
            return;
        }
        if (new File(Base64Codec.decodeDefault(source)).exists()) {
            source = CryptoUtils.readFileBytes(Base64Codec.decodeDefault(source));
        }
        if (Base64Codec.isEncoded(source)) {
            source = Base64Codec.transformWithMode(1, source);
        }
        log(3, new StringBuilder().append(subjectName).append(StringDecoder.a(-53, "")).append(Base64Codec.decodeDefault(source)).toString(), StringDecoder.a(7, ""));
    }

    public void logInfo(String text) {
        log(1, text, StringDecoder.a("", 5));
    }

    public void log(int level, String text, String prefix) {
        // Messages above logLevel are dropped; with the default of 1 only level 1 passes.
        if (level > logLevel) {
            return;
        }
        // When the text ends with the given marker, its last two characters are cut off before
        // delivery.
        if (text.endsWith(StringDecoder.a("", 6))) {
            text = text.substring(0, text.length() - 2);
        }
        // Without a sink the message is discarded after filtering.
        Marker2 sink = serialInterface;
        if (sink != null) {
            ((CertChainVerifier) sink).notifyStatus(level, text, prefix);
        }
    }

    /**
     * A fresh buffer per call, so the result holds only the lines from this run of phase 3; if the
     * phase raises an error nothing is returned.
     */
    public String collectOutput() {
        output = new StringBuffer();
        runPhase(3);
        return output.toString();
    }

    @Override
    public String handleCommand(Directive command) throws CodedException {
        if (command.matches(StringDecoder.a(3, ""))) {
            if (command.valueless && connection != null) {
                return connection.header == null ? "" : connection.header.text;
            }
        } else if (command.matches(StringDecoder.a(156, ""))) {
            if (command.valueless) {
                return new StringBuilder().append("").append(validityDays).toString();
            }
            validityDays = command.getIntArgument();
        } else if (command.matches(StringDecoder.a(77, ""))) {
            if (command.valueless) {
                return new StringBuilder().append("").append(maxAttempts).toString();
            }
            maxAttempts = command.getIntArgument();
        } else if (command.matches(StringDecoder.a(4, ""))) {
            if (command.valueless) {
                return new StringBuilder().append("").append(keySize).toString();
            }
            keySize = command.getIntArgument();
        } else if (command.matches(StringDecoder.a(158, ""))) {
            if (command.valueless) {
                return identity;
            }
            // A null argument is stored as "" here, whereas comment, description, keyAlias and
            // label accept null.
            identity = command.argument != null ? command.argument : "";
        } else if (command.matches(StringDecoder.a(1947, ""))) {
            if (command.valueless) {
                return secret;
            }
            secret = command.argument != null ? command.argument : "";
        } else if (command.matches(StringDecoder.a(-52, ""))) {
            if (command.valueless) {
                return new StringBuilder().append("").append(CryptoUtils.counter).toString();
            }
            // CryptoUtils.counter is static, so this setting affects every session.
            CryptoUtils.counter = command.getIntArgument();
        } else if (command.matches(StringDecoder.a(3, ""))) {
            if (command.valueless) {
                return connection == null ? "" : new StringBuilder().append("").append(connection.getLevel()).toString();
            }
            if (connection != null) {
                // The record is made mutable only for the setLevel call, and the finally block
                // restores the old flag even if setLevel throws.
                boolean wasMutable = connection.mutable;
                connection.mutable = true;
                try {
                    connection.setLevel(command.getIntArgument());
                } finally {
                    connection.mutable = wasMutable;
                }
            }
        } else if (command.matches(StringDecoder.a(53, ""))) {
            if (command.valueless) {
                return connection == null ? "" : CryptoUtils.toBytes(connection.getLevel());
            }
            if (connection != null) {
                boolean wasMutable = connection.mutable;
                connection.mutable = true;
                try {
                    String argument = command.argument;
                    if (!connection.mutable) {
                        throw new CodedException(202, StringDecoder.a("", 5));
                    }
                    connection.setLevel(CryptoUtils.parseFlags(argument));
                } finally {
                    connection.mutable = wasMutable;
                }
            }
        } else if (command.matches(StringDecoder.a(142, ""))) {
            if (command.valueless) {
                return connection == null ? "" : connection.getAttributeString();
            }
            if (connection != null) {
                boolean wasMutable = connection.mutable;
                connection.mutable = true;
                try {
                    connection.putValue(command.argument);
                } finally {
                    connection.mutable = wasMutable;
                }
            }
        } else if (command.matches(StringDecoder.a(112, "")) && command.valueless) {
            if (connection != null) {
                return Base64Codec.nullToEmpty(connection.getSealedData());
            }
        } else if (command.matches(StringDecoder.a(81, "")) && command.valueless) {
            // Returns "true" only when connection, its header and header.valid are all present and
            // true.
            return new StringBuilder().append("").append(connection != null && connection.header != null && connection.header.valid).toString();
        } else if (command.matches(StringDecoder.a(-3, ""))) {
            if (command.valueless) {
                return comment;
            }
            comment = command.argument;
        } else if (command.matches(StringDecoder.a(5, ""))) {
            if (command.valueless) {
                return description;
            }
            description = command.argument;
        } else if (command.matches(StringDecoder.a(29, ""))) {
            if (command.valueless) {
                return keyAlias;
            }
            keyAlias = command.argument;
        } else if (command.matches(StringDecoder.a(183, "")) && command.valueless) {
            // The certificate data is transformed with mode 8 first when it is in encoded form,
            // then decoded to a string.
            return Base64Codec.decodeDefault(Base64Codec.isEncoded(certData) ? Base64Codec.transformWithMode(8, certData) : certData);
        } else if (command.matches(StringDecoder.a(-69, "")) && command.valueless) {
            return Base64Codec.decodeDefault(Base64Codec.isEncoded(certData) ? Base64Codec.transformWithMode(8, certData) : certData);
        } else if (command.matches(StringDecoder.a(-105, ""))) {
            if (command.valueless) {
                return connection == null ? "" : (String) connection.getAttributes().get(StringDecoder.a(573 / 91, ""));
            }
            // Unlike the level setters, which silently skip a null connection, these attribute
            // writes raise code 202.
            if (connection == null) {
                throw new CodedException(202, StringDecoder.a(21, ""));
            }
            connection.getAttributes().put(StringDecoder.a(1247 / 194, ""), command.argument);
        } else if (command.matches(StringDecoder.a(3, ""))) {
            if (command.valueless) {
                return connection == null ? "" : (String) connection.getAttributes().get(StringDecoder.a(35 * 33, ""));
            }
            if (connection == null) {
                throw new CodedException(202, StringDecoder.a(23, ""));
            }
            connection.getAttributes().put(StringDecoder.a(51 - 57, ""), command.argument);
        } else if (command.matches(StringDecoder.a(3, ""))) {
            if (command.valueless) {
                return connection == null ? "" : (String) connection.getAttributes().get(StringDecoder.a(1051 / 222, ""));
            }
            if (connection == null) {
                throw new CodedException(202, StringDecoder.a(85, ""));
            }
            connection.getAttributes().put(StringDecoder.a(220 / 52, ""), command.argument);
        } else if (command.matches(StringDecoder.a(22, ""))) {
            if (command.valueless) {
                return connection == null ? "" : (String) connection.getAttributes().get(StringDecoder.a(-47 - -36, ""));
            }
            if (connection == null) {
                throw new CodedException(202, StringDecoder.a(-8, ""));
            }
            connection.getAttributes().put(StringDecoder.a(606 / 88, ""), command.argument);
        } else if (command.matches(StringDecoder.a(2805, "")) && command.valueless) {
            return "";
        } else if (command.matches(StringDecoder.a(145, ""))) {
            if (command.valueless) {
                String target = StringDecoder.a(31, "");
                KeyExchangeState found = null;
                // The read finds the first stored entry whose suite status message equals the
                // target and exports it, or returns "".
                for (int i = 0; i < entryStore.entries.size(); i++) {
                    KeyExchangeState suite = ((ConnectionState) entryStore.entries.get(i)).suite;
                    if (suite != null && suite.getStatusMessage().equals(target)) {
                        found = suite;
                        break;
                    }
                }
                return found == null ? "" : CryptoUtils.exportKey(found);
            }
            // A write parses the argument into a new suite, rejects it with 202 if parsing fails
            // or required data is missing, removes the first matching entry, then tags and adds
            // the new suite.
            KeyExchangeState suite = new KeyExchangeState();
            try {
                CryptoUtils.loadConfig(suite, command.argument);
            } catch (Exception ex) {
                throw new CodedException(202, new StringBuilder().append(StringDecoder.a(107, "")).append(CodedException.describe(ex)).toString());
            }
            if (!suite.hasRequiredData()) {
                throw new CodedException(202, StringDecoder.a(101, ""));
            }
            String target = StringDecoder.a(47, "");
            for (int j = 0; j < entryStore.entries.size(); j++) {
                KeyExchangeState existing = ((ConnectionState) entryStore.entries.get(j)).suite;
                if (existing != null && existing.getStatusMessage().equals(target)) {
                    entryStore.entries.removeElementAt(j);
                    break;
                }
            }
            suite.attributes.put(StringDecoder.a("", 11 * 17), StringDecoder.a(211, ""));
            entryStore.addNode(suite);
        } else if (command.matches(StringDecoder.a(943, "")) && command.valueless) {
            // Both encodings are returned, joined by a separator, only when a source exists and
            // has its required data.
            boolean present = (entryStore.getSource() != null && entryStore.getSource().hasRequiredData());
            if (!present) {
                return "";
            }
            return new StringBuilder().append(CryptoUtils.encodeMessageWithKey(entryStore.getSource(), "")).append(StringDecoder.a(91 + 15, "")).append(CryptoUtils.encodeMessage(entryStore.getSource())).toString();
        } else {
            if (command.matches(StringDecoder.a(4, ""))) {
                if (command.valueless) {
                    return label;
                }
                label = command.argument;
            } else if (command.matches(StringDecoder.a(158, ""))) {
                if (command.valueless) {
                    return new StringBuilder().append("").append(logLevel).toString();
                }
                logLevel = command.getIntArgument();
            } else if (command.matches(StringDecoder.a(-72, ""))) {
                if (command.valueless) {
                    return new StringBuilder().append("").append(enabled).toString();
                }
                // The boolean comes from isAffirmative rather than a plain string comparison.
                enabled = command.isAffirmative();
            } else {
                return super.handleCommand(command);
            }
        }
        return "";
    }

    /**
     * Unlike verifyIdle, a busy session here raises code 143 at once; throwPending then raises any
     * error left from an earlier phase before a new one starts.
     */
    public final void ensureReady() {
        synchronized (lock) {
            if (state != 0) {
                throw new CodedException(143, StringDecoder.a("", -13));
            }
            throwPending();
        }
    }

    /**
     * Versions 11 and 12 use BundleParser. checksEnabled, or version 4 or 5, uses
     * KeyStoreCertStore, so checksEnabled also overrides 2 and 3. Other versions below 6 raise
     * code 271, and 6 to 10 or above 12 use KeyStoreImpl.
     */
    public final KeyStoreAccess createHandler() {
        log(1, new StringBuilder().append(StringDecoder.a(2793, "")).append(CryptoUtils.messageForCode(protocolVersion)).append(StringDecoder.a(117 / 31, "")).append(address).toString(), StringDecoder.a("", 5));
        logSource(payload, StringDecoder.a(54 + 36, ""));
        KeyStoreAccess handler;
        if (protocolVersion == 11 || protocolVersion == 12) {
            handler = new BundleParser();
        } else if (ProtocolHandler.checksEnabled || protocolVersion == 5 || protocolVersion == 4) {
            handler = new KeyStoreCertStore();
        } else if (protocolVersion == 3 || protocolVersion == 2) {
            handler = new Pkcs12KeyStore();
        } else if (protocolVersion < 6) {
            throw new CodedException(271, StringDecoder.a(4, ""));
        } else {
            handler = new KeyStoreImpl();
        }
        // The handler receives the version, payload and address before it is returned to runPhase
        // for loadEntries.
        handler.setKeyEntry(protocolVersion, payload, address);
        logInfo(StringDecoder.a(312 / 100, ""));
        return handler;
    }
}
