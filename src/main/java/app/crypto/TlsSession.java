/*
 * Holds the negotiated state of one TLS connection: protocol version, role, cipher selector, key
 * material and one SequenceState per direction. It also performs the role-dependent operations on
 * that state. Version checks compare the two-byte protocol version, and cipherSuite, set by
 * selectCipherSuite, picks the digest and HMAC variants used in decryptRecord, computeHmac and
 * signData. The key installers map client and server material onto the two SequenceState objects
 * according to clientMode. Signing uses certKeyEntry and verification uses sigKeyEntry, each
 * converted from JCA key objects into byte-array parameter holders by the getRsaKey,
 * getRsaPublicKey, getDsaPublicKey and getKeyPair helpers.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class TlsSession {
    /**
     * Shared by all sessions and filled lazily by getCachedParams; initialized tells whether it
     * has been set.
     */
    public static CurveParams cachedParams;
    public static Object lock = new Object();
    public static boolean initialized = false;
    /**
     * Role flag, true on the client side. It decides which SequenceState receives which key, IV
     * and label in the methods below.
     */
    public boolean clientMode = true;
    public boolean resumed = false;
    public short version;
    public short legacyVersion;
    public byte[] clientWriteKey;
    public byte[] serverWriteKey;
    public byte[] clientWriteIv;
    public byte[] serverWriteIv;
    public KeyRecord sigKeyEntry = null;
    /**
     * Selector read by decryptRecord, computeHmac and signData. The value 0 is the default, 1 and
     * 2 pick other variants, and any other value makes decryptRecord throw.
     */
    public int cipherSuite = 0;
    public KeyRecord certKeyEntry;
    public CurveParams rsaParams;
    /**
     * Set by setRsaParams. When true, getRsaPublicKey returns rsaParams instead of reading the key
     * record.
     */
    public boolean rsaParamsSet = false;
    public DhKeyAgreement verifyState;
    public SequenceState clientHashes = new SequenceState();
    public SequenceState serverHashes = new SequenceState();
    public byte[] masterSecret;
    public byte[] clientRandom;
    public byte[] serverRandom;
    public byte[] preMasterSecret;
    public byte[] sessionId;
    public byte[] finishedVerify;
    /**
     * signatureScheme applies to the peer's signature (signHandshake with local false, and
     * verifySignature). keyExchangeMode, below, applies to this side's own signature
     * (signHandshake with local true, and signData under TLS 1.3).
     */
    public int signatureScheme;
    public byte[] certificateBytes;
    public int keyExchangeMode;
    public boolean encrypted;
    public int sequenceNumber;
    public byte[] handshakeBuffer;

    /**
     * Creates the shared parameters once. The flag is checked before the lock and again inside it,
     * so threads that race past the first check still create them only once. Later calls return
     * the cached object without taking the lock.
     */
    public static CurveParams getCachedParams() throws CryptoException {
        if (!initialized) {
            synchronized (lock) {
                if (!initialized) {
                    RsaKeyProvider generator = (RsaKeyProvider) RsaCodec.parseSpec(StringDecoder.decode(5, ""));
                    RsaCodec.setIndex(generator, 512);
                    cachedParams = generator.create(true);
                    initialized = true;
                }
            }
        }
        return cachedParams;
    }

    /**
     * Removes one leading zero byte if present, for example {0x00, 0xFF} becomes {0xFF}; any other
     * array is returned as it is. data must be non-empty, because data[0] is read unconditionally.
     */
    public static byte[] stripLeadingZero(byte[] data) {
        if (data[0] == 0) {
            byte[] stripped = new byte[data.length - 1];
            System.arraycopy(data, 1, stripped, 0, stripped.length);
            return stripped;
        }
        return data;
    }

    /**
     * Versions are the two wire bytes read as one number: 768 = 0x0300, 769 = 0x0301, 770 =
     * 0x0302, 771 = 0x0303 and 772 = 0x0304.
     */
    public boolean isSsl3() {
        return this.version == 768;
    }

    public boolean isTls10OrLater() {
        return this.version >= 769;
    }

    public boolean isTls11OrLater() {
        return this.version >= 770;
    }

    public boolean isTls12() {
        return this.version == 771;
    }

    public boolean isTls13() {
        return isTls13Version(this.version);
    }

    public static boolean isTls13Version(int version) {
        return version == 772;
    }

    public void setRsaParams(CurveParams curveParams) {
        this.rsaParams = curveParams;
        this.rsaParamsSet = true;
    }

    /**
     * Installs a key and IV on one direction's current block. In client mode they go to
     * serverHashes, otherwise to clientHashes. encryptWithServerKey applies the opposite mapping.
     */
    public void encryptWithClientKey(byte[] key, byte[] iv) throws CryptoException {
        if (this.clientMode) {
            this.serverHashes.currentBlock.setKeys(key, iv);
        } else {
            this.clientHashes.currentBlock.setKeys(key, iv);
        }
    }

    public void encryptWithServerKey(byte[] key, byte[] iv) throws CryptoException {
        if (this.clientMode) {
            this.clientHashes.currentBlock.setKeys(key, iv);
        } else {
            this.serverHashes.currentBlock.setKeys(key, iv);
        }
    }

    /**
     * first and second are assigned by role. A client gives second to clientHashes and first to
     * serverHashes, and a server does the reverse. macAndEncrypt applies the same mapping to the
     * fixed IVs.
     */
    public void encryptAndMac(byte[] first, byte[] second) throws CryptoException {
        if (this.clientMode) {
            this.clientHashes.setKey(second);
            this.serverHashes.setKey(first);
        } else {
            this.clientHashes.setKey(first);
            this.serverHashes.setKey(second);
        }
    }

    public void macAndEncrypt(byte[] first, byte[] second) throws CryptoException {
        if (this.clientMode) {
            this.clientHashes.currentBlock.fixedIv = second;
            this.serverHashes.currentBlock.fixedIv = first;
        } else {
            this.clientHashes.currentBlock.fixedIv = first;
            this.serverHashes.currentBlock.fixedIv = second;
        }
    }

    /**
     * Derives the selector from the client-side block for the current version. It must therefore
     * run after version and that block are set up, and before decryptRecord, computeHmac or
     * signData read cipherSuite.
     */
    public void selectCipherSuite() {
        this.cipherSuite = this.clientHashes.currentBlock.getMacLengthForVersion(this.version);
    }

    /**
     * Runs data through the digest chosen by cipherSuite (0, 1 or 2) and returns its output. Any
     * other selector raises CodedException 276.
     */
    public byte[] decryptRecord(byte[] data) throws CryptoException {
        int suite = this.cipherSuite;
        if (suite == 0) {
            return RsaCodec.parseBlockFormat(StringDecoder.decode(1763, "")).finishAll(data);
        }
        if (suite != 1) {
            if (suite == 2) {
                return RsaCodec.parseBlock(StringDecoder.decode(5, "")).finishAll(data);
            }
            throw new CodedException(276, StringDecoder.decode(43, ""));
        }
        return RsaCodec.parseBlock(StringDecoder.decode(153, "")).finishAll(data);
    }

    /**
     * Builds the content to sign: 64 bytes of 0x20, a context value chosen by role and by local, a
     * zero byte, and the digest of data from decryptRecord. For schemes 2055 and 2056 that content
     * is returned whole. For any other scheme it is digested again with the algorithm named by
     * lcidToDisplayName(scheme).
     */
    public byte[] signHandshake(byte[] data, boolean local) throws CryptoException {
        byte[] digest = decryptRecord(data);
        ByteStringBuilder byteStringBuilder = new ByteStringBuilder();
        for (int i = 0; i < 64; i++) {
            byteStringBuilder.appendByte((byte) 32);
        }
        // local means this side's own signature. A client signing locally uses the client context,
        // and a client checking the peer uses the server context; a server does the mirror image.
        if (this.clientMode) {
            if (local) {
                byteStringBuilder.append(LocaleCodes.clientVerifyContext);
            } else {
                byteStringBuilder.append(LocaleCodes.serverVerifyContext);
            }
        } else if (local) {
            byteStringBuilder.append(LocaleCodes.serverVerifyContext);
        } else {
            byteStringBuilder.append(LocaleCodes.clientVerifyContext);
        }
        byteStringBuilder.appendByte((byte) 0);
        byteStringBuilder.append(digest);
        int scheme = local ? this.keyExchangeMode : this.signatureScheme;
        return (scheme == 2055 || scheme == 2056) ? byteStringBuilder.toByteArray() : RsaCodec.parseBlock(LocaleCodes.lcidToDisplayName(scheme)).finishAll(byteStringBuilder.toByteArray());
    }

    /**
     * Returns the sender or Finished label. local picks this side's value and otherwise the
     * peer's; SSL 3.0 uses the ssl3 sender constants instead of the finished labels.
     */
    public byte[] getSigningKeyBytes(boolean local) {
        if (local) {
            if (isSsl3()) {
                return this.clientMode ? LocaleCodes.ssl3ClientSender : LocaleCodes.ssl3ServerSender;
            }
            return this.clientMode ? LocaleCodes.clientFinishedLabel : LocaleCodes.serverFinishedLabel;
        } else if (isSsl3()) {
            return this.clientMode ? LocaleCodes.ssl3ServerSender : LocaleCodes.ssl3ClientSender;
        } else {
            return this.clientMode ? LocaleCodes.serverFinishedLabel : LocaleCodes.clientFinishedLabel;
        }
    }

    /**
     * Copies version, cipher selector, write keys and IVs, RSA parameters and key records by
     * reference, so the arrays are shared with other. clientMode, the SequenceState objects,
     * randoms and secrets keep their current values.
     */
    public void copyFrom(TlsSession other) {
        this.clientWriteIv = other.clientWriteIv;
        this.legacyVersion = other.legacyVersion;
        this.resumed = other.resumed;
        this.serverWriteKey = other.serverWriteKey;
        this.rsaParams = other.rsaParams;
        this.rsaParamsSet = other.rsaParamsSet;
        this.certKeyEntry = other.certKeyEntry;
        this.sigKeyEntry = other.sigKeyEntry;
        this.version = other.version;
        this.serverWriteIv = other.serverWriteIv;
        this.clientWriteKey = other.clientWriteKey;
        this.cipherSuite = other.cipherSuite;
    }

    /**
     * Returns true only when the client-side block has a null cipher. In that case it returns
     * false only if a certificate key is present and its modulus is 512 bits or shorter: a
     * 1024-bit modulus gives true, a 512-bit one gives false. A CryptoException while reading the
     * key also ends in true.
     */
    public boolean isExportable() {
        if (this.clientHashes.currentBlock.isNullCipher()) {
            if (this.certKeyEntry != null) {
                try {
                    return new BigInteger(1, getRsaKey(this.certKeyEntry).modulus).bitLength() > 512;
                } catch (CryptoException ignored) {
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A non-empty label is placed in front of the seed, then computeHmac expands secret over that
     * input to length bytes. An empty label leaves the seed unchanged.
     */
    public byte[] computeVerifyData(byte[] secret, byte[] label, byte[] seed, int length) throws Exception {
        if (label.length > 0) {
            seed = LocaleCodes.concat(label, seed);
        }
        return computeHmac(secret, seed, length);
    }

    /**
     * The SSL 3.0 check comes first and overrides cipherSuite. Otherwise selectors 1 and 2 pick
     * their own variants, and every other value falls through to hmacTls.
     */
    public byte[] computeHmac(byte[] secret, byte[] seed, int length) throws Exception {
        if (isSsl3()) {
            return StringDecoder.hmac(secret, seed, length);
        }
        if (this.cipherSuite == 1) {
            return StringDecoder.hmacWithMessage(new MessageException(secret), seed, length);
        }
        if (this.cipherSuite == 2) {
            return StringDecoder.hmacWithInput(new ByteArrayInput(secret), seed, length);
        }
        return StringDecoder.hmacTls(secret, seed, length);
    }

    /**
     * Dispatches on the kind of sigKeyEntry. Kind 1 verifies with the RSA public key and passes
     * whether signatureScheme is 2052 to 2054 under TLS 1.3. Kinds 3 and 4 use the key pair, kind
     * 4 with an empty algorithm. Any other kind goes to the DSA path, where getDsaPublicKey throws
     * unless the kind is 2.
     */
    public boolean verifySignature(byte[] message, byte[] signature, String algorithm) throws Exception {
        boolean verified;
        KeyRecord keyRecord = this.sigKeyEntry;
        if (keyRecord.getKind() == 1) {
            verified = RsaCodec.verifyFull(getRsaPublicKey(keyRecord), signature, message, algorithm, isTls13Suite(this.signatureScheme), algorithm, -1, true);
        } else if (keyRecord.getKind() == 3) {
            verified = RsaCodec.verify(getKeyPair(keyRecord), signature, message, algorithm);
        } else if (keyRecord.getKind() == 4) {
            verified = RsaCodec.verifyQuiet(getKeyPair(keyRecord), signature, message, "");
        } else {
            verified = RsaCodec.verify(getDsaPublicKey(keyRecord), signature, message, algorithm);
        }
        return verified;
    }

    /**
     * Signs with certKeyEntry, using the same kind dispatch as verifySignature. Kind 4 has its own
     * branch only under TLS 1.3; otherwise it reaches the final DSA branch.
     */
    public byte[] signData(byte[] data) throws CryptoException {
        KeyRecord keyRecord = this.certKeyEntry;
        if (keyRecord.getKind() == 1) {
            // The RSA algorithm name starts from the default and is replaced for selector 1 or 2.
            // Under TLS 1.3 the name derived from keyExchangeMode overrides both.
            String algorithm = StringDecoder.decode(3355, "");
            if (this.cipherSuite == 1) {
                algorithm = StringDecoder.decode(4, "");
            }
            if (this.cipherSuite == 2) {
                algorithm = StringDecoder.decode(41, "");
            }
            CurveParams rsaKey = getRsaKey(keyRecord);
            if (isTls13()) {
                algorithm = LocaleCodes.lcidToDisplayName(this.keyExchangeMode);
            }
            return RsaCodec.encryptFull(rsaKey, data, algorithm, isTls13Suite(this.keyExchangeMode), algorithm, -1, false, true);
        } else if (keyRecord.getKind() == 3) {
            String algorithm = Integer.parseInt("0") != 0 ? null : StringDecoder.decode(2115, "");
            if (this.cipherSuite == 1) {
                algorithm = StringDecoder.decode(6, "");
            }
            if (this.cipherSuite == 2) {
                algorithm = StringDecoder.decode(1, "");
            }
            if (isTls13()) {
                algorithm = LocaleCodes.lcidToDisplayName(this.keyExchangeMode);
            }
            return RsaCodec.encryptFull(getKeyPair(keyRecord), data, algorithm, false, null, 0, true, true);
        } else if (isTls13() && keyRecord.getKind() == 4) {
            return RsaCodec.encrypt(getKeyPair(keyRecord), data, "");
        } else {
            // Copies x and the domain parameters p, g and q into a ByteParams. Those fields stay
            // null when the key or its parameters are missing.
            PrivateKey privateKey = keyRecord.getPrivateKey();
            ByteParams byteParams = null;
            if (Integer.parseInt("0") != 0) {
                privateKey = null;
            } else {
                byteParams = new ByteParams();
            }
            DSAParams dsaParams = null;
            if (privateKey != null) {
                byteParams.privateValue = toUnsignedBytes(((DSAPrivateKey) privateKey).getX());
                dsaParams = ((DSAPrivateKey) privateKey).getParams();
            }
            if (dsaParams != null) {
                byteParams.modulus = toUnsignedBytes(dsaParams.getP());
                byteParams.generator = toUnsignedBytes(dsaParams.getG());
                byteParams.order = toUnsignedBytes(dsaParams.getQ());
            }
            byte[] signature = RsaCodec.encryptDefault(byteParams, data, StringDecoder.decode(1403, ""));
            // The raw signature is r followed by s, each as long as q; both are written as INTEGERs
            byte[] rPart = new byte[signature.length / 2];
            // With an odd length the extra byte goes to sPart: 41 bytes split into r of 20 and s
            // of 21, while a 40-byte signature splits into 20 and 20.
            byte[] sPart = new byte[signature.length - rPart.length];
            System.arraycopy(signature, 0, rPart, 0, rPart.length);
            System.arraycopy(signature, rPart.length, sPart, 0, sPart.length);
            BufferWriter berNode = new BufferWriter();
            berNode.setConstructed();
            if (Integer.parseInt("0") == 0) {
                berNode.writeSignedBytes(rPart, 2);
            }
            berNode.writeSignedBytes(sPart, 2);
            return berNode.getEncoded();
        }
    }

    /**
     * Converts the private key into unsigned big-endian byte arrays. The public exponent and CRT
     * fields are filled only when the key is an RSAPrivateCrtKey. A null record raises
     * CodedException 278.
     */
    public final CurveParams getRsaKey(KeyRecord keyRecord) throws CodedException, CryptoException {
        if (keyRecord != null) {
            CurveParams curveParams = new CurveParams();
            RSAPrivateKey rsaPrivateKey = (RSAPrivateKey) keyRecord.getPrivateKey();
            curveParams.modulus = toUnsignedBytes(rsaPrivateKey.getModulus());
            curveParams.privateExponent = toUnsignedBytes(rsaPrivateKey.getPrivateExponent());
            if (rsaPrivateKey instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) rsaPrivateKey;
                curveParams.publicExponent = toUnsignedBytes(crtKey.getPublicExponent());
                curveParams.prime1 = toUnsignedBytes(crtKey.getPrimeP());
                curveParams.prime2 = toUnsignedBytes(crtKey.getPrimeQ());
                curveParams.exponent1 = toUnsignedBytes(crtKey.getPrimeExponentP());
                curveParams.exponent2 = toUnsignedBytes(crtKey.getPrimeExponentQ());
                curveParams.crtCoefficient = toUnsignedBytes(crtKey.getCrtCoefficient());
            }
            return curveParams;
        }
        throw new CodedException(278, StringDecoder.decode(6, ""));
    }

    /**
     * Requires a kind-1 record. Parameters given through setRsaParams take precedence over the
     * record's key, and a null public key yields an empty CurveParams.
     */
    public final CurveParams getRsaPublicKey(KeyRecord keyRecord) throws CodedException {
        if (keyRecord == null || keyRecord.getKind() != 1) {
            throw new CodedException(278, StringDecoder.decodeText("", 1537));
        } else if (this.rsaParamsSet) {
            return this.rsaParams;
        } else {
            RSAPublicKey rsaPublicKey = (RSAPublicKey) keyRecord.getPublicKey();
            CurveParams curveParams = new CurveParams();
            if (rsaPublicKey != null) {
                curveParams.modulus = toUnsignedBytes(rsaPublicKey.getModulus());
                curveParams.publicExponent = toUnsignedBytes(rsaPublicKey.getPublicExponent());
            }
            return curveParams;
        }
    }

    /**
     * Requires a kind-2 record that has a public key, otherwise it raises CodedException 278. The
     * domain parameters are copied only when getParams returns them.
     */
    public final ByteParams getDsaPublicKey(KeyRecord keyRecord) {
        if (keyRecord == null || keyRecord.getKind() != 2) {
            throw new CodedException(278, StringDecoder.decodeText("", 189));
        }
        DSAPublicKey dsaPublicKey = (DSAPublicKey) keyRecord.getPublicKey();
        if (dsaPublicKey != null) {
            ByteParams byteParams = new ByteParams();
            byteParams.publicValue = toUnsignedBytes(dsaPublicKey.getY());
            DSAParams params = dsaPublicKey.getParams();
            if (params != null) {
                byteParams.modulus = toUnsignedBytes(params.getP());
                byteParams.generator = toUnsignedBytes(params.getG());
                byteParams.order = toUnsignedBytes(params.getQ());
            }
            return byteParams;
        }
        throw new CodedException(278, StringDecoder.decodeText("", 189));
    }

    public final KeyPair getKeyPair(KeyRecord keyRecord) {
        if (keyRecord.getKind() == 4) {
            return (KeyPair) CryptoUtils.ecKeyData(keyRecord);
        }
        return (KeyPair) CryptoUtils.ecKeyData(keyRecord);
    }

    /**
     * Reads the value's two's-complement bytes as a positive magnitude and drops the sign byte.
     * For example, 255 gives {0x00, 0xFF} and then {0xFF}; zero gives an empty array, and null
     * stays null.
     */
    public final byte[] toUnsignedBytes(BigInteger bigInteger) {
        if (bigInteger == null) {
            return null;
        }
        return stripLeadingZero(new BigInteger(1, bigInteger.toByteArray()).toByteArray());
    }

    /**
     * True only under TLS 1.3 for schemes 2052, 2053 and 2054. The result is passed as a flag to
     * the RSA verify and sign calls.
     */
    public final boolean isTls13Suite(int scheme) {
        return isTls13() && (scheme == 2052 || scheme == 2053 || scheme == 2054);
    }
}
