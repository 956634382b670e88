/*
 * Reads a password-protected key container and collects its certificates and keys. When
 * Base64Codec.isEncodedBytes rejects the input, the bytes first go through
 * Base64Codec.transformRange. The outer TriStage structure is then unpacked, and each inner block
 * is either parsed directly or decrypted and then parsed. parseAttributes fills two groups of
 * parallel vectors, one for certificate entries and one for key entries, which valueOf links by
 * index. decrypt reads the shared password field, which decryptSafely swaps for a retry and then
 * restores.
 */
package app.crypto;

import java.util.Vector;

public class EnvelopeParser {

    /**
     * Built from the first certificate only; stays null when load finds no certificates or gets
     * empty input.
     */
    public MessageCodec2 contentInfo;
    public KeyExchangeState keyStore;
    public String password;
    public String algorithm;
    /**
     * certificates, signerInfos and recipientInfos get one element each per certificate entry, so
     * one index refers to one entry across all three.
     */
    public Vector certificates;
    public Vector signerInfos;
    public Vector recipientInfos;
    /**
     * values, names and extensions are filled per key entry, and valueOf relies on names and
     * values sharing indexes.
     */
    public Vector values;
    public Vector names;
    public Vector extensions;

    public EnvelopeParser() {
        certificates = new Vector();
        signerInfos = new Vector();
        recipientInfos = new Vector();
        values = new Vector();
        names = new Vector();
        extensions = new Vector();
        byte[] emptyBytes = ProtocolHandler.EMPTY_BYTES;
        contentInfo = null;
        keyStore = null;
        // Starts empty and is replaced by load before any decryption reads it.
        password = "";
        algorithm = "";
    }

    public void load(byte[] data, String password) throws CodedException {
        byte[] decoded = data;
        // Null or zero-length data returns without error and leaves every field as the constructor
        // set it.
        if (decoded != null && decoded.length != 0) {
            boolean isEncoded = Base64Codec.isEncodedBytes(data);
            if (!isEncoded) {
                decoded = Base64Codec.transformRange(1, data, 0, data.length);
            }
            // Must be stored before decoding, because decrypt reads this field rather than taking
            // the password as an argument.
            this.password = password;

            TriStage ds = new TriStage();
            ds.decode(decoded);

            SequenceOfElement sequence = new SequenceOfElement();
            ChunkDecoder rec = ds.authSafe;
            // If the outer content is not an OutputFilter, the sequence stays empty and no blocks
            // are parsed.
            if (rec.matchWindow.child instanceof OutputFilter) {
                OutputFilter tf = (OutputFilter) ds.authSafe.matchWindow.child;
                sequence.decode(tf.content);
            }
            // Blocks whose child is neither OutputFilter nor SequenceElement3 are skipped without
            // error.
            for (int i = 0; i < sequence.size(); i++) {
                rec = (ChunkDecoder) sequence.elementAt(i);
                OptionalField e = rec.matchWindow;
                if (e.child instanceof OutputFilter) {
                    OutputFilter tf = (OutputFilter) e.child;
                    parseAttributes(tf.content);
                } else if (e.child instanceof SequenceElement3) {
                    // encrypted block: decrypt first, then parse its attributes
                    SequenceElement3 st = (SequenceElement3) e.child;
                    String v = st.payload.certStore.algorithm.oid;
                    BerElement ee = st.payload.certStore.parameters;
                    // decryptSafely may try a second password before the block reaches
                    // parseAttributes.
                    byte[] eb = decryptSafely(st.payload.filter.content, v, ee);
                    parseAttributes(eb);
                }
            }

            MessageCodec2 co = null;
            if (certificates.size() != 0)
                co = new MessageCodec2((ChoiceElement) certificates.get(0));
            contentInfo = co;
            // The first signer attribute is used as a key into names, so a certificate links to
            // the key entry whose name attribute holds the same string.
            String sess = signerInfos.size() != 0 ? valueOf((String) signerInfos.get(0)) : "";
            if (!Base64Codec.isEmpty(sess)) {
                keyStore = new KeyExchangeState();
                CryptoHelper.loadConfig(keyStore, valueOf((String) signerInfos.get(0)));
            }
        }
    }

    /**
     * Linear search; with duplicate names the first match wins, and a missing name gives the empty
     * string.
     */
    public String valueOf(String oid) {
        for (int i = 0; i < names.size(); i++) {
            if (((String) names.get(i)).equals(oid)) {
                return (String) values.get(i);
            }
        }
        return "";
    }

    public final void parseAttributes(byte[] data) {
        // Each decoded element is cast to BufferedDecoder, so data must hold a list of such
        // entries.
        ConstructedElement ie = new ItemList();
        ie.decode(data);

        for (int j = 0; j < ie.size(); j++) {
            BufferedDecoder be = (BufferedDecoder) ie.elementAt(j);
            if (be.body.child instanceof RecordCodec) {
                RecordCodec cc = (RecordCodec) be.body.child;
                // Only RecordCodec entries with this one type identifier count as certificates;
                // other RecordCodec entries are ignored.
                if (cc.buffer.oid.equals(StringDecoder.Codec.decode("", 63 * 41))) {
                    BerElement certificate = new ChoiceElement();
                    certificate.decode(((ByteArrayChunk) cc.decoder.child).content);
                    // findValue returns the empty string for a missing attribute, so all three
                    // vectors still grow together.
                    signerInfos.add(findValue(be.trailer.elements, StringDecoder.Codec.decode("", 56 - 4)));
                    recipientInfos.add(findValue(be.trailer.elements, StringDecoder.Codec.decode("", 19 * 11)));
                    certificates.add(certificate);
                }
            } else if (be.body.child instanceof RecordEncoder) {
                // A RecordEncoder entry is a key entry; its two trailer attributes are stored
                // before the content is decrypted.
                names.add(findValue(be.trailer.elements, StringDecoder.Codec.decode("", 49 * 57)));
                extensions.add(findValue(be.trailer.elements, StringDecoder.Codec.decode("", 705 / 152)));
                byte[] content = extractContent((RecordEncoder) be.body.child);
                // extractContent's output is passed through signWith and decodeDefault before it
                // is stored.
                values.add(Base64Codec.decodeDefault(Base64Codec.signWith(content, StringDecoder.Codec.decode("", 99 - 3))));
            }
        }
    }

    /**
     * Scans the attribute pairs in order and reads only the first value of the matching
     * attribute's set.
     */
    public final String findValue(Vector attrs, String oid) {
        for (int j = 0; j < attrs.size(); j++) {
            FallbackWriter mb = (FallbackWriter) attrs.get(j);
            if (mb.first.oid.equals(oid)) {
                ConstructedElement e = mb.second;
                BerElement i = e.elementAt(0);
                byte[] ii = i.content;

                // Tag 4 is the BER OCTET STRING tag; the bytes are read as an unsigned number and
                // returned as text.
                if (oid.equals(StringDecoder.Codec.decode("", 150)) && i.tag == 4) {
                    StringBuilder sb = new StringBuilder();
                    return sb.append("").append(Base64Codec.readUnsigned(ii, 0, ii.length)).toString();
                }
                // Tag 30 is the BER BMPString tag. If the identifier matches but the tag differs,
                // the loop continues and can end with the empty string.
                if (oid.equals(StringDecoder.Codec.decode("", -89)) && i.tag == 30) {
                    String res = Base64Codec.decodeWith(ii, StringDecoder.Codec.decode("", 1617));
                    // drop trailing NUL characters
                    for (; res.length() > 0 && res.charAt(res.length() - 1) == 0; ) {
                        res = res.substring(0, res.length() - 1);
                    }
                    return res;
                }
            }
        }
        return "";
    }

    public final byte[] decryptSafely(byte[] ba, String alg, BerElement params) {
        byte[] c2 = decrypt(ba, alg, params);
        // A retry happens only when the password equals the empty string and
        // BufferWriter.isWellFormed rejects the first result; otherwise the first result returns
        // as is.
        boolean fallback = (password.equals("") || password.equals("")) && !BufferWriter.isWellFormed(c2);
        if (!fallback) {
            return c2;
        }
        // retry with the alternative password, keeping the first result unless the retry is well formed
        String saved = password;
        byte[] result = c2;
        try {
            password = saved.equals("") ? "" : "";
            // Any exception from the retry is swallowed, so the caller gets the first result.
            byte[] c = decrypt(ba, alg, params);
            if (BufferWriter.isWellFormed(c))
                result = c;
        } catch (Exception ex) {
            // keep the first result
        } finally {
            // The password is restored even when the retry throws, so later blocks decrypt with
            // the password load stored.
            password = saved;
        }
        return result;
    }

    public final byte[] decrypt(byte[] ba, String alg, BerElement params) {
        // Key size in bits, chosen by algorithm identifier; an unmatched identifier leaves 0,
        // which later gives a zero-byte key.
        int ks = 0;
        if (alg.equals(StringDecoder.Codec.decodeAt(-3, ""))) {
            ks = 128;
        } else if (alg.equals(StringDecoder.Codec.decodeAt(-5, ""))) {
            ks = 40;
        } else if (alg.equals(StringDecoder.Codec.decodeAt(-13, ""))) {
            ks = 192;
        } else if (alg.equals(StringDecoder.Codec.decodeAt(3, "")) || alg.equals(StringDecoder.Codec.decodeAt(4, ""))) {
            ks = 128;
        } else if (alg.equals(StringDecoder.Codec.decodeAt(-79, ""))) {
            ks = 40;
        }

        // For this identifier all cipher settings come from params: node 0 holds the derivation
        // parameters and node 1 the cipher identifier and IV.
        if (alg.equals(StringDecoder.Codec.decodeAt(5, ""))) {
            String oid = null;
            byte[] iv = null;
            BufferWriter co = new BufferWriter(params.content);
            // mac, cnt and the derivation oid are read in this order from the second child of node
            // 0; reading them out of order would misparse the nodes.
            BufferWriter i = co.readNodeAt(0).readNodeAt(1);
            byte[] mac = i.readValue();
            int cnt = i.readInt();
            oid = i.readNextNode().getOidString();
            i = co.readNodeAt(1);
            // alg is overwritten here with the cipher identifier from node 1, which then selects
            // the hash name.
            alg = i.getOidString();
            iv = i.readValue();

            // Only one derivation identifier is accepted; any other throws CodedException 271 with
            // the identifier appended.
            if (oid.equals(StringDecoder.Codec.decodeAt(2501, ""))) {
                String prfName = StringDecoder.Codec.decodeAt(275, "");
                String hashAlg;
                if (alg.equals(StringDecoder.Codec.decodeAt(4, ""))) {
                    hashAlg = StringDecoder.Codec.decodeAt(17, "");
                } else if (alg.equals(StringDecoder.Codec.decodeAt(989, ""))) {
                    hashAlg = StringDecoder.Codec.decodeAt(-104, "");
                } else if (alg.equals(StringDecoder.Codec.decodeAt(525, ""))) {
                    hashAlg = StringDecoder.Codec.decodeAt(-89, "");
                } else {
                    // These CodedExceptions are thrown outside the try block below, so they reach
                    // the caller unwrapped.
                    throw new CodedException(271, StringDecoder.Codec.decodeAt(231, "") + alg);
                }
                return CryptoHelper.transform(ba, password, hashAlg, mac, false, prfName, cnt, iv);
            }
            throw new CodedException(271, StringDecoder.Codec.decodeAt(2773, "") + oid);
        } else {

            // The other path re-encodes params and decodes them as StageChain, whose first stage
            // gives the seed and second stage the count-like value for MacEngine.
            byte[] content = params.encodeToBytes();
            StageChain crypto = new StageChain();
            crypto.decode(content);
            MacEngine cc = new MacEngine();
            cc.seed = crypto.firstStage.content;
            cc.cipherName = StringDecoder.Codec.decodeAt(147, "");
            cc.label = password;
            try {
                // The key length in bytes is ks / 8, so 128 gives 16 and 40 gives 5. The IV is
                // always 8 bytes.
                byte[] key = cc.runWithOnes(crypto.secondStage.value, ks / 8);
                byte[] iv = cc.runWithTwos(crypto.secondStage.value, 8);
                if (alg.equals(StringDecoder.Codec.decodeAt(2397, "")) || alg.equals(StringDecoder.Codec.decodeAt(167, ""))) {
                    // This branch uses the key alone and ignores the derived IV.
                    byte[] temp = BufferUtil.rc4(ba, key);
                    return temp;
                }
                if (alg.equals(StringDecoder.Codec.decodeAt(3087, "")) || alg.equals(StringDecoder.Codec.decodeAt(11, ""))) {
                    String priv = StringDecoder.Codec.decodeAt(95, "");
                    AbstractCipherSpec pub = RsaCodec.parseKey(priv);
                    RsaCodec.setBits(pub, 2);
                    RsaCodec.setSize(pub, 1);
                    return pub.createDecryptor(key, iv).doFinal(ba, 0, ba.length);
                }
                if (alg.equals(StringDecoder.Codec.decodeAt(-5, "")) || alg.equals(StringDecoder.Codec.decodeAt(6, ""))) {
                    String priv = StringDecoder.Codec.decodeAt(61, "");
                    AbstractCipherSpec pub = RsaCodec.parseKey(priv);
                    RsaCodec.setBits(pub, 2);
                    RsaCodec.setSize(pub, 1);
                    // Only this branch passes ks on to the cipher spec; the branch above keeps the
                    // spec's own size.
                    RsaCodec.setKeySize(pub, ks);
                    return pub.createDecryptor(key, iv).doFinal(ba, 0, ba.length);
                }
                // An algorithm that sets ks but matches no cipher branch yields an empty array
                // rather than an exception.
                return ProtocolHandler.EMPTY_BYTES;
            } catch (Exception ex) {
                // Every failure in key derivation or decryption becomes CodedException 271 with
                // the cause attached.
                throw new CodedException(ex, 271, StringDecoder.Codec.decodeAt(2337, ""));
            }
        }
    }

    public final byte[] extractContent(RecordEncoder ct) {
        String alg = null;
        byte[] content = null;
        SequenceElement2 pd = new SequenceElement2();
        // When ct is null, content stays null and decoding fails or not as SequenceElement2
        // decides; any exception there becomes CodedException 500.
        if (ct != null) {
            alg = ct.tag2.algorithm.oid;
            BerElement group = ct.tag2.parameters;
            content = decryptSafely(ct.payload.content, alg, group);
        }
        try {
            pd.decode(content);
        } catch (Exception ex) {
            throw new CodedException(500, StringDecoder.Codec.decode("", -30));
        }
        // The field is overwritten for each key entry, so after load it holds the last key's
        // algorithm identifier.
        algorithm = pd.serial.algorithm.oid;
        byte[] output;
        SequenceElement2 st;
        // This branch copies only the algorithm identifier into the new structure, so any
        // parameters in pd.serial are dropped.
        if (algorithm.equals(StringDecoder.Codec.decode("", 91))) {
            BerElement be = pd.issuer;
            output = Base64Codec.copyBytes(be.content);
            st = new SequenceElement2();
            st.version.value = 0;
            st.serial.algorithm.oid = algorithm;
            be = st.issuer;
            be.content = output;
            // The rebuilt structure is encoded and copied, so the result shares no array with st.
            output = Base64Codec.copyBytes(st.encodeToBytes());
        } else if (algorithm.equals(StringDecoder.Codec.decode("", 1411 / 224))) {
            BerElement be = pd.issuer;
            output = Base64Codec.copyBytes(be.content);
            st = new SequenceElement2();
            st.version.value = 0;
            st.serial = pd.serial;
            be = st.issuer;
            be.content = output;
            output = Base64Codec.copyBytes(st.encodeToBytes());
        } else if (algorithm.equals(StringDecoder.Codec.decode("", 995 / 228))) {
            BerElement be = pd.issuer;
            output = Base64Codec.copyBytes(be.content);
            st = new SequenceElement2();
            st.version.value = 0;
            st.serial = pd.serial;
            be = st.issuer;
            be.content = output;
            output = Base64Codec.copyBytes(st.encodeToBytes());
        } else if (algorithm.equals(StringDecoder.Codec.decode("", 838 / 251))
                || algorithm.equals(StringDecoder.Codec.decode("", 317 / 60))) {
            BerElement be = pd.issuer;
            output = Base64Codec.copyBytes(be.content);
            st = new SequenceElement2();
            st.version.value = 1;
            st.serial = pd.serial;
            be = st.issuer;
            be.content = output;
            // derive and store the public key when none is present
            if (pd.signature == null || pd.signature.length == 0) {
                KeyPair kk = new KeyPair();
                kk.setAlgorithm(pd.serial.algorithm.oid);
                byte[] c = output;
                BufferWriter st2 = new BufferWriter(c);
                kk.privateKey = st2.readValue();
                kk.generatePublic();
                st2 = new BufferWriter();
                st2.writeTagged(kk.publicKey, 129);
                pd.signature = st2.getEncoded();
            }
            st.signature = pd.signature;
            output = Base64Codec.copyBytes(st.encodeToBytes());
        } else {
            // An unrecognized key algorithm returns null, and parseAttributes passes this on to
            // signWith unchecked.
            return null;
        }
        return output;
    }
}
