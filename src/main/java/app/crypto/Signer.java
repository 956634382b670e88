/*
 * Signs, verifies and agrees keys for one elliptic-curve key held in a KeyPair. It covers
 * ECDSA-style signing over curve constants read from a PageLayout, with a prime-field (0x6001) and
 * a binary-field (0x6002) arithmetic path, and EdDSA signing and verification for 32-byte and
 * 57-byte keys with optional context and prehash. It also derives shared secrets, followed by a
 * digest, a keyed digest, a byte derivation or a counter mask. The instance entry points sign,
 * verify, deriveSharedSecret and deriveKdfSecret check the Signer's flags and key state, then call
 * static workers that take every input as an argument. loadKeyBytes and exportKey read and write
 * one blob layout: an 8-byte header, then x, y and optionally the private scalar. Many steps sit
 * in if/else pairs driven by a step counter and a flag holding "0"; as traced, the branch that
 * does the work is the one taken, so each method runs as a straight sequence of calls in written
 * order.
 */
package app.crypto;

import app.strings.StringDecoder;

/**
 * Holds one key in keyState plus the switches that steer every operation. verifyOnly blocks the
 * paths that need the private key. mode and compatMode choose the ECDSA output encoding and how
 * the digest is fitted to the order. strictMode is forwarded to KeyPair.isValid, and context and
 * prehashed select the EdDSA variant. The static methods are declared static, so they read no
 * instance field and can be called without a Signer; the instance methods are the ones that
 * consult these flags.
 */
public class Signer extends TableSpec {

    /**
     * Name chosen in the verifyOnly branch of deriveSharedSecret when the algorithm number is
     * neither 7 to 11 nor 12. That branch compares the selected name to alg12 with ==, by
     * reference and not by content, so the three fields must be distinct objects for the algorithm
     * 12 checks there to pick out only algorithm 12.
     */
    public static String defaultAlg = StringDecoder.decode(943, "");
    /**
     * Selected by deriveSharedSecret's verifyOnly branch for algorithm numbers 7 through 11
     * inclusive, the same range that builds a keyed digest with parseSink on the signing path.
     */
    public static String alg7to11 = StringDecoder.decode(6, "");
    /**
     * Selected for algorithm 12 in deriveSharedSecret's verifyOnly branch; a match triggers the
     * prefix and 64-byte info checks there before the method throws.
     */
    public static String alg12 = StringDecoder.decode(4, "");
    /**
     * Shared zero-length array. It is the default EdDSA context, the suffix generateMask hashes
     * when given null, and the value exportKey returns when a private key is demanded but absent.
     * Because it is one shared object and the field is not final, callers must not write into it
     * or reassign it.
     */
    public static byte[] emptyBytes;
    // domain separation prefixes hashed in front of the signature inputs
    public static final byte[] emptyKeyA;
    /**
     * Hashed first by signInto and by verifyPrehashed, the prehashed 32-byte pair. It has the same
     * bytes as emptyKeyA except the last one, which is 1 instead of 0, so inputs begun with the
     * two prefixes always differ at that position.
     */
    public static final byte[] emptyKeyB;
    /**
     * Hashed first by signMessage's non-prehashed 57-byte branch and by verifyLongKey, for both
     * the nonce and the challenge digest.
     */
    public static final byte[] emptyKeyC;
    /**
     * Hashed first by signMessage's prehashed 57-byte branch and by verifyLongKeyPrehashed. It
     * differs from emptyKeyC only in its last byte, 1 instead of 0.
     */
    public static final byte[] emptyKeyD;
    /**
     * The one key this Signer works with. deriveState may replace the object with a freshly
     * generated KeyPair. adoptKey and loadKeyBytes write into the existing object, and clearKey
     * calls its clear method. Shared across every instance method, so a key loaded by one call is
     * what the next sign or verify uses.
     */
    public KeyPair keyState = new KeyPair();
    /**
     * When true, signing, key agreement, mask derivation and key generation in deriveState all
     * throw. The flag also blocks verification: verify throws with code 702 for non-Edwards keys,
     * and verifyMessage throws before checking anything. Set to false by the constructor.
     */
    public boolean verifyOnly;
    /**
     * Only the value 0 gives raw output in deriveSignature; any other value makes it DER-encode r
     * and s. The value 1 combined with compatMode also switches the digest from truncation to
     * reduction.
     */
    public int mode = 0; // signature encoding: 0 = raw r||s, otherwise DER
    /**
     * Read only through KeyPair.isValid, in adoptKey before copying a key and in checkKeyReady
     * before any curve arithmetic.
     */
    public boolean strictMode = false; // passed to the key validity checks
    /**
     * Applies in deriveSignature only when mode is 1, and in verifyDerived only when the signature
     * parsed as DER. In every other case the digest is shifted right until its bit count matches
     * the order's bit length.
     */
    public boolean compatMode = false; // reduce the digest modulo the order instead of truncating it
    /**
     * EdDSA context bytes. For 32-byte keys, signMessage and verifyMessage take the context path
     * only when this is non-null and non-empty. The prehashed path and both 57-byte paths read its
     * length unconditionally, so it must be non-null and at most 255 bytes there.
     */
    public byte[] context = Signer.emptyBytes;
    /**
     * Must be true for sign and verify to accept an Edwards key at all. When set, the input handed
     * to signMessage or verifyMessage must itself be a 64-byte digest, because both pass the hash
     * flag as true and the workers reject any other length.
     */
    public boolean prehashed = false;

    static {
        StringDecoder.decode(4, "");
        StringDecoder.decode(110, "");
        StringDecoder.decode(3, "");
        StringDecoder.decode(4, "");
        StringDecoder.decode(127, "");
        // The four prefix arrays below are hashed verbatim ahead of the EdDSA inputs, and each
        // pair differs only in its final byte. Changing any byte breaks interoperability with
        // signatures made or checked elsewhere.
        emptyBytes = new byte[0];
        emptyKeyA = new byte[]{83, 105, 103, 69, 100, 50, 53, 53, 49, 57, 32, 110, 111, 32, 69, 100, 50, 53, 53, 49, 57, 32, 99, 111, 108, 108, 105, 115, 105, 111, 110, 115, 0};
        // Identical to emptyKeyA except for the trailing 1 in place of 0.
        emptyKeyB = new byte[]{83, 105, 103, 69, 100, 50, 53, 53, 49, 57, 32, 110, 111, 32, 69, 100, 50, 53, 53, 49, 57, 32, 99, 111, 108, 108, 105, 115, 105, 111, 110, 115, 1};
        emptyKeyC = new byte[]{83, 105, 103, 69, 100, 52, 52, 56, 0};
        // Identical to emptyKeyC except for the trailing 1 in place of 0.
        emptyKeyD = new byte[]{83, 105, 103, 69, 100, 52, 52, 56, 1};
        byte[] spareKeyA = {};
        byte[] spareKeyB = {};
    }

    /**
     * Starts in signing mode. All other fields keep their declared defaults: a newly constructed
     * KeyPair, mode 0, strictMode, compatMode and prehashed false, and the shared empty context.
     */
    public Signer() {
        verifyOnly = false;
    }

    /**
     * Hash based mask generation: digest(counter || seed || suffix) blocks.
     */
    public static byte[] generateMask(byte[] mgfSeed, CipherBase digest, int maskLen,
                                      byte[] emptyKey) throws CryptoException {
        // RsaCodec.getLength gives the digest size in bits, and dLen below is that size in bytes.
        // For example, 256 bits gives 32 bytes per generated block.
        int digestBits = RsaCodec.getLength(digest);
        int step;
        int dLen;
        // Integer.parseInt("0") is 0, so the else branch runs. The same holds for every test of
        // that form in this method, and the step counters are non-zero wherever they are tested,
        // so each call runs once in written order.
        if (Integer.parseInt("0") != 0) {
            step = 12;
            dLen = 1;
        } else {
            dLen = digestBits / 8;
            step = 11;
        }
        // count is the number of whole dLen-byte blocks in maskLen, raised to 1 when maskLen is
        // smaller than one block. For example, maskLen 64 with dLen 32 gives count 2, and maskLen
        // 32 gives 1.
        int count;
        if (step != 0) {
            count = maskLen / dLen;
        } else {
            count = 1;
        }
        if (count < 1) {
            count = 1;
        }
        // The output array is zero-filled at creation, and each loop pass copies one digest block
        // into it.
        byte[] finalOut = new byte[maskLen];
        // A null suffix is replaced by the shared empty array, so doFinal below always receives an
        // array to read.
        if (emptyKey == null) {
            emptyKey = emptyBytes;
        }
        // Counters start at 1. Block n is the digest of counter n as four bytes from
        // Base64Codec.intToBytes, then mgfSeed, then the suffix. It lands at offset (n-1)*dLen, so
        // for count 2 and dLen 32 the blocks fill bytes 0-31 and 32-63.
        for (int counter = 1; counter <= count; counter++) {
            int width = 4;
            String flag = "0";
            int blockStep;
            byte[] counterBytes;
            if (Integer.parseInt("0") != 0) {
                blockStep = 11;
                counterBytes = null;
            } else {
                counterBytes = Base64Codec.intToBytes(counter, width);
                // Restarting the digest before each block keeps the previous block's input out of
                // this one; without it, block 2 would hash on top of block 1's state.
                digest.initialize();
                blockStep = 10;
                flag = "0";
            }
            if (blockStep != 0) {
                // The counter bytes go in first, so each block's input differs from the others
                // from its first bytes on.
                digest.processBlock(counterBytes, 0, counterBytes.length, counterBytes, 0);
                blockStep = 0;
                flag = "0";
            } else {
                blockStep += 4;
            }
            if (Integer.parseInt(flag) != 0) {
                blockStep += 6;
            } else {
                digest.processBlock(mgfSeed, 0, mgfSeed.length, mgfSeed, 0);
                blockStep += 10;
                flag = "0";
            }
            byte[] hashOut;
            if (blockStep != 0) {
                // doFinal closes the block with the suffix. Its return value is then replaced by
                // digest.result, and that array is what gets copied, so the digest must leave its
                // output in result.
                hashOut = digest.doFinal(emptyKey, 0, emptyKey.length);
                flag = "0";
            } else {
                hashOut = null;
            }
            if (Integer.parseInt(flag) == 0) {
                hashOut = digest.result;
            }
            // Copies exactly dLen bytes of the block, so hashOut must hold at least dLen bytes and
            // the destination must have room at (counter-1)*dLen.
            System.arraycopy(hashOut, 0, finalOut, (counter - 1) * dLen, dLen);
        }
        return finalOut;
    }

    /**
     * Computes the shared secret of the given private key with the public key of priv.
     */
    public static byte[] extractKey(byte[] key, KeyPair priv, boolean host) throws CryptoException {
        // Type 5 and type 6 keys skip the curve arithmetic. key is the raw private value and
        // priv.publicKey the peer's public value; FieldMath.x25519 produces 32 bytes and
        // FieldMath.x448 produces 56, returned as they are.
        if (priv.isType5()) {
            byte[] shared = new byte[32];
            FieldMath.x25519(key, priv.publicKey, shared);
            return shared;
        }
        if (priv.isType6()) {
            byte[] shared = new byte[56];
            FieldMath.x448(key, priv.publicKey, shared);
            return shared;
        }
        // For every other type, the peer point (curveKeyB as x, curveKeyC as y) and the curve
        // constants are read from priv. The scalar comes from key. deriveSharedSecret and
        // deriveKdfSecret call checkKeyMatch first, so priv has the same keyType as the caller's
        // key.
        PageLayout curve = priv.getCurve();
        String flag = "0";
        byte[] peerX;
        int step;
        if (Integer.parseInt("0") != 0) {
            peerX = null;
            curve = null;
            step = 13;
        } else {
            peerX = priv.curveKeyB;
            step = 8;
            flag = "0";
        }
        byte[] peerY;
        if (step != 0) {
            peerY = priv.curveKeyC;
            step = 0;
            flag = "0";
        } else {
            step += 6;
            peerY = peerX;
            peerX = null;
        }
        byte[] order;
        if (Integer.parseInt(flag) != 0) {
            step += 5;
            order = null;
        } else {
            order = curve.order;
            step += 6;
            flag = "0";
        }
        byte[] modulus;
        if (step != 0) {
            modulus = curve.modulus;
            step = 0;
            flag = "0";
        } else {
            step += 12;
            modulus = null;
        }
        byte[] header;
        if (Integer.parseInt(flag) != 0) {
            step += 14;
            header = null;
        } else {
            header = curve.header;
            step += 3;
            flag = "0";
        }
        byte[] footer;
        if (step != 0) {
            footer = curve.footer;
            step = 0;
            flag = "0";
        } else {
            step += 12;
            footer = null;
        }
        int fieldParam;
        if (Integer.parseInt(flag) != 0) {
            step += 6;
            fieldParam = 1;
        } else {
            fieldParam = curve.fieldParam;
            step += 2;
            flag = "0";
        }
        int curveType;
        if (step != 0) {
            curveType = curve.curveType;
            step = 0;
            flag = "0";
        } else {
            step += 11;
            curveType = 1;
        }
        // The shuffles below hand each name its own fresh BigNum. For example, headerNum takes the
        // object first made for footerNum, and footerNum then gets a new one, so no two names
        // share storage when the results are written.
        BigNum peerXNum;
        if (Integer.parseInt(flag) != 0) {
            step += 11;
            peerXNum = null;
        } else {
            peerXNum = new BigNum();
            step += 10;
            flag = "0";
        }
        BigNum peerYNum;
        if (step != 0) {
            peerYNum = new BigNum();
            step = 0;
            flag = "0";
        } else {
            step += 7;
            peerYNum = peerXNum;
            peerXNum = null;
        }
        BigNum footerNum;
        if (Integer.parseInt(flag) != 0) {
            step += 9;
            footerNum = peerYNum;
            peerYNum = null;
        } else {
            footerNum = new BigNum();
            step += 3;
            flag = "0";
        }
        BigNum headerNum;
        if (step != 0) {
            headerNum = footerNum;
            footerNum = new BigNum();
            step = 0;
            flag = "0";
        } else {
            step += 15;
            headerNum = null;
        }
        BigNum modulusNum;
        if (Integer.parseInt(flag) != 0) {
            step += 12;
            modulusNum = footerNum;
            footerNum = null;
        } else {
            modulusNum = new BigNum();
            step += 8;
            flag = "0";
        }
        BigNum orderNum;
        if (step != 0) {
            orderNum = modulusNum;
            modulusNum = new BigNum();
            step = 0;
            flag = "0";
        } else {
            step += 14;
            orderNum = null;
        }
        BigNum outX;
        if (Integer.parseInt(flag) != 0) {
            step += 5;
            outX = modulusNum;
            modulusNum = null;
        } else {
            outX = new BigNum();
            step += 11;
            flag = "0";
        }
        BigNum scalarNum;
        if (step != 0) {
            scalarNum = outX;
            outX = new BigNum();
            step = 0;
            flag = "0";
        } else {
            step += 12;
            scalarNum = null;
        }
        BigNum outY;
        if (Integer.parseInt(flag) != 0) {
            step += 11;
            outY = outX;
            outX = null;
        } else {
            outY = new BigNum();
            step += 7;
            flag = "0";
        }
        if (step != 0) {
            // Loads the peer coordinates, the order, the private scalar, the modulus, the header
            // and the footer from their byte arrays into the matching BigNums. Each array must be
            // non-null here, or the length read throws.
            BigNum.fromBytes(peerX, 0, peerX.length, peerXNum);
            step = 0;
            flag = "0";
        } else {
            step += 4;
            outY = null;
        }
        if (Integer.parseInt(flag) != 0) {
            step += 15;
        } else {
            BigNum.fromBytes(peerY, 0, peerY.length, peerYNum);
            step += 9;
            flag = "0";
        }
        if (step != 0) {
            BigNum.fromBytes(order, 0, order.length, orderNum);
            step = 0;
            flag = "0";
        } else {
            step += 12;
        }
        if (Integer.parseInt(flag) != 0) {
            step += 14;
        } else {
            BigNum.fromBytes(key, 0, key.length, scalarNum);
            step += 14;
            flag = "0";
        }
        if (step != 0) {
            BigNum.fromBytes(modulus, 0, modulus.length, modulusNum);
            flag = "0";
        }
        if (Integer.parseInt(flag) == 0) {
            BigNum.fromBytes(header, 0, header.length, headerNum);
        }
        BigNum.fromBytes(footer, 0, footer.length, footerNum);
        // multiply the scalar by the cofactor through repeated addition
        if (host && curve.cofactor > 1) {
            BigNum k11;
            BigNum.copy(k11 = new BigNum(), scalarNum);
            for (int i = 1; i < curve.cofactor; i++) {
                BigNum.add(scalarNum, k11, scalarNum);
            }
        }
        // curveType 0x6001 uses the scalarMultiply form that takes modulus and header. 0x6002 uses
        // the form taking header, footer and modulus. Any other value throws before anything is
        // returned. The product lands in outX and outY.
        if (curveType == 0x6001) {
            PointOps.scalarMultiply(peerXNum, peerYNum, modulusNum, headerNum, scalarNum, fieldParam, outX, outY);
        } else {
            if (curveType != 0x6002) {
                throw new CryptoException(StringDecoder.decode(-22, ""));
            }
            PointOps.scalarMultiply(peerXNum, peerYNum, headerNum, footerNum, modulusNum, scalarNum, fieldParam, outX, outY);
        }
        // Only the x coordinate of the product forms the secret. outX has words 32-bit words,
        // written as words*4 bytes; for example, 17 words give 68 bytes.
        int words = outX.length;
        String flag2 = "0";
        int step2;
        int byteCount;
        if (Integer.parseInt("0") != 0) {
            step2 = 12;
            byteCount = 1;
        } else {
            byteCount = words * 4;
            step2 = 3;
            flag2 = "0";
        }
        byte[] dhKey;
        if (step2 != 0) {
            dhKey = PointOps.toBytes(outX, byteCount);
            step2 = 0;
            flag2 = "0";
        } else {
            step2 += 13;
            dhKey = null;
        }
        int effectiveLen;
        if (Integer.parseInt(flag2) != 0) {
            step2 += 5;
            dhKey = null;
            effectiveLen = 1;
        } else {
            // The secret length is the field size in bytes. It is based on fieldBits for 0x6002
            // curves and on the modulus bit length otherwise, so both curve types yield a
            // fixed-length result.
            if (curve.curveType == 0x6002) {
                effectiveLen = curve.fieldBits;
            } else {
                effectiveLen = PageLayout.bitLengthOf(curve.modulus);
            }
            step2 += 3;
            flag2 = "0";
        }
        int roundUp;
        if (step2 != 0) {
            roundUp = 7;
            flag2 = "0";
        } else {
            roundUp = 0;
        }
        if (Integer.parseInt(flag2) == 0) {
            // Addition binds tighter than >>>, so this is (bits + 7) >>> 3, rounding up to whole
            // bytes. A 521-bit field gives 528 >>> 3 = 66, and a 256-bit one gives 32.
            effectiveLen = effectiveLen + roundUp >>> 3;
        }
        // The array is only ever shortened here. When toBytes produced more than effectiveLen
        // bytes, the leading bytes are dropped and the last effectiveLen kept: 68 bytes for a
        // 66-byte field lose their first two. A shorter array is returned as it is.
        if (dhKey.length > effectiveLen) {
            byte[] temp = new byte[effectiveLen];
            System.arraycopy(dhKey, dhKey.length - effectiveLen, temp, 0, effectiveLen);
            return temp;
        }
        return dhKey;
    }

    /**
     * Converts a DER encoded signature into r||s with both parts fitted to the key size.
     * Input that does not parse is returned unchanged.
     */
    public static byte[] padMessage(byte[] signature, int key) {
        ByteBlockPair asn;
        // A fresh ByteBlockPair receives r and s. On a parse failure nothing else runs and the
        // caller gets the same array back, so raw r||s input passes through untouched.
        if (!RsaCodec.parseDer(signature, asn = new ByteBlockPair())) {
            return signature;
        }
        // Both halves are fitted to KeyPair.sizeOf(key) bytes, and data is sized from the fitted
        // lengths, so the halves sit side by side without separators. For example, a size of 32
        // gives a 64-byte r||s.
        int keyBytes = KeyPair.sizeOf(key);
        String flag = "0";
        int sizeS;
        int step;
        if (Integer.parseInt("0") != 0) {
            sizeS = 1;
            step = 12;
        } else {
            asn.r = KeyPair.fitToLength(asn.r, keyBytes);
            step = 8;
            flag = "0";
            sizeS = keyBytes;
        }
        if (step != 0) {
            asn.s = KeyPair.fitToLength(asn.s, sizeS);
            step = 0;
            flag = "0";
        } else {
            step += 12;
        }
        int lengthR;
        if (Integer.parseInt(flag) != 0) {
            step += 7;
            lengthR = 1;
        } else {
            lengthR = asn.r.length;
            step += 3;
            flag = "0";
        }
        int lengthS;
        if (step != 0) {
            lengthS = asn.s.length;
            step = 0;
            flag = "0";
        } else {
            step += 15;
            lengthS = 1;
        }
        byte[] data;
        if (Integer.parseInt(flag) != 0) {
            step += 4;
            data = null;
        } else {
            // data holds r followed by s, with no length fields, so a reader must know the key
            // size to split it again.
            data = new byte[lengthR + lengthS];
            step += 4;
            flag = "0";
        }
        byte[] partR;
        if (step != 0) {
            partR = asn.r;
            step = 0;
            flag = "0";
        } else {
            step += 9;
            partR = null;
        }
        int start = 0;
        if (Integer.parseInt(flag) != 0) {
            step += 12;
        } else {
            // r fills the front of data starting at index 0.
            System.arraycopy(partR, start, data, 0, asn.r.length);
            step += 11;
        }
        byte[] partS;
        if (step != 0) {
            partS = asn.s;
        } else {
            partS = null;
        }
        // s follows at offset r.length and fills data to its end.
        System.arraycopy(partS, 0, data, asn.r.length, asn.s.length);
        return data;
    }

    /**
     * Ed25519 signature with context into holder (64 bytes).
     */
    public static void signInto(byte[] data, int startIdx, int length, Boolean hash, byte[] context, byte[] signature, byte[] key, byte[] holder) throws CryptoException {
        // Checks, in order, a 32-byte key and a 32-byte signature argument, then a context of at
        // most 255 bytes, then a holder of at least 64 bytes; each failure throws its own
        // CryptoException. signMessage passes the public key in the argument named signature, and
        // that key is hashed into the challenge below.
        if (key.length == 32 && signature.length == 32) {
            if (context.length <= 255) {
                if (holder.length >= 64) {
                    PointSet point = new PointSet();
                    String flag = "0";
                    int base;
                    int offset;
                    int step;
                    if (Integer.parseInt("0") != 0) {
                        base = 0;
                        offset = 0;
                        point = null;
                        step = 14;
                    } else {
                        // nameCode becomes 108 + (-58) = 50. The decoded name selects the digest
                        // that RsaCodec.parseBlock builds, and that one digest object is reused,
                        // restarted in between, for the prehash, key expansion, nonce and
                        // challenge.
                        base = 108;
                        offset = -58;
                        step = 8;
                        flag = "0";
                    }
                    int nameCode;
                    String nameKey;
                    if (step != 0) {
                        nameCode = offset + base;
                        nameKey = "";
                        flag = "0";
                    } else {
                        nameCode = 1;
                        nameKey = null;
                    }
                    CipherBase k1;
                    if (Integer.parseInt(flag) != 0) {
                        k1 = null;
                    } else {
                        k1 = RsaCodec.parseBlock(StringDecoder.decode(nameCode, nameKey));
                    }
                    byte[] message;
                    // With hash set, the range must already be a 64-byte digest and is copied out.
                    // Otherwise it is digested here and the digest restarted. Either way message
                    // holds digest output, which is hashed into both the nonce and the challenge
                    // below.
                    if (hash) {
                        if (length != 64) {
                            throw new CryptoException(StringDecoder.decode(3, ""));
                        }
                        System.arraycopy(data, startIdx, message = new byte[length], 0, length);
                    } else {
                        message = k1.finishRange(data, startIdx, length);
                        k1.initialize();
                    }
                    // Expands the 32-byte private key with the digest. Bytes 0-31 become the
                    // secret scalar after the bit adjustments below, and bytes 32-63 feed the
                    // nonce hash.
                    byte[] expanded = k1.finishRange(key, 0, key.length);
                    String flag2 = "0";
                    byte[] hgh;
                    int step2;
                    if (Integer.parseInt("0") != 0) {
                        hgh = null;
                        step2 = 7;
                    } else {
                        // Clears the three low bits of byte 0; for example, 0x37 becomes 0x30.
                        expanded[0] &= 0xf8;
                        step2 = 3;
                        flag2 = "0";
                        hgh = expanded;
                    }
                    if (step2 != 0) {
                        // Clears bits 7 and 6 of byte 31 and then sets bit 6, so 0xff becomes 0x7f
                        // and 0x00 becomes 0x40.
                        hgh[31] = (byte) (hgh[31] & 0x3f | 0x40);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 10;
                    }
                    int value;
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 13;
                        value = 1;
                    } else {
                        // Nonce hash, in this order: the prefix, the length encoding of the
                        // context, the context, the second half of the expanded key, then the
                        // message. The count returned by processBlock is replaced by
                        // context.length before it is used.
                        k1.initialize();
                        byte[] prefix = Signer.emptyKeyB;
                        value = k1.processBlock(prefix, 0, prefix.length, prefix, 0);
                        step2 += 11;
                        flag2 = "0";
                    }
                    if (step2 != 0) {
                        value = context.length;
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 11;
                    }
                    byte[] key1;
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 10;
                        key1 = null;
                    } else {
                        // key1 keeps the encoded context length so the challenge hash can feed the
                        // very same bytes again without re-encoding.
                        byte[] bytes = Base64Codec.toMinimalBytes(value);
                        key1 = bytes;
                        k1.processBlock(bytes, 0, bytes.length, key1, 0);
                        step2 += 9;
                        flag2 = "0";
                    }
                    if (step2 != 0) {
                        // The context goes in right after its length encoding, so contexts of
                        // different lengths can never produce the same byte stream.
                        k1.processBlock(context, 0, context.length, context, 0);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 11;
                    }
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 5;
                    } else {
                        k1.processBlock(hgh, 32, 32, hgh, 32);
                        step2 += 14;
                        flag2 = "0";
                    }
                    byte[] rm;
                    if (step2 != 0) {
                        // Closes the nonce hash with the message. The digest output is then read
                        // back through RsaCodec.getData rather than from doFinal's return value.
                        rm = k1.doFinal(message, 0, message.length);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 8;
                        rm = null;
                    }
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 6;
                    } else {
                        rm = RsaCodec.getData(k1);
                        step2 += 9;
                        flag2 = "0";
                    }
                    if (step2 != 0) {
                        // The nonce digest is reduced, multiplied by the base point into point,
                        // and encoded into the first 32 bytes of holder as the R half.
                        FieldMath.reduceScalar(rm);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 7;
                        rm = null;
                    }
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 4;
                    } else {
                        // The base-point product depends only on the reduced nonce, so the same
                        // key and message always give the same R.
                        FieldMath.scalarMultBase(point, rm);
                        step2 += 3;
                        flag2 = "0";
                    }
                    if (step2 != 0) {
                        FieldMath.encodePoint(holder, point);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 14;
                    }
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 14;
                    } else {
                        // Challenge hash: the same prefix, length bytes and context as the nonce
                        // hash, then R from holder, the public key passed in the signature
                        // argument, and the message.
                        k1.initialize();
                        byte[] prefix = Signer.emptyKeyB;
                        k1.processBlock(prefix, 0, prefix.length, prefix, 0);
                        step2 += 9;
                        flag2 = "0";
                    }
                    if (step2 != 0) {
                        k1.processBlock(key1, 0, key1.length, key1, 0);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 8;
                    }
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 10;
                    } else {
                        k1.processBlock(context, 0, context.length, context, 0);
                        step2 += 5;
                        flag2 = "0";
                    }
                    if (step2 != 0) {
                        // R is taken from holder, where encodePoint just wrote it, so this step
                        // must come after the encoding.
                        k1.processBlock(holder, 0, 32, holder, 0);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 15;
                    }
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 15;
                    } else {
                        k1.processBlock(signature, 0, 32, signature, 0);
                        step2 += 11;
                        flag2 = "0";
                    }
                    byte[] rm2;
                    if (step2 != 0) {
                        rm2 = k1.doFinal(message, 0, message.length);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 8;
                        rm2 = null;
                    }
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 10;
                    } else {
                        rm2 = RsaCodec.getData(k1);
                        step2 += 15;
                    }
                    if (step2 != 0) {
                        FieldMath.reduceScalar(rm2);
                    } else {
                        rm2 = null;
                    }
                    // Writes the S half into holder from offset 32. It combines the reduced
                    // challenge rm2, the adjusted scalar in the first half of hgh and the nonce
                    // rm.
                    FieldMath.mulAddScalar(holder, 32, rm2, hgh, rm);
                    return;
                }
                throw new CryptoException(StringDecoder.decode(5, ""));
            }
            throw new CryptoException(StringDecoder.decode(4, ""));
        }
        throw new CryptoException(StringDecoder.decode(147, ""));
    }

    /**
     * Ed25519 verification without context.
     */
    public static Boolean verifyAgainstKey(byte[] data, int startIdx, int length, byte[] key, byte[] signature) throws CryptoException {
        // A wrong key or signature length throws. A well-sized signature that does not check out
        // returns false instead.
        if (key.length == 32) {
            if (signature.length == 64) {
                PointSet k2 = new PointSet();
                String flag = "0";
                CipherState created;
                int step;
                if (Integer.parseInt("0") != 0) {
                    created = null;
                    k2 = null;
                    step = 7;
                } else {
                    // entry receives the recomputed point that is compared with R.
                    created = new CipherState();
                    step = 15;
                    flag = "0";
                }
                String nameKey;
                int nameCode;
                CipherState entry;
                if (step != 0) {
                    nameKey = "";
                    nameCode = 117;
                    step = 0;
                    flag = "0";
                    entry = created;
                } else {
                    step += 8;
                    nameKey = null;
                    nameCode = 0;
                    entry = null;
                }
                if (Integer.parseInt(flag) != 0) {
                    step += 11;
                } else {
                    // The name is decoded with the number 117 - 39 = 78 and selects the digest
                    // used for the challenge.
                    nameKey = StringDecoder.decode(nameKey, nameCode - 39);
                    step += 15;
                }
                CipherBase hashImpl;
                if (step != 0) {
                    // The digest is built before the key is decoded, so its construction cost is
                    // paid even for signatures rejected by the checks below.
                    hashImpl = RsaCodec.parseBlock(nameKey);
                } else {
                    hashImpl = null;
                }
                // Rejects a signature whose last byte has any of its top three bits set (mask
                // 0xe0), and a key that FieldMath.decodePoint cannot decode into k2. Both return
                // false rather than throwing.
                if ((signature[63] & 0xe0) == 0 && FieldMath.decodePoint(k2, key)) {
                    byte[] mKey = new byte[32];
                    String flag2 = "0";
                    int step2;
                    if (Integer.parseInt("0") != 0) {
                        mKey = null;
                        step2 = 14;
                    } else {
                        // mKey receives the S half, bytes 32 to 63 of the signature.
                        System.arraycopy(signature, 32, mKey, 0, 32);
                        step2 = 7;
                        flag2 = "0";
                    }
                    if (step2 != 0) {
                        // Challenge digest: R (the first 32 signature bytes), then the public key,
                        // then the message range. No prefix is hashed in this variant, which
                        // matches signMessage's branch for an empty context.
                        hashImpl.processBlock(signature, 0, 32, signature, 0);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 6;
                    }
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 13;
                    } else {
                        hashImpl.processBlock(key, 0, 32, key, 0);
                        step2 += 13;
                        flag2 = "0";
                    }
                    byte[] fin;
                    if (step2 != 0) {
                        fin = hashImpl.doFinal(data, startIdx, length);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 14;
                        fin = null;
                    }
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 11;
                    } else {
                        // The challenge is read back with RsaCodec.getData after doFinal, then
                        // reduced before the point arithmetic.
                        fin = RsaCodec.getData(hashImpl);
                        step2 += 11;
                        flag2 = "0";
                    }
                    if (step2 != 0) {
                        FieldMath.reduceScalar(fin);
                        step2 = 0;
                        flag2 = "0";
                    } else {
                        step2 += 11;
                        fin = null;
                    }
                    if (Integer.parseInt(flag2) != 0) {
                        step2 += 4;
                    } else {
                        // doubleScalarMult combines the reduced challenge, the decoded key and S
                        // into entry. The signature holds only if the 32-byte encoding of entry
                        // equals R.
                        FieldMath.doubleScalarMult(entry, fin, k2, mKey);
                        step2 += 14;
                    }
                    byte[] enc;
                    if (step2 != 0) {
                        enc = new byte[32];
                    } else {
                        enc = null;
                    }
                    // enc receives the 32-byte encoding that the loop compares byte by byte with
                    // R; any difference returns false.
                    FieldMath.encodePoint(enc, entry);
                    for (int i = 0; i < 32; i++) {
                        if (enc[i] != signature[i]) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
            throw new CryptoException(StringDecoder.decode("", 205));
        }
        throw new CryptoException(StringDecoder.decode("", 27));
    }

    /**
     * Ed25519 verification with a non-empty context.
     */
    public static Boolean verifyWithContext(byte[] data, int startIdx, int length, byte[] context, byte[] key, byte[] signature) throws CryptoException {
        // Unlike verifyPrehashed, an empty context throws here. verifyMessage comes here only with
        // a non-null, non-empty context.
        if (key.length == 32) {
            if (signature.length == 64) {
                // The context must be 1 to 255 bytes long, so its length fits the single-length
                // encoding the signer also hashes.
                if (context.length != 0 && context.length <= 255) {
                    PointSet k2 = new PointSet();
                    String flag = "0";
                    CipherState created;
                    int step;
                    if (Integer.parseInt("0") != 0) {
                        created = null;
                        k2 = null;
                        step = 10;
                    } else {
                        created = new CipherState();
                        step = 13;
                        flag = "0";
                    }
                    CipherState entry;
                    int k1;
                    int k;
                    if (step != 0) {
                        entry = created;
                        // The digest name is decoded from the number 35 * 35 = 1225.
                        k1 = 35;
                        k = 35;
                        step = 0;
                        flag = "0";
                    } else {
                        step += 4;
                        k = 0;
                        entry = null;
                        k1 = 0;
                    }
                    String strKey;
                    if (Integer.parseInt(flag) != 0) {
                        step += 13;
                        strKey = null;
                    } else {
                        // The decoded name goes to RsaCodec.parseBlock for the challenge digest.
                        strKey = StringDecoder.decode(k * k1, "");
                        step += 3;
                    }
                    CipherBase hashImpl;
                    if (step != 0) {
                        hashImpl = RsaCodec.parseBlock(strKey);
                    } else {
                        hashImpl = null;
                    }
                    // Same early rejection as verifyAgainstKey: any of the top three bits of the
                    // last signature byte set, or an undecodable key, returns false.
                    if ((signature[63] & 0xe0) == 0 && FieldMath.decodePoint(k2, key)) {
                        byte[] mKey = new byte[32];
                        String flag2 = "0";
                        int step2;
                        if (Integer.parseInt("0") != 0) {
                            mKey = null;
                            step2 = 5;
                        } else {
                            System.arraycopy(signature, 32, mKey, 0, 32);
                            step2 = 7;
                            flag2 = "0";
                        }
                        byte[] lengthBytes;
                        if (step2 != 0) {
                            // Hash order matches signMessage's context branch: emptyKeyA, the
                            // length bytes, the context, R, the public key, then the message. A
                            // change on either side breaks every signature made with a context.
                            lengthBytes = Base64Codec.toMinimalBytes(context.length);
                            step2 = 0;
                            flag2 = "0";
                        } else {
                            step2 += 8;
                            lengthBytes = null;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step2 += 6;
                            lengthBytes = null;
                        } else {
                            // emptyKeyA goes in before the length bytes that were computed a step
                            // earlier.
                            byte[] prefix = Signer.emptyKeyA;
                            hashImpl.processBlock(prefix, 0, prefix.length, prefix, 0);
                            step2 += 6;
                            flag2 = "0";
                        }
                        if (step2 != 0) {
                            hashImpl.processBlock(lengthBytes, 0, lengthBytes.length, lengthBytes, 0);
                            step2 = 0;
                            flag2 = "0";
                        } else {
                            step2 += 10;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step2 += 7;
                        } else {
                            hashImpl.processBlock(context, 0, context.length, context, 0);
                            step2 += 8;
                            flag2 = "0";
                        }
                        if (step2 != 0) {
                            hashImpl.processBlock(signature, 0, 32, signature, 0);
                            step2 = 0;
                            flag2 = "0";
                        } else {
                            step2 += 4;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step2 += 9;
                        } else {
                            hashImpl.processBlock(key, 0, 32, key, 0);
                            step2 += 9;
                            flag2 = "0";
                        }
                        byte[] fin1;
                        if (step2 != 0) {
                            fin1 = hashImpl.doFinal(data, startIdx, length);
                            step2 = 0;
                            flag2 = "0";
                        } else {
                            step2 += 12;
                            fin1 = null;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step2 += 7;
                        } else {
                            fin1 = RsaCodec.getData(hashImpl);
                            step2 += 5;
                            flag2 = "0";
                        }
                        if (step2 != 0) {
                            FieldMath.reduceScalar(fin1);
                            step2 = 0;
                            flag2 = "0";
                        } else {
                            step2 += 12;
                            fin1 = null;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step2 += 15;
                        } else {
                            // As in verifyAgainstKey, the recomputed point is encoded and compared
                            // with R.
                            FieldMath.doubleScalarMult(entry, fin1, k2, mKey);
                            step2 += 4;
                        }
                        byte[] enc;
                        if (step2 != 0) {
                            enc = new byte[32];
                        } else {
                            enc = null;
                        }
                        FieldMath.encodePoint(enc, entry);
                        for (int i = 0; i < 32; i++) {
                            if (enc[i] != signature[i]) {
                                return false;
                            }
                        }
                        return true;
                    }
                    return false;
                }
                throw new CryptoException(StringDecoder.decode(5, ""));
            }
            throw new CryptoException(StringDecoder.decode(6, ""));
        }
        throw new CryptoException(StringDecoder.decode(899, ""));
    }

    /**
     * Ed25519ph verification; with hash set the input already is the 64 byte digest.
     */
    public static Boolean verifyPrehashed(byte[] data, int startIdx, int length, Boolean hash, byte[] context, byte[] key, byte[] signature) throws CryptoException {
        // Pairs with signInto. It uses the same emptyKeyB prefix and the same rule that a set hash
        // flag demands a 64-byte input. An empty context is allowed here.
        if (key.length == 32) {
            if (signature.length == 64) {
                if (context.length <= 255) {
                    PointSet k2 = new PointSet();
                    CipherState entry;
                    if (Integer.parseInt("0") != 0) {
                        k2 = null;
                        entry = null;
                    } else {
                        entry = new CipherState();
                    }
                    // The last-byte bit check and the key decoding come before any hashing; a
                    // failure returns false.
                    if ((signature[63] & 0xe0) == 0 && FieldMath.decodePoint(k2, key)) {
                        String strKey = "";
                        if (Integer.parseInt("0") == 0) {
                            strKey = StringDecoder.decode(strKey, 33);
                        }
                        // One digest object serves for the optional prehash and, after restarting,
                        // for the challenge.
                        CipherBase k1 = RsaCodec.parseBlock(strKey);
                        byte[] message;
                        // With hash set the range must be a 64-byte digest and is copied.
                        // Otherwise it is digested here and the digest restarted before the
                        // challenge hash.
                        if (hash) {
                            if (length != 64) {
                                throw new CryptoException(StringDecoder.decode("", 2583));
                            }
                            System.arraycopy(data, startIdx, message = new byte[length], 0, length);
                        } else {
                            message = k1.finishRange(data, startIdx, length);
                            k1.initialize();
                        }
                        byte[] mKey = new byte[32];
                        String flag = "0";
                        int step;
                        if (Integer.parseInt("0") != 0) {
                            mKey = null;
                            step = 6;
                        } else {
                            // S is copied out of bytes 32 to 63 before the challenge is built.
                            System.arraycopy(signature, 32, mKey, 0, 32);
                            step = 10;
                            flag = "0";
                        }
                        byte[] resultValue;
                        if (step != 0) {
                            resultValue = Base64Codec.toMinimalBytes(context.length);
                            step = 0;
                            flag = "0";
                        } else {
                            step += 7;
                            resultValue = null;
                        }
                        if (Integer.parseInt(flag) != 0) {
                            step += 11;
                            resultValue = null;
                        } else {
                            // Challenge input: emptyKeyB, the context length bytes, the context,
                            // R, the public key, then the prehashed message.
                            byte[] prefix = Signer.emptyKeyB;
                            k1.processBlock(prefix, 0, prefix.length, prefix, 0);
                            step += 2;
                            flag = "0";
                        }
                        if (step != 0) {
                            k1.processBlock(resultValue, 0, resultValue.length, resultValue, 0);
                            step = 0;
                            flag = "0";
                        } else {
                            step += 12;
                        }
                        if (Integer.parseInt(flag) != 0) {
                            step += 9;
                        } else {
                            k1.processBlock(context, 0, context.length, context, 0);
                            step += 4;
                            flag = "0";
                        }
                        if (step != 0) {
                            k1.processBlock(signature, 0, 32, signature, 0);
                            step = 0;
                            flag = "0";
                        } else {
                            step += 10;
                        }
                        if (Integer.parseInt(flag) != 0) {
                            step += 7;
                        } else {
                            k1.processBlock(key, 0, 32, key, 0);
                            step += 9;
                            flag = "0";
                        }
                        byte[] fin;
                        if (step != 0) {
                            fin = k1.doFinal(message, 0, message.length);
                            step = 0;
                            flag = "0";
                        } else {
                            step += 5;
                            fin = null;
                        }
                        if (Integer.parseInt(flag) != 0) {
                            step += 5;
                        } else {
                            // The challenge is taken from the digest's result field once doFinal
                            // has consumed the message.
                            fin = k1.result;
                            step += 8;
                            flag = "0";
                        }
                        if (step != 0) {
                            FieldMath.reduceScalar(fin);
                            step = 0;
                            flag = "0";
                        } else {
                            step += 7;
                            fin = null;
                        }
                        if (Integer.parseInt(flag) != 0) {
                            step += 11;
                        } else {
                            // The recomputed point is encoded and compared with R below, as in the
                            // other 32-byte verifiers.
                            FieldMath.doubleScalarMult(entry, fin, k2, mKey);
                            step += 6;
                        }
                        byte[] enc;
                        if (step != 0) {
                            enc = new byte[32];
                        } else {
                            enc = null;
                        }
                        FieldMath.encodePoint(enc, entry);
                        for (int i = 0; i < 32; i++) {
                            if (enc[i] != signature[i]) {
                                return false;
                            }
                        }
                        return true;
                    }
                    return false;
                }
                throw new CryptoException(StringDecoder.decode("", 5));
            }
            throw new CryptoException(StringDecoder.decode("", 76));
        }
        throw new CryptoException(StringDecoder.decode("", -99));
    }

    /**
     * Ed448 verification.
     */
    public static Boolean verifyLongKey(byte[] data, int startIdx, int length, byte[] context, byte[] publicKey, byte[] signature) throws CryptoException {
        // Requires a 57-byte public key and a 114-byte signature (R in bytes 0-56, S in bytes
        // 57-113), with a context of at most 255 bytes. Wrong sizes throw.
        if (publicKey.length == 57) {
            if (signature.length == 114) {
                if (context.length <= 255) {
                    // After the shuffles, result, basePart and signedPart are three separate
                    // ExtendedPoints. keyPoint and sigPoint receive the decoded public key and R.
                    ExtendedPoint result = new ExtendedPoint();
                    String flag = "0";
                    int step;
                    ExtendedPoint basePart;
                    if (Integer.parseInt("0") != 0) {
                        step = 6;
                        basePart = result;
                        result = null;
                    } else {
                        basePart = new ExtendedPoint();
                        step = 5;
                        flag = "0";
                    }
                    ExtendedPoint signedPart;
                    if (step != 0) {
                        signedPart = basePart;
                        basePart = new ExtendedPoint();
                        step = 0;
                        flag = "0";
                    } else {
                        step += 14;
                        signedPart = null;
                    }
                    CachedPoint cached;
                    if (Integer.parseInt(flag) != 0) {
                        step += 9;
                        cached = null;
                        basePart = null;
                    } else {
                        cached = new CachedPoint();
                        step += 6;
                        flag = "0";
                    }
                    FieldElement keyPoint;
                    if (step != 0) {
                        keyPoint = new FieldElement();
                        flag = "0";
                    } else {
                        keyPoint = null;
                        cached = null;
                    }
                    FieldElement sigPoint;
                    if (Integer.parseInt(flag) != 0) {
                        sigPoint = keyPoint;
                        keyPoint = null;
                    } else {
                        sigPoint = new FieldElement();
                    }
                    // The final signature byte must be zero, and both the key and R must decode.
                    // Otherwise the method returns false without hashing.
                    if (signature[113] == 0 && FieldMath.decodePoint(keyPoint, publicKey) && FieldMath.decodePoint(sigPoint, signature)) {
                        byte[] zSigned = new byte[57];
                        int[] signedRs;
                        int step2;
                        if (Integer.parseInt("0") != 0) {
                            signedRs = null;
                            zSigned = null;
                            step2 = 5;
                        } else {
                            signedRs = new int[14];
                            step2 = 8;
                        }
                        if (step2 != 0) {
                            System.arraycopy(signature, 57, zSigned, 0, 57);
                        } else {
                            signedRs = null;
                        }
                        // S (signature bytes 57 to 113) is decoded into fourteen 32-bit words,
                        // which is 448 bits. A zero return from decodeScalar rejects the
                        // signature.
                        if (FieldMath.decodeScalar(signedRs, zSigned) == 0) {
                            return false;
                        }
                        DefaultSettings2 zd0 = new DefaultSettings2();
                        String flag2 = "0";
                        KeyBlockGenerator digest;
                        int step3;
                        if (Integer.parseInt("0") != 0) {
                            digest = null;
                            step3 = 4;
                        } else {
                            // 912 output bits are 114 bytes of digest, which reduceWide later
                            // folds into the 14-word challenge scalar.
                            zd0.outputBits = 912;
                            step3 = 12;
                            flag2 = "0";
                            digest = zd0;
                        }
                        int value;
                        // Challenge input: emptyKeyC, the length encoding of the context, the
                        // context, R (57 bytes), the public key (57 bytes), then the message
                        // range.
                        if (step3 != 0) {
                            byte[] prefix = Signer.emptyKeyC;
                            value = digest.processBlock(prefix, 0, prefix.length, prefix, 0);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 5;
                            value = 1;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 11;
                        } else {
                            value = context.length;
                            step3 += 5;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            byte[] lengthBytes = Base64Codec.toMinimalBytes(value);
                            digest.processBlock(lengthBytes, 0, lengthBytes.length, lengthBytes, 0);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 8;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 13;
                        } else {
                            digest.processBlock(context, 0, context.length, context, 0);
                            step3 += 10;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            digest.processBlock(signature, 0, 57, signature, 0);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 5;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 6;
                        } else {
                            digest.processBlock(publicKey, 0, 57, publicKey, 0);
                            step3 += 3;
                            flag2 = "0";
                        }
                        byte[] fin;
                        if (step3 != 0) {
                            fin = digest.doFinal(data, startIdx, length);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 11;
                            fin = null;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 6;
                        } else {
                            fin = RsaCodec.getData(digest);
                            step3 += 5;
                            flag2 = "0";
                        }
                        int[] hf1;
                        if (step3 != 0) {
                            hf1 = new int[14];
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 5;
                            hf1 = null;
                            fin = null;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 6;
                            hf1 = null;
                        } else {
                            // reduceWide reduces all 114 digest bytes into hf1, the challenge
                            // scalar used with the public key.
                            FieldMath.reduceWide(hf1, fin, fin.length);
                            step3 += 7;
                            flag2 = "0";
                        }
                        int[] k7;
                        if (step3 != 0) {
                            k7 = new int[14];
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 6;
                            k7 = null;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 7;
                        } else {
                            FieldMath.decodeScalar(k7, signature);
                            step3 += 9;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            // basePart receives S times the base point, and result receives the
                            // public key times the challenge. R is then added to result through
                            // its cached form.
                            FieldMath.scalarMultBase(basePart, signedRs, 448);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 12;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 12;
                        } else {
                            // The public key is lifted from its decoded form into extended
                            // coordinates before it is multiplied by the challenge.
                            FieldMath.fromAffine(result, keyPoint);
                            step3 += 14;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            FieldMath.scalarMult(result, hf1);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 9;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 9;
                        } else {
                            FieldMath.fromAffine(signedPart, sigPoint);
                            step3 += 14;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            FieldMath.toCached(cached, signedPart);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 6;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 11;
                        } else {
                            // Adding the cached R completes the right-hand side of the comparison.
                            FieldMath.addCached(result, cached);
                            step3 += 12;
                        }
                        if (step3 != 0) {
                            FieldMath.normalize(basePart);
                            FieldMath.normalize(result);
                        }
                        // Both sides are normalized first, so the comparison does not depend on
                        // the projective representation. It is true when S times the base equals R
                        // plus the challenge times the key.
                        return FieldMath.pointsEqual(result, basePart);
                    }
                    return false;
                }
                throw new CryptoException(StringDecoder.decode("", 27));
            }
            throw new CryptoException(StringDecoder.decode("", 4));
        }
        throw new CryptoException(StringDecoder.decode("", 187));
    }

    /**
     * Ed448ph verification; with hash set the input already is the 64 byte digest.
     */
    public static Boolean verifyLongKeyPrehashed(byte[] data, int startIdx, int length, Boolean hash, byte[] context, byte[] publicKey, byte[] signature) throws CryptoException {
        // Same size rules as verifyLongKey, with a 57-byte key, a 114-byte signature and a context
        // of at most 255 bytes, but hashed with emptyKeyD over a 64-byte prehash.
        if (publicKey.length == 57) {
            if (signature.length == 114) {
                if (context.length <= 255) {
                    ExtendedPoint result = new ExtendedPoint();
                    String flag = "0";
                    int step;
                    ExtendedPoint basePart;
                    if (Integer.parseInt("0") != 0) {
                        step = 11;
                        basePart = result;
                        result = null;
                    } else {
                        basePart = new ExtendedPoint();
                        step = 14;
                        flag = "0";
                    }
                    ExtendedPoint signedPart;
                    if (step != 0) {
                        signedPart = basePart;
                        basePart = new ExtendedPoint();
                        step = 0;
                        flag = "0";
                    } else {
                        step += 13;
                        signedPart = null;
                    }
                    CachedPoint cached;
                    if (Integer.parseInt(flag) != 0) {
                        step += 8;
                        cached = null;
                        basePart = null;
                    } else {
                        cached = new CachedPoint();
                        step += 9;
                        flag = "0";
                    }
                    FieldElement keyPoint;
                    if (step != 0) {
                        keyPoint = new FieldElement();
                        flag = "0";
                    } else {
                        keyPoint = null;
                        cached = null;
                    }
                    FieldElement sigPoint;
                    if (Integer.parseInt(flag) != 0) {
                        sigPoint = keyPoint;
                        keyPoint = null;
                    } else {
                        sigPoint = new FieldElement();
                    }
                    // Rejects a non-zero last byte, an undecodable key or an undecodable R with
                    // false.
                    if (signature[113] == 0 && FieldMath.decodePoint(keyPoint, publicKey) && FieldMath.decodePoint(sigPoint, signature)) {
                        byte[] zSigned = new byte[57];
                        int[] signedRs;
                        int step2;
                        if (Integer.parseInt("0") != 0) {
                            signedRs = null;
                            zSigned = null;
                            step2 = 10;
                        } else {
                            signedRs = new int[14];
                            step2 = 12;
                        }
                        if (step2 != 0) {
                            System.arraycopy(signature, 57, zSigned, 0, 57);
                        } else {
                            signedRs = null;
                        }
                        if (FieldMath.decodeScalar(signedRs, zSigned) == 0) {
                            return false;
                        }
                        DefaultSettings2 zd0 = new DefaultSettings2();
                        byte[] prey;
                        // With hash set the range must be a 64-byte digest. Otherwise zd0 at 512
                        // output bits, which is 64 bytes, digests it, so prey is 64 bytes either
                        // way.
                        if (hash) {
                            if (length != 64) {
                                throw new CryptoException(StringDecoder.decode("", 27));
                            }
                            System.arraycopy(data, startIdx, prey = new byte[length], 0, length);
                        } else {
                            zd0.outputBits = 512;
                            prey = zd0.finishRange(data, startIdx, length);
                        }
                        // zd0 is restarted and widened to 912 bits before the challenge hash, so
                        // the prehash leaves no state behind.
                        zd0.initialize();
                        String flag2 = "0";
                        int step3;
                        if (Integer.parseInt("0") != 0) {
                            step3 = 4;
                        } else {
                            zd0.outputBits = 912;
                            step3 = 13;
                            flag2 = "0";
                        }
                        int value;
                        if (step3 != 0) {
                            // Challenge input: emptyKeyD, the length bytes, the context, R, the
                            // public key, then the 64-byte prey. This matches signMessage's
                            // prehashed 57-byte branch.
                            byte[] prefix = Signer.emptyKeyD;
                            value = zd0.processBlock(prefix, 0, prefix.length, prefix, 0);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 5;
                            value = 1;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 7;
                        } else {
                            value = context.length;
                            step3 += 9;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            byte[] lengthBytes = Base64Codec.toMinimalBytes(value);
                            zd0.processBlock(lengthBytes, 0, lengthBytes.length, lengthBytes, 0);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 15;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 7;
                        } else {
                            zd0.processBlock(context, 0, context.length, context, 0);
                            step3 += 10;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            zd0.processBlock(signature, 0, 57, signature, 0);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 9;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 5;
                        } else {
                            zd0.processBlock(publicKey, 0, 57, publicKey, 0);
                            step3 += 5;
                            flag2 = "0";
                        }
                        byte[] fin;
                        if (step3 != 0) {
                            // The challenge is closed with prey rather than the original range,
                            // which is what ties this check to the prehash.
                            fin = zd0.doFinal(prey, 0, prey.length);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 7;
                            fin = null;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 12;
                        } else {
                            fin = RsaCodec.getData(zd0);
                            step3 += 3;
                            flag2 = "0";
                        }
                        int[] hf1;
                        if (step3 != 0) {
                            hf1 = new int[14];
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 4;
                            hf1 = null;
                            fin = null;
                        }
                        int[] hf0;
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 9;
                            hf0 = hf1;
                            hf1 = null;
                        } else {
                            hf0 = new int[14];
                            step3 += 9;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            // The 114-byte challenge is reduced into hf1, which multiplies the
                            // public key below.
                            FieldMath.reduceWide(hf1, fin, fin.length);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 7;
                            hf0 = null;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 4;
                        } else {
                            FieldMath.decodeScalar(hf0, signature);
                            step3 += 4;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            // The rest follows verifyLongKey: S times base on one side, key times
                            // challenge plus R on the other.
                            FieldMath.scalarMultBase(basePart, signedRs, 448);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 11;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 13;
                        } else {
                            FieldMath.fromAffine(result, keyPoint);
                            step3 += 3;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            FieldMath.scalarMult(result, hf1);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 5;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 8;
                        } else {
                            FieldMath.fromAffine(signedPart, sigPoint);
                            step3 += 2;
                            flag2 = "0";
                        }
                        if (step3 != 0) {
                            FieldMath.toCached(cached, signedPart);
                            step3 = 0;
                            flag2 = "0";
                        } else {
                            step3 += 6;
                        }
                        if (Integer.parseInt(flag2) != 0) {
                            step3 += 10;
                        } else {
                            FieldMath.addCached(result, cached);
                            step3 += 11;
                        }
                        if (step3 != 0) {
                            FieldMath.normalize(basePart);
                            FieldMath.normalize(result);
                        }
                        // Both points are normalized just above, then compared for equality.
                        return FieldMath.pointsEqual(result, basePart);
                    }
                    return false;
                }
                throw new CryptoException(StringDecoder.decode("", 437));
            }
            throw new CryptoException(StringDecoder.decode("", 195));
        }
        throw new CryptoException(StringDecoder.decode("", 5));
    }

    /**
     * Only records the type. deriveState uses it to choose how to generate a key when none is
     * present, and loadKeyBytes overwrites it from the blob's part size.
     */
    public void setKeyType(int type) {
        keyState.keyType = type;
    }

    /**
     * Returns a copy of the key state, generating a key first when none is present.
     */
    public KeyPair deriveState(boolean keepContext) throws CryptoException {
        // With no public key, a verifyOnly Signer throws, with code 702 when the key is in group
        // zero and without a code otherwise. A signing Signer generates a key of the recorded type
        // and replaces keyState with it.
        if (!keyState.hasPublic()) {
            if (verifyOnly) {
                if (keyState.isGroupZero()) {
                    throw new CodedException(702, StringDecoder.decode("", -101));
                }
                throw new CodedException(StringDecoder.decode("", 5));
            }
            int type;
            KeyPair ks;
            // Types 0, 1 and 2 go through KeyPair.createRaw, and every other type through
            // createKeyPair. The new object replaces keyState, so fields set on the old one, such
            // as keyType, survive only as far as the factory carries them.
            if ((type = keyState.keyType) != 0 && type != 1 && type != 2) {
                ks = KeyPair.createKeyPair(type);
            } else {
                ks = KeyPair.createRaw(type);
            }
            keyState = ks;
        }
        // The caller gets a separate KeyPair filled by copyFrom, and keepContext is passed through
        // to it.
        KeyPair state = new KeyPair();
        state.copyFrom(keyState, keepContext);
        return state;
    }

    /**
     * Copies k into the existing keyState, with copyFrom's second argument true, only when k
     * passes isValid under strictMode. Otherwise it throws and keyState stays as it was.
     */
    public void adoptKey(KeyPair k) throws CryptoException {
        if (k.isValid(strictMode)) {
            keyState.copyFrom(k, true);
            return;
        }
        throw new CryptoException(StringDecoder.decode("", 5));
    }

    public byte[] sign(byte[] input) throws CryptoException {
        // Edwards keys go to signMessage, and only when prehashed is set; otherwise a
        // CodedException is thrown. The null-input check below does not cover this path.
        if (keyState.isEdwards()) {
            if (prehashed) {
                return signMessage(input);
            }
            throw new CodedException(StringDecoder.decode(163, ""));
        }
        // Other keys need a non-null input, both public coordinates, a private scalar in curveKeyA
        // and a signing Signer before deriveSignature runs. A null input throws
        // ValidationException, and each missing key part throws its own CryptoException.
        if (input != null) {
            if (keyState.curveKeyB != null && keyState.curveKeyC != null) {
                if (keyState.curveKeyA != null) {
                    if (!verifyOnly) {
                        return deriveSignature(input);
                    }
                    throw new CodedException(702, StringDecoder.decode("", -93));
                }
                throw new CryptoException(StringDecoder.decode(213, ""));
            }
            throw new CryptoException(StringDecoder.decode(6, ""));
        }
        throw new ValidationException(StringDecoder.decode(301, ""));
    }

    public boolean verify(byte[] input, byte[] signature) throws CryptoException {
        // Mirrors sign. Edwards keys need prehashed and go to verifyMessage.
        if (keyState.isEdwards()) {
            if (prehashed) {
                return verifyMessage(input, signature);
            }
            throw new CodedException(StringDecoder.decode(109, ""));
        }
        if (input != null) {
            if (signature != null) {
                if (keyState.curveKeyB != null && keyState.curveKeyC != null) {
                    // Other keys need an input, a signature and both public coordinates. A
                    // verifyOnly Signer throws with code 702 here instead of verifying.
                    if (!verifyOnly) {
                        return verifyDerived(input, signature);
                    }
                    padMessage(signature, keyState.keyType);
                    throw new CodedException(702, StringDecoder.decode(-9, ""));
                }
                throw new CryptoException(StringDecoder.decode(-26, ""));
            }
            throw new ValidationException(StringDecoder.decode(1881, ""));
        }
        throw new ValidationException(StringDecoder.decode(104, ""));
    }

    /**
     * Key agreement with the peer followed by a digest, keyed digest (7 to 11)
     * or derivation (12) over the shared secret.
     */
    public byte[] deriveSharedSecret(KeyPair peer, int algorithm, byte[] prefix, byte[] info, byte[] macKey) throws CryptoException {
        // In verifyOnly mode this never returns. Key types 5 and 6 throw at once. Other keys first
        // pass checkKeyMatch and, for algorithm 12, the prefix and info checks, and then throw
        // with code 702.
        if (this.verifyOnly) {
            if (!keyState.isType5() && !keyState.isType6()) {
                String selected = Signer.defaultAlg;
                if (algorithm >= 7 && algorithm <= 11) {
                    selected = alg7to11;
                } else if (algorithm == 12) {
                    selected = alg12;
                }
                checkKeyMatch(peer);
                // The three algorithm 12 checks run in this order: prefix and info present and
                // non-empty, info exactly 64 bytes, prefix non-empty. Each throws its own message.
                if (selected == alg12 && (prefix == null || info == null || info.length == 0 || prefix.length == 0)) {
                    throw new CryptoException(StringDecoder.decode(1881, ""));
                }
                if (selected == alg12 && info.length != 64) {
                    throw new CryptoException(StringDecoder.decode(45, ""));
                }
                if (selected == alg12 && (prefix == null || prefix.length <= 0)) {
                    throw new CryptoException(StringDecoder.decode(2451, ""));
                }
                throw new CodedException(702, StringDecoder.decode(-54, ""));
            }
            throw new CryptoException(StringDecoder.decode("", 5));
        }
        // On the signing path algorithm 12 demands a non-empty prefix and an info of exactly 64
        // bytes before any key work is done.
        if (algorithm == 12) {
            if (prefix == null || info == null || info.length == 0 || prefix.length == 0) {
                throw new CryptoException(StringDecoder.decode("", -37));
            }
            if (info.length != 64) {
                throw new CryptoException(StringDecoder.decode("", 51));
            }
            if (prefix.length <= 0) {
                throw new CryptoException(StringDecoder.decode("", 4));
            }
        }
        // checkKeyReady validates this Signer's key against its curve. checkKeyMatch then demands
        // a private key and a peer public key of the same type.
        checkKeyReady();
        if (Integer.parseInt("0") == 0) {
            checkKeyMatch(peer);
        }
        byte[] shared;
        // Group-zero keys use curveKeyA as the scalar, and other keys use privateKey. Passing host
        // false keeps extractKey from multiplying by the cofactor.
        if (keyState.isGroupZero()) {
            shared = extractKey(keyState.curveKeyA, peer, false);
        } else {
            shared = extractKey(keyState.privateKey, peer, false);
        }
        byte[] out;
        // Algorithm 12 derives 48 bytes with StringDecoder.deriveBytes over the shared secret,
        // using prefix followed by info as the info input. For example, a 10-byte prefix and a
        // 64-byte info make a 74-byte input.
        if (algorithm == 12) {
            int outLen = 48;
            if (prefix != null && prefix.length > 0) {
                int length = info.length;
                if (Integer.parseInt("0") == 0) {
                    length += prefix.length;
                }
                byte[] original = info;
                info = new byte[length];
                System.arraycopy(prefix, 0, info, 0, prefix.length);
                System.arraycopy(original, 0, info, prefix.length, original.length);
            }
            // The returned 48 bytes are the whole output for algorithm 12; the digest branch below
            // does not run.
            out = StringDecoder.deriveBytes(shared, info, outLen);
        } else {
            CipherBase digest;
            // Algorithms 0 to 6 build a plain digest with parseBlock, and 7 to 11 a keyed one with
            // parseSink. Any other number falls to the default case.
            switch (algorithm) {
                case 0:
                    digest = RsaCodec.parseBlock(StringDecoder.decode("", -24));
                    break;
                case 1:
                    digest = RsaCodec.parseBlock(StringDecoder.decode("", 41));
                    break;
                case 2:
                    digest = RsaCodec.parseBlock(StringDecoder.decode("", 6));
                    break;
                case 3:
                    digest = RsaCodec.parseBlock(StringDecoder.decode("", 108));
                    break;
                case 4:
                    digest = RsaCodec.parseBlock(StringDecoder.decode("", 63));
                    break;
                case 5:
                    digest = RsaCodec.parseBlock(StringDecoder.decode("", 5));
                    break;
                case 6:
                    digest = RsaCodec.parseBlock(StringDecoder.decode("", 6));
                    break;
                case 7:
                    digest = RsaCodec.parseSink(StringDecoder.decode("", 68));
                    break;
                case 8:
                    digest = RsaCodec.parseSink(StringDecoder.decode("", 455));
                    break;
                case 9:
                    digest = RsaCodec.parseSink(StringDecoder.decode("", 49));
                    break;
                case 10:
                    digest = RsaCodec.parseSink(StringDecoder.decode("", 3213));
                    break;
                case 11:
                    digest = RsaCodec.parseSink(StringDecoder.decode("", 4));
                    break;
                default:
                    digest = RsaCodec.parseBlock(StringDecoder.decode("", 6));
                    break;
            }
            // The keyed digests of 7 to 11 receive macKey before any data is hashed, so the key
            // covers the prefix, the secret and the info.
            if (algorithm >= 7 && algorithm <= 11) {
                ((KeyedDigest) digest).setKey(macKey);
            }
            // A null prefix or info becomes an empty array, so the digest input is prefix, then
            // the shared secret, then info, with missing parts simply absent. The output is read
            // through RsaCodec.getData.
            prefix = ByteUtils.nullToEmptyBytes(prefix);
            info = ByteUtils.nullToEmptyBytes(info);
            // The order prefix, secret, info is fixed; both sides of an exchange must hash in the
            // same order to agree.
            digest.processBlock(prefix, 0, prefix.length, prefix, 0);
            int step;
            if (Integer.parseInt("0") != 0) {
                step = 9;
            } else {
                digest.processBlock(shared, 0, shared.length, shared, 0);
                step = 13;
            }
            if (step != 0) {
                digest.doFinal(info, 0, info.length);
            }
            out = RsaCodec.getData(digest);
        }
        return out;
    }

    /**
     * Key agreement with the peer, then a mask over the concatenated info parts.
     */
    public byte[] deriveKdfSecret(KeyPair peer, String hashName, byte[] infoA, byte[] infoB, byte[] infoC, byte[] extraA, byte[] extraB) throws CryptoException {
        // In verifyOnly mode this never returns. A given hashName must match a decoded name after
        // upper-casing, and the peer must match. The method then throws, with code 702 only when
        // infoA, infoB and infoC are all non-empty.
        if (this.verifyOnly) {
            if (hashName != null && hashName.length() > 0
                    && !hashName.toUpperCase().equals(StringDecoder.decode(Integer.parseInt("0") != 0 ? 1 : 3843, ""))) {
                throw new CryptoException(StringDecoder.decode(4, ""));
            }
            checkKeyMatch(peer);
            if (infoA != null && infoA.length > 0) {
                if (infoB != null && infoB.length > 0) {
                    if (infoC != null && infoC.length > 0) {
                        throw new CodedException(702, StringDecoder.decode("", 285));
                    }
                    throw new CryptoException(StringDecoder.decode("", 63));
                }
                throw new CryptoException(StringDecoder.decode("", 26));
            }
            throw new CryptoException(StringDecoder.decode("", 1749));
        }
        // An empty or null hashName falls back to a decoded default name.
        if (hashName == null || hashName.length() == 0) {
            hashName = StringDecoder.decode(39, "");
        }
        checkKeyReady();
        checkKeyMatch(peer);
        // infoA, infoB and infoC must each be non-empty, checked in that order with a distinct
        // message each. extraA and extraB are optional and may be null.
        if (infoA != null && infoA.length > 0) {
            if (infoB != null && infoB.length > 0) {
                if (infoC != null && infoC.length > 0) {
                    byte[] shared;
                    // As in deriveSharedSecret, group-zero keys supply curveKeyA and others
                    // privateKey, with host false.
                    if (keyState.isGroupZero()) {
                        shared = extractKey(keyState.curveKeyA, peer, false);
                    } else {
                        shared = extractKey(keyState.privateKey, peer, false);
                    }
                    // total is the sum of the lengths of A, B, C, extraA and extraB, with null
                    // extras counted as 0. For example, 1, 32 and 32 bytes plus a 16-byte extraB
                    // give 81.
                    int length = infoA.length;
                    if (Integer.parseInt("0") == 0) {
                        length += infoB.length;
                    }
                    int withC = length + infoC.length;
                    int lengthA;
                    if (extraA != null) {
                        lengthA = extraA.length;
                    } else {
                        lengthA = 0;
                    }
                    int withA = withC + lengthA;
                    int lengthB;
                    if (extraB != null) {
                        lengthB = extraB.length;
                    } else {
                        lengthB = 0;
                    }
                    int total = withA + lengthB;
                    byte[] joined;
                    if (Integer.parseInt("0") != 0) {
                        joined = null;
                    } else {
                        joined = new byte[total];
                    }
                    // Parts are laid end to end: A at 0, B at the length of A, C after B, then the
                    // extras. With the sizes above, B starts at 1, C at 33 and extraB at 65.
                    System.arraycopy(infoA, 0, joined, 0, infoA.length);
                    String flag = "0";
                    int pos = 0;
                    int step;
                    int base;
                    int add;
                    if (Integer.parseInt("0") != 0) {
                        step = 13;
                        base = 1;
                        add = 1;
                    } else {
                        add = infoA.length;
                        step = 15;
                        flag = "0";
                        base = pos;
                    }
                    if (step != 0) {
                        pos = base + add;
                        System.arraycopy(infoB, 0, joined, pos, infoB.length);
                        step = 0;
                        flag = "0";
                    } else {
                        step += 10;
                    }
                    int base2;
                    int add2;
                    if (Integer.parseInt(flag) != 0) {
                        step += 4;
                        base2 = 1;
                        add2 = 1;
                    } else {
                        add2 = infoB.length;
                        step += 5;
                        base2 = pos;
                    }
                    if (step != 0) {
                        pos = base2 + add2;
                        System.arraycopy(infoC, 0, joined, pos, infoC.length);
                    }
                    // offset advances only past the extras that are present, so a null extraA
                    // leaves extraB right after C.
                    int offset = pos + infoC.length;
                    if (extraA != null) {
                        System.arraycopy(extraA, 0, joined, offset, extraA.length);
                        offset += extraA.length;
                    }
                    if (extraB != null) {
                        System.arraycopy(extraB, 0, joined, offset, extraB.length);
                    }
                    // The mask length is the digest output in bytes (outputBits / 8). The shared
                    // secret is the seed, and the joined bytes are the suffix hashed after it in
                    // each block.
                    CipherBase digest = RsaCodec.parseBlock(hashName);
                    int bits;
                    int step2;
                    if (Integer.parseInt("0") != 0) {
                        bits = 1;
                        digest = null;
                        step2 = 13;
                    } else {
                        bits = digest.outputBits;
                        step2 = 15;
                    }
                    int maskLen;
                    if (step2 != 0) {
                        maskLen = bits / 8;
                    } else {
                        maskLen = 1;
                    }
                    // generateMask hashes counter, then secret, then the joined parts for each
                    // block, so the result changes with any info byte.
                    return generateMask(shared, digest, maskLen, joined);
                }
                throw new CryptoException(StringDecoder.decode(5, ""));
            }
            throw new CryptoException(StringDecoder.decode(-46, ""));
        }
        throw new CryptoException(StringDecoder.decode(2205, ""));
    }

    /**
     * Loads the public point and, when byte 3 is even, the private scalar from encoded key bytes.
     */
    public void loadKeyBytes(byte[] encoded) {
        int withPrivate;
        // An even byte 3 means three equal parts (x, y, private scalar) follow the 8-byte header;
        // an odd one means two. This matches exportKey, which writes an even byte there only when
        // it includes the scalar.
        if (encoded[3] % 2 == 0) {
            withPrivate = 1;
        } else {
            withPrivate = 0;
        }
        int parts;
        if (withPrivate != 0) {
            parts = 3;
        } else {
            parts = 2;
        }
        int length = encoded.length;
        if (Integer.parseInt("0") != 0) {
            parts = 1;
        } else {
            length -= 8;
        }
        int partLen;
        // The part size picks keyType: 32 bytes give 0, 48 give 1, 66 give 2, and anything else
        // throws. For example, a 104-byte blob with an even byte 3 gives (104 - 8) / 3 = 32.
        if ((partLen = length / parts) == 32) {
            this.keyState.keyType = 0;
        } else if (partLen == 48) {
            this.keyState.keyType = 1;
        } else {
            if (partLen != 66) {
                throw new CodedException(StringDecoder.decode(671, ""));
            }
            this.keyState.keyType = 2;
        }
        KeyPair state = this.keyState;
        String flag = "0";
        int step;
        if (Integer.parseInt("0") != 0) {
            step = 13;
        } else {
            // New arrays replace the public coordinates, so they are never shared with encoded.
            state.curveKeyB = new byte[partLen];
            step = 9;
            flag = "0";
        }
        KeyPair target;
        int yLen;
        if (step != 0) {
            target = this.keyState;
            yLen = partLen;
            step = 0;
            flag = "0";
        } else {
            step += 6;
            yLen = 1;
            target = null;
        }
        int offset;
        if (Integer.parseInt(flag) != 0) {
            step += 11;
            offset = 0;
        } else {
            // x starts at offset 8, y right after it, and the scalar after y. For 32-byte parts
            // that is 8, 40 and 72.
            target.curveKeyC = new byte[yLen];
            offset = 8;
            step += 6;
            flag = "0";
        }
        if (step != 0) {
            byte[] publicX = this.keyState.curveKeyB;
            System.arraycopy(encoded, offset, publicX, 0, publicX.length);
            flag = "0";
        } else {
            offset = 1;
        }
        int yOffset;
        if (Integer.parseInt(flag) != 0) {
            yOffset = 1;
        } else {
            yOffset = offset + partLen;
        }
        byte[] publicY = this.keyState.curveKeyC;
        // y is copied from offset 8 plus partLen, for partLen bytes.
        System.arraycopy(encoded, yOffset, publicY, 0, publicY.length);
        // Without a private part, curveKeyA is left as it was. Loading a public-only blob
        // therefore does not clear a scalar set earlier.
        if (withPrivate != 0) {
            KeyPair current = this.keyState;
            if (Integer.parseInt("0") == 0) {
                current.curveKeyA = new byte[partLen];
            }
            byte[] privateScalar = this.keyState.curveKeyA;
            System.arraycopy(encoded, yOffset + partLen, privateScalar, 0, privateScalar.length);
        }
    }

    public byte[] exportKey(boolean requirePrivate, boolean encoded) {
        Signer self = this;
        // When requirePrivate is set and no private key exists, the shared empty array comes back
        // instead of a blob.
        if (requirePrivate && !this.keyState.hasPrivate()) {
            return emptyBytes;
        }
        int step;
        Signer owner;
        if (Integer.parseInt("0") != 0) {
            step = 8;
            owner = null;
        } else {
            byte[] publicX = this.keyState.curveKeyB;
            step = 7;
            owner = this;
        }
        if (step != 0) {
            byte[] publicY = owner.keyState.curveKeyC;
        } else {
            self = null;
        }
        byte[] privateScalar = self.keyState.curveKeyA;
        // CNG key blob: magic "ECS1".."ECS6" and the coordinate length (little-endian), X, Y and d
        boolean withPrivate = encoded && privateScalar != null && privateScalar.length > 0;
        int size = self.keyState.getKeyLength();
        // The blob is 8 header bytes plus two or three fields of getKeyLength() bytes each. For
        // example, 8 + 3*48 = 152 with a scalar on a 48-byte key.
        byte[] blob = new byte[8 + size * (withPrivate ? 3 : 2)];
        blob[0] = 0x45;
        blob[1] = 0x43;
        blob[2] = 0x53;
        // Byte 3 is '1' plus twice the key type, plus 1 when a scalar is included. Type 1 with a
        // scalar gives '4', an even value that tells loadKeyBytes to read the scalar.
        blob[3] = (byte) ('1' + 2 * self.keyState.keyType + (withPrivate ? 1 : 0));
        // Byte 4 holds the size in a single byte; bytes 5 to 7 stay zero.
        blob[4] = (byte) size;
        // fitToLength brings each value to size bytes so they tile the blob at 8, 8+size and
        // 8+2*size.
        System.arraycopy(KeyPair.fitToLength(self.keyState.curveKeyB, size), 0, blob, 8, size);
        System.arraycopy(KeyPair.fitToLength(self.keyState.curveKeyC, size), 0, blob, 8 + size, size);
        if (withPrivate) {
            System.arraycopy(KeyPair.fitToLength(privateScalar, size), 0, blob, 8 + 2 * size, size);
        }
        return blob;
    }

    public void clearKey() {
        // keyState stays the same object; only its contents are cleared.
        keyState.clear();
    }

    /**
     * EdDSA signature (Ed25519 or Ed448) of the input with the current key.
     */
    public byte[] signMessage(byte[] input) throws CryptoException {
        // Needs a signing Signer and a private and public key of equal length. A missing key or a
        // length mismatch falls through to the exception at the end, and verifyOnly throws a
        // different one.
        if (!this.verifyOnly) {
            KeyPair state;
            if ((state = this.keyState).privateKey != null && state.publicKey != null) {
                int privateLen;
                Signer owner;
                if (Integer.parseInt("0") != 0) {
                    privateLen = 1;
                    owner = null;
                } else {
                    privateLen = state.privateKey.length;
                    owner = this;
                }
                // Equal lengths tell the 32-byte and 57-byte key kinds apart from mixed inputs
                // before the type checks below.
                if (privateLen == owner.keyState.publicKey.length) {
                    byte[] signature;
                    // Type 3 keys make a 64-byte signature. Prehashed goes through signInto, a
                    // non-empty context through the emptyKeyA branch, and everything else through
                    // the branch with no prefix, the same choice verifyMessage makes.
                    if (this.keyState.isType3()) {
                        signature = new byte[64];
                        if (this.prehashed) {
                            int length = input.length;
                            Boolean hash = true;
                            byte[] label = this.context;
                            KeyPair current = this.keyState;
                            // signInto's parameters run (signature, key, holder), so the public
                            // key, the private key and the output are passed in that order. The
                            // hash flag is fixed true, so the input must be a 64-byte digest.
                            signInto(input, 0, length, hash, label, current.publicKey, current.privateKey, signature);
                        } else {
                            byte[] label;
                            if ((label = this.context) != null && label.length != 0) {
                                int offset = 0;
                                int length = input.length;
                                KeyPair current = this.keyState;
                                byte[] publicKey = current.publicKey;
                                byte[] privateKey;
                                // Both keys must be 32 bytes, the context 1 to 255 bytes, and the
                                // output at least 64 bytes, checked in that order.
                                if ((privateKey = current.privateKey).length != 32 || publicKey.length != 32) {
                                    throw new CryptoException(StringDecoder.decode(507, ""));
                                }
                                if (label.length == 0 || label.length > 255) {
                                    throw new CryptoException(StringDecoder.decode(4, ""));
                                }
                                if (signature.length < 64) {
                                    throw new CryptoException(StringDecoder.decode(3245, ""));
                                }
                                PointSet point = new PointSet();
                                int codeB;
                                int codeA;
                                if (Integer.parseInt("0") != 0) {
                                    point = null;
                                    codeB = 0;
                                    codeA = 0;
                                } else {
                                    codeA = 45;
                                    codeB = 30;
                                }
                                // The digest name is decoded from 45 + 30 = 75.
                                String hashName = StringDecoder.decode(codeA + codeB, "");
                                String flag = "0";
                                int step;
                                CipherBase k;
                                if (Integer.parseInt("0") != 0) {
                                    step = 8;
                                    k = null;
                                } else {
                                    k = RsaCodec.parseBlock(hashName);
                                    step = 5;
                                    flag = "0";
                                }
                                byte[] hgh;
                                if (step != 0) {
                                    // finishAll digests the whole private key in one call. The two
                                    // bit adjustments that follow are the same as in signInto.
                                    hgh = k.finishAll(privateKey);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 15;
                                    hgh = null;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 12;
                                    hgh = null;
                                } else {
                                    hgh[0] &= 0xf8;
                                    step += 13;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    hgh[31] = (byte) (hgh[31] & 0x3f | 0x40);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 13;
                                }
                                int value;
                                if (Integer.parseInt(flag) != 0) {
                                    step += 13;
                                    value = 1;
                                } else {
                                    // Nonce input: emptyKeyA, the length bytes, the context, the
                                    // second half of hgh, then the message.
                                    k.initialize();
                                    byte[] prefix = Signer.emptyKeyA;
                                    value = k.processBlock(prefix, 0, prefix.length, prefix, 0);
                                    step += 4;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    value = label.length;
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 4;
                                }
                                byte[] key1;
                                if (Integer.parseInt(flag) != 0) {
                                    step += 7;
                                    key1 = null;
                                } else {
                                    byte[] value1 = Base64Codec.toMinimalBytes(value);
                                    key1 = value1;
                                    k.processBlock(value1, 0, value1.length, key1, 0);
                                    step += 4;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    k.processBlock(label, 0, label.length, label, 0);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 5;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 15;
                                } else {
                                    k.processBlock(hgh, 32, 32, hgh, 32);
                                    step += 6;
                                    flag = "0";
                                }
                                byte[] rm;
                                if (step != 0) {
                                    // The nonce digest is read through RsaCodec.getData, reduced
                                    // and multiplied by the base point into R at signature bytes
                                    // 0-31.
                                    rm = k.doFinal(input, offset, length);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 13;
                                    rm = null;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 13;
                                } else {
                                    rm = RsaCodec.getData(k);
                                    step += 11;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    FieldMath.reduceScalar(rm);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 14;
                                    rm = null;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 5;
                                } else {
                                    // R depends only on the key and the message, so signing twice
                                    // gives identical output.
                                    FieldMath.scalarMultBase(point, rm);
                                    step += 13;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    FieldMath.encodePoint(signature, point);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 15;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 4;
                                } else {
                                    // Challenge input: emptyKeyA, the saved length bytes, the
                                    // context, R from the signature just written, the public key,
                                    // then the message.
                                    k.initialize();
                                    byte[] prefix = Signer.emptyKeyA;
                                    k.processBlock(prefix, 0, prefix.length, prefix, 0);
                                    step += 2;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    k.processBlock(key1, 0, key1.length, key1, 0);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 8;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 14;
                                } else {
                                    k.processBlock(label, 0, label.length, label, 0);
                                    step += 13;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    k.processBlock(signature, 0, 32, signature, 0);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 12;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 7;
                                } else {
                                    k.processBlock(publicKey, 0, 32, publicKey, 0);
                                    step += 8;
                                    flag = "0";
                                }
                                byte[] rm2;
                                if (step != 0) {
                                    rm2 = k.doFinal(input, offset, length);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 6;
                                    rm2 = null;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 7;
                                } else {
                                    rm2 = RsaCodec.getData(k);
                                    step += 13;
                                }
                                if (step != 0) {
                                    FieldMath.reduceScalar(rm2);
                                } else {
                                    rm2 = null;
                                }
                                // S is written into signature bytes 32 to 63, from the reduced
                                // challenge, the adjusted scalar and the nonce.
                                FieldMath.mulAddScalar(signature, 32, rm2, hgh, rm);
                            } else {
                                int offset = 0;
                                int length = input.length;
                                KeyPair current = this.keyState;
                                byte[] publicKey = current.publicKey;
                                byte[] privateKey;
                                // Only the two key lengths and the output size are checked; no
                                // context applies in this branch.
                                if ((privateKey = current.privateKey).length != 32 || publicKey.length != 32) {
                                    throw new CryptoException(StringDecoder.decode(39, ""));
                                }
                                if (signature.length < 64) {
                                    throw new CryptoException(StringDecoder.decode(1881, ""));
                                }
                                PointSet point = new PointSet();
                                String flag = "0";
                                int dividend;
                                int divisor;
                                int step;
                                if (Integer.parseInt("0") != 0) {
                                    dividend = 256;
                                    divisor = 256;
                                    point = null;
                                    step = 10;
                                } else {
                                    // The name is decoded from 719 / 164 = 4 in integer division
                                    // and chooses the digest.
                                    dividend = 719;
                                    divisor = 164;
                                    step = 5;
                                    flag = "0";
                                }
                                String hashName;
                                if (step != 0) {
                                    hashName = StringDecoder.decode(dividend / divisor, "");
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 4;
                                    hashName = null;
                                }
                                CipherBase k;
                                if (Integer.parseInt(flag) != 0) {
                                    step += 5;
                                    k = null;
                                } else {
                                    k = RsaCodec.parseBlock(hashName);
                                    step += 5;
                                    flag = "0";
                                }
                                byte[] hgh;
                                if (step != 0) {
                                    // The private key is expanded and adjusted exactly as in the
                                    // other 32-byte branches.
                                    hgh = k.finishRange(privateKey, 0, privateKey.length);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 5;
                                    hgh = null;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 6;
                                    hgh = null;
                                } else {
                                    hgh[0] &= 0xf8;
                                    step += 14;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    hgh[31] = (byte) (hgh[31] & 0x3f | 0x40);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 9;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 8;
                                } else {
                                    // No prefix is hashed. The nonce comes from the second half of
                                    // hgh and the message.
                                    k.initialize();
                                    k.processBlock(hgh, 32, 32, hgh, 32);
                                    step += 12;
                                    flag = "0";
                                }
                                byte[] rm;
                                if (step != 0) {
                                    rm = k.doFinal(input, offset, length);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 15;
                                    rm = null;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 9;
                                } else {
                                    rm = RsaCodec.getData(k);
                                    step += 2;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    FieldMath.reduceScalar(rm);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 11;
                                    rm = null;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 13;
                                } else {
                                    FieldMath.scalarMultBase(point, rm);
                                    step += 11;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    FieldMath.encodePoint(signature, point);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 9;
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    step += 9;
                                } else {
                                    k.initialize();
                                    // Challenge input: R, the public key, then the message,
                                    // matching verifyAgainstKey.
                                    k.processBlock(signature, 0, 32, signature, 0);
                                    step += 4;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    k.processBlock(publicKey, 0, 32, publicKey, 0);
                                    step = 0;
                                    flag = "0";
                                } else {
                                    step += 8;
                                }
                                byte[] rm2;
                                if (Integer.parseInt(flag) != 0) {
                                    step += 10;
                                    rm2 = null;
                                } else {
                                    rm2 = k.doFinal(input, offset, length);
                                    step += 11;
                                    flag = "0";
                                }
                                if (step != 0) {
                                    rm2 = RsaCodec.getData(k);
                                    flag = "0";
                                }
                                if (Integer.parseInt(flag) != 0) {
                                    rm2 = null;
                                } else {
                                    FieldMath.reduceScalar(rm2);
                                }
                                // S is written from offset 32, completing the 64-byte signature.
                                FieldMath.mulAddScalar(signature, 32, rm2, hgh, rm);
                            }
                        }
                    } else {
                        // Keys that are neither type 3 nor type 4 throw. Type 4 keys (57 bytes)
                        // make a 114-byte signature.
                        if (!this.keyState.isType4()) {
                            throw new CryptoException(StringDecoder.decode("", 589));
                        }
                        signature = new byte[114];
                        if (this.prehashed) {
                            int offset = 0;
                            int length = input.length;
                            Boolean hash = true;
                            byte[] label = this.context;
                            KeyPair current = this.keyState;
                            byte[] publicKey = current.publicKey;
                            byte[] privateKey;
                            // Both keys must be 57 bytes, the context at most 255 bytes, and the
                            // output 114 bytes.
                            if ((privateKey = current.privateKey).length != 57 || publicKey.length != 57) {
                                throw new CryptoException(StringDecoder.decode("", -69));
                            }
                            if (label.length > 255) {
                                throw new CryptoException(StringDecoder.decode("", 85));
                            }
                            if (signature.length != 114) {
                                throw new CryptoException(StringDecoder.decode("", 67));
                            }
                            FieldElement point = new FieldElement();
                            DefaultSettings2 digest;
                            if (Integer.parseInt("0") != 0) {
                                KeyBlockGenerator none = null;
                                point = null;
                                digest = (DefaultSettings2) none;
                            } else {
                                digest = new DefaultSettings2();
                            }
                            byte[] message;
                            // The hash flag is set true just above, so the input must be a 64-byte
                            // digest.
                            if (hash) {
                                if (length != 64) {
                                    throw new CryptoException(StringDecoder.decode("", 5));
                                }
                                System.arraycopy(input, offset, message = new byte[length], 0, length);
                            } else {
                                digest.outputBits = 512;
                                message = digest.finishRange(input, offset, length);
                            }
                            digest.initialize();
                            String flag = "0";
                            int step;
                            if (Integer.parseInt("0") != 0) {
                                step = 9;
                            } else {
                                // 912 bits are 114 bytes. Bytes 0-56 become the scalar after the
                                // bit changes, and bytes 57-113 feed the nonce hash.
                                digest.outputBits = 912;
                                step = 8;
                                flag = "0";
                            }
                            byte[] trimmedResult;
                            if (step != 0) {
                                trimmedResult = digest.finishRange(privateKey, 0, 57);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 9;
                                trimmedResult = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 11;
                                trimmedResult = null;
                            } else {
                                // Clears the two low bits of byte 0 and sets the top bit of byte
                                // 55; for example, 0x03 becomes 0x00 and 0x00 becomes 0x80.
                                trimmedResult[0] &= 0xfc;
                                step += 2;
                                flag = "0";
                            }
                            if (step != 0) {
                                trimmedResult[55] |= 0x80;
                                step = 0;
                                flag = "0";
                            } else {
                                step += 12;
                            }
                            int[] scalar;
                            if (Integer.parseInt(flag) != 0) {
                                step += 13;
                                scalar = null;
                            } else {
                                scalar = new int[14];
                                step += 13;
                                flag = "0";
                            }
                            if (step != 0) {
                                // The adjusted bytes become the 14-word scalar used when S is
                                // computed.
                                FieldMath.decodeScalar(scalar, trimmedResult);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 10;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 10;
                            } else {
                                digest.initialize();
                                step += 2;
                                flag = "0";
                            }
                            if (step != 0) {
                                digest.outputBits = 912;
                                step = 0;
                                flag = "0";
                            } else {
                                step += 7;
                            }
                            int value;
                            if (Integer.parseInt(flag) != 0) {
                                step += 9;
                                value = 1;
                            } else {
                                // Nonce input: emptyKeyD, the length bytes, the context, bytes
                                // 57-113 of the expanded key, then the 64-byte message.
                                byte[] prefix = Signer.emptyKeyD;
                                value = digest.processBlock(prefix, 0, prefix.length, prefix, 0);
                                step += 14;
                                flag = "0";
                            }
                            if (step != 0) {
                                value = label.length;
                                step = 0;
                                flag = "0";
                            } else {
                                step += 10;
                            }
                            byte[] lengthBytes;
                            if (Integer.parseInt(flag) != 0) {
                                step += 13;
                                lengthBytes = null;
                            } else {
                                byte[] result = Base64Codec.toMinimalBytes(value);
                                lengthBytes = result;
                                digest.processBlock(result, 0, result.length, lengthBytes, 0);
                                step += 8;
                                flag = "0";
                            }
                            if (step != 0) {
                                digest.processBlock(label, 0, label.length, label, 0);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 9;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 5;
                            } else {
                                // Feeds the second half of the 114-byte expansion, offset 57,
                                // length 57.
                                digest.processBlock(trimmedResult, 57, 57, trimmedResult, 57);
                                step += 10;
                                flag = "0";
                            }
                            byte[] msg;
                            if (step != 0) {
                                msg = digest.doFinal(message, 0, message.length);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 13;
                                msg = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 5;
                            } else {
                                msg = RsaCodec.getData(digest);
                                step += 15;
                                flag = "0";
                            }
                            int[] resultBn;
                            byte[] nonceBytes;
                            if (step != 0) {
                                resultBn = new int[14];
                                nonceBytes = msg;
                                step = 0;
                                flag = "0";
                            } else {
                                step += 5;
                                resultBn = null;
                                nonceBytes = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 9;
                                resultBn = null;
                            } else {
                                // The 114-byte nonce digest is reduced to 14 words, multiplied by
                                // the base point, and encoded into signature bytes 0-56 as R.
                                FieldMath.reduceWide(resultBn, nonceBytes, nonceBytes.length);
                                step += 2;
                                flag = "0";
                            }
                            if (step != 0) {
                                FieldMath.scalarMultBase(point, resultBn);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 8;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 7;
                            } else {
                                FieldMath.encodePoint(signature, point);
                                step += 5;
                                flag = "0";
                            }
                            if (step != 0) {
                                // Challenge input: the same prefix, length bytes and context, then
                                // R and the public key (57 bytes each), then the message.
                                digest.initialize();
                                digest.outputBits = 912;
                                step = 0;
                                flag = "0";
                            } else {
                                step += 9;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 12;
                            } else {
                                byte[] prefix = Signer.emptyKeyD;
                                digest.processBlock(prefix, 0, prefix.length, prefix, 0);
                                step += 12;
                                flag = "0";
                            }
                            if (step != 0) {
                                digest.processBlock(lengthBytes, 0, lengthBytes.length, lengthBytes, 0);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 12;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 12;
                            } else {
                                digest.processBlock(label, 0, label.length, label, 0);
                                step += 13;
                                flag = "0";
                            }
                            if (step != 0) {
                                digest.processBlock(signature, 0, 57, signature, 0);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 10;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 11;
                            } else {
                                digest.processBlock(publicKey, 0, 57, publicKey, 0);
                                step += 14;
                                flag = "0";
                            }
                            byte[] challengeHash;
                            if (step != 0) {
                                challengeHash = digest.doFinal(message, 0, message.length);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 10;
                                challengeHash = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 13;
                            } else {
                                challengeHash = RsaCodec.getData(digest);
                                step += 7;
                                flag = "0";
                            }
                            int[] hA;
                            if (step != 0) {
                                hA = new int[14];
                                step = 0;
                                flag = "0";
                            } else {
                                step += 15;
                                hA = null;
                                challengeHash = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 9;
                                hA = null;
                            } else {
                                FieldMath.reduceWide(hA, challengeHash, challengeHash.length);
                                step += 3;
                                flag = "0";
                            }
                            if (step != 0) {
                                // mulAddScalars combines the nonce, the challenge and the secret
                                // scalar in resultBn. The result is then encoded into 56 bytes at
                                // offset 57.
                                FieldMath.mulAddScalars(resultBn, 14, hA, 14, scalar, 14, -1);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 4;
                            }
                            byte[] scalarBytes;
                            if (Integer.parseInt(flag) != 0) {
                                step += 4;
                                scalarBytes = null;
                            } else {
                                scalarBytes = new byte[56];
                                step += 8;
                                flag = "0";
                            }
                            if (step != 0) {
                                // encodeScalar writes 56 bytes; the 57th byte of S is set
                                // separately below.
                                FieldMath.encodeScalar(scalarBytes, resultBn, 56);
                                flag = "0";
                            }
                            if (Integer.parseInt(flag) == 0) {
                                System.arraycopy(scalarBytes, 0, signature, 57, 56);
                            }
                            // The last byte is zeroed, which verifyLongKeyPrehashed requires.
                            signature[113] = 0;
                        } else {
                            // Same layout as the prehashed branch, but with emptyKeyC and the raw
                            // input range hashed directly instead of a 64-byte digest.
                            int offset = 0;
                            int length = input.length;
                            byte[] label = this.context;
                            KeyPair current = this.keyState;
                            byte[] publicKey = current.publicKey;
                            byte[] privateKey;
                            if ((privateKey = current.privateKey).length != 57 || publicKey.length != 57) {
                                throw new CryptoException(StringDecoder.decode(35, ""));
                            }
                            if (label.length > 255) {
                                throw new CryptoException(StringDecoder.decode(2025, ""));
                            }
                            if (signature.length != 114) {
                                throw new CryptoException(StringDecoder.decode(5, ""));
                            }
                            FieldElement point = new FieldElement();
                            String flag = "0";
                            DefaultSettings2 digest;
                            int step;
                            if (Integer.parseInt("0") != 0) {
                                digest = null;
                                point = null;
                                step = 11;
                            } else {
                                digest = new DefaultSettings2();
                                step = 4;
                                flag = "0";
                            }
                            if (step != 0) {
                                digest.outputBits = 912;
                                step = 0;
                                flag = "0";
                            } else {
                                step += 11;
                                digest = null;
                            }
                            byte[] trimmedResult;
                            if (Integer.parseInt(flag) != 0) {
                                step += 4;
                                trimmedResult = null;
                            } else {
                                // The private key is expanded to 114 bytes and adjusted like the
                                // prehashed branch.
                                trimmedResult = digest.finishRange(privateKey, 0, 57);
                                step += 2;
                                flag = "0";
                            }
                            if (step != 0) {
                                trimmedResult[0] &= 0xfc;
                                step = 0;
                                flag = "0";
                            } else {
                                step += 5;
                                trimmedResult = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 5;
                            } else {
                                trimmedResult[55] |= 0x80;
                                step += 11;
                                flag = "0";
                            }
                            int[] scalar;
                            if (step != 0) {
                                scalar = new int[14];
                                step = 0;
                                flag = "0";
                            } else {
                                step += 12;
                                scalar = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 8;
                            } else {
                                FieldMath.decodeScalar(scalar, trimmedResult);
                                step += 2;
                                flag = "0";
                            }
                            if (step != 0) {
                                digest.initialize();
                                step = 0;
                                flag = "0";
                            } else {
                                step += 7;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 12;
                            } else {
                                digest.outputBits = 912;
                                step += 2;
                                flag = "0";
                            }
                            int value;
                            if (step != 0) {
                                byte[] prefix = Signer.emptyKeyC;
                                // Nonce input: emptyKeyC, the length bytes, the context, the
                                // expansion's second half, then the input.
                                value = digest.processBlock(prefix, 0, prefix.length, prefix, 0);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 11;
                                value = 1;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 7;
                            } else {
                                value = label.length;
                                step += 15;
                                flag = "0";
                            }
                            byte[] lengthBytes;
                            if (step != 0) {
                                byte[] result = Base64Codec.toMinimalBytes(value);
                                lengthBytes = result;
                                digest.processBlock(result, 0, result.length, lengthBytes, 0);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 15;
                                lengthBytes = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 13;
                            } else {
                                digest.processBlock(label, 0, label.length, label, 0);
                                step += 11;
                                flag = "0";
                            }
                            if (step != 0) {
                                digest.processBlock(trimmedResult, 57, 57, trimmedResult, 57);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 9;
                            }
                            byte[] msg;
                            if (Integer.parseInt(flag) != 0) {
                                step += 6;
                                msg = null;
                            } else {
                                // The output is read back through RsaCodec.getData before it is
                                // reduced.
                                msg = digest.doFinal(input, offset, length);
                                step += 6;
                                flag = "0";
                            }
                            if (step != 0) {
                                msg = RsaCodec.getData(digest);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 5;
                            }
                            byte[] nonceBytes;
                            int[] resultBn;
                            if (Integer.parseInt(flag) != 0) {
                                step += 8;
                                nonceBytes = null;
                                resultBn = null;
                            } else {
                                resultBn = new int[14];
                                step += 13;
                                flag = "0";
                                nonceBytes = msg;
                            }
                            if (step != 0) {
                                // R is computed from the reduced nonce and encoded into bytes
                                // 0-56.
                                FieldMath.reduceWide(resultBn, nonceBytes, nonceBytes.length);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 11;
                                resultBn = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 13;
                            } else {
                                FieldMath.scalarMultBase(point, resultBn);
                                step += 5;
                                flag = "0";
                            }
                            if (step != 0) {
                                FieldMath.encodePoint(signature, point);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 12;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 9;
                            } else {
                                digest.initialize();
                                digest.outputBits = 912;
                                step += 9;
                                flag = "0";
                            }
                            if (step != 0) {
                                // Challenge input: emptyKeyC, the length bytes, the context, R,
                                // the public key, then the input.
                                byte[] prefix = Signer.emptyKeyC;
                                digest.processBlock(prefix, 0, prefix.length, prefix, 0);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 10;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 5;
                            } else {
                                digest.processBlock(lengthBytes, 0, lengthBytes.length, lengthBytes, 0);
                                step += 15;
                                flag = "0";
                            }
                            if (step != 0) {
                                digest.processBlock(label, 0, label.length, label, 0);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 9;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 11;
                            } else {
                                digest.processBlock(signature, 0, 57, signature, 0);
                                step += 2;
                                flag = "0";
                            }
                            if (step != 0) {
                                digest.processBlock(publicKey, 0, 57, publicKey, 0);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 7;
                            }
                            byte[] challengeHash;
                            if (Integer.parseInt(flag) != 0) {
                                step += 14;
                                challengeHash = null;
                            } else {
                                challengeHash = digest.doFinal(input, offset, length);
                                step += 8;
                                flag = "0";
                            }
                            if (step != 0) {
                                challengeHash = RsaCodec.getData(digest);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 12;
                            }
                            int[] hA;
                            if (Integer.parseInt(flag) != 0) {
                                step += 8;
                                challengeHash = null;
                                hA = null;
                            } else {
                                hA = new int[14];
                                step += 2;
                                flag = "0";
                            }
                            if (step != 0) {
                                FieldMath.reduceWide(hA, challengeHash, challengeHash.length);
                                step = 0;
                                flag = "0";
                            } else {
                                step += 13;
                                hA = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 7;
                            } else {
                                // The scalars are combined into S exactly as in the prehashed
                                // branch.
                                FieldMath.mulAddScalars(resultBn, 14, hA, 14, scalar, 14, -1);
                                step += 12;
                                flag = "0";
                            }
                            byte[] scalarBytes;
                            if (step != 0) {
                                scalarBytes = new byte[56];
                                step = 0;
                                flag = "0";
                            } else {
                                step += 12;
                                scalarBytes = null;
                            }
                            if (Integer.parseInt(flag) != 0) {
                                step += 10;
                            } else {
                                FieldMath.encodeScalar(scalarBytes, resultBn, 56);
                                step += 13;
                            }
                            if (step != 0) {
                                System.arraycopy(scalarBytes, 0, signature, 57, 56);
                            }
                            // A zero last byte, as verifyLongKey demands.
                            signature[113] = 0;
                        }
                    }
                    return signature;
                }
            }
            throw new CryptoException(StringDecoder.decode("", 110));
        }
        throw new CryptoException(StringDecoder.decode("", 108));
    }

    /**
     * EdDSA verification (Ed25519 or Ed448) against the current public key.
     */
    public boolean verifyMessage(byte[] input, byte[] signature) throws CryptoException {
        // The only throw here is for verifyOnly; the verifiers called below can still throw, for
        // example for a prehashed input that is not 64 bytes. A missing or wrong-length public
        // key, a wrong signature length, or a key that is neither type 3 nor type 4 returns false.
        if (!verifyOnly) {
            // The public key must be exactly publicKeyLength() bytes.
            if (keyState.publicKey != null && keyState.publicKey.length == keyState.publicKeyLength()) {
                if (keyState.isType3()) {
                    if (signature.length != 64) {
                        return false;
                    }
                    // prehashed wins over context for type 3 keys. A null or empty context leads
                    // to verifyAgainstKey, matching signMessage's branches.
                    if (prehashed) {
                        return verifyPrehashed(input, 0, input.length, Boolean.valueOf(true), context, keyState.publicKey, signature);
                    }
                    if (context != null && context.length != 0) {
                        return verifyWithContext(input, 0, input.length, context, keyState.publicKey, signature);
                    }
                    return verifyAgainstKey(input, 0, input.length, keyState.publicKey, signature);
                }
                // Type 4 keys need 114-byte signatures, and the context is always passed, so it
                // must be non-null.
                if (keyState.isType4()) {
                    if (signature.length != 114) {
                        return false;
                    }
                    if (prehashed) {
                        return verifyLongKeyPrehashed(input, 0, input.length, Boolean.valueOf(true), context, keyState.publicKey, signature);
                    }
                    return verifyLongKey(input, 0, input.length, context, keyState.publicKey, signature);
                }
                // Any other key type returns false.
                return false;
            }
            return false;
        }
        throw new CryptoException(StringDecoder.decode("", 162));
    }

    /**
     * Checks that a private key is present and the peer has a public key of the same type.
     */
    public final void checkKeyMatch(KeyPair pointSet) throws CryptoException {
        // Checks in order and throws a distinct message for each failure: no private key, a null
        // or public-less peer, then a different keyType.
        if (keyState.hasPrivate()) {
            if (pointSet != null && pointSet.hasPublic()) {
                if (keyState.keyType == pointSet.keyType) {
                    return;
                }
                throw new CryptoException(StringDecoder.decode(805, ""));
            }
            throw new CryptoException(StringDecoder.decode(2457, ""));
        }
        throw new CryptoException(StringDecoder.decode(3, ""));
    }

    public final void checkKeyReady() throws CryptoException {
        // The key's curve must exist and report isReady, and the key must pass isValid under
        // strictMode. deriveSharedSecret, deriveKdfSecret, deriveSignature and verifyDerived call
        // this before any arithmetic.
        if (keyState.getCurve() != null && keyState.getCurve().isReady()) {
            if (keyState.isValid(strictMode)) {
                return;
            }
            throw new CryptoException(StringDecoder.decode(94, ""));
        }
        throw new CryptoException(StringDecoder.decode(53, ""));
    }

    /**
     * ECDSA signature of an already hashed message.
     */
    public final byte[] deriveSignature(byte[] data) throws CryptoException {
        // Reads order, modulus, header, footer and generator from the key's curve and the scalar
        // from curveKeyA. The name swaps below end with footer = curve.footer and generatorX =
        // curve.generatorX.
        KeyPair state = this.keyState;
        byte[] order;
        PageLayout curve;
        if (Integer.parseInt("0") != 0) {
            order = null;
            curve = null;
        } else {
            order = (curve = state.getCurve()).order;
        }
        byte[] modulus = curve.modulus;
        String flag = "0";
        KeyPair owner;
        int step;
        if (Integer.parseInt("0") != 0) {
            owner = null;
            modulus = null;
            step = 8;
        } else {
            owner = this.keyState;
            step = 11;
            flag = "0";
        }
        byte[] header;
        byte[] privateScalar;
        if (step != 0) {
            privateScalar = owner.curveKeyA;
            header = curve.header;
            step = 0;
            flag = "0";
        } else {
            step += 15;
            header = null;
            privateScalar = null;
        }
        byte[] generatorX;
        if (Integer.parseInt(flag) != 0) {
            step += 15;
            generatorX = header;
            header = null;
        } else {
            generatorX = curve.footer;
            step += 15;
            flag = "0";
        }
        byte[] footer;
        if (step != 0) {
            footer = generatorX;
            generatorX = curve.generatorX;
            step = 0;
            flag = "0";
        } else {
            step += 14;
            footer = null;
        }
        byte[] generatorY;
        if (Integer.parseInt(flag) != 0) {
            step += 5;
            generatorY = generatorX;
            generatorX = null;
        } else {
            generatorY = curve.generatorY;
            step += 3;
        }
        int fieldParam;
        if (step != 0) {
            fieldParam = curve.fieldParam;
        } else {
            fieldParam = 1;
            generatorY = null;
        }
        int curveType = curve.curveType;
        // Any missing or empty parameter skips to the exception at the end. checkKeyReady runs
        // only once all are present.
        if (order != null && order.length != 0 && modulus != null && modulus.length != 0 && privateScalar != null && privateScalar.length != 0
                && header != null && header.length != 0 && footer != null && footer.length != 0 && generatorX != null && generatorX.length != 0
                && generatorY != null && generatorY.length != 0) {
            // The key is validated here, after the null checks, so a partly filled curve gives
            // this method's own exception instead of checkKeyReady's.
            checkKeyReady();
            String flag2 = "0";
            int step2;
            BigNum hashNum;
            if (Integer.parseInt("0") != 0) {
                step2 = 5;
                hashNum = null;
            } else {
                hashNum = new BigNum();
                step2 = 11;
                flag2 = "0";
            }
            BigNum genXNum;
            if (step2 != 0) {
                genXNum = new BigNum();
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 15;
                genXNum = hashNum;
                hashNum = null;
            }
            BigNum headerNum;
            if (Integer.parseInt(flag2) != 0) {
                step2 += 11;
                headerNum = genXNum;
                genXNum = null;
            } else {
                headerNum = new BigNum();
                step2 += 9;
                flag2 = "0";
            }
            BigNum genYNum;
            if (step2 != 0) {
                genYNum = headerNum;
                headerNum = new BigNum();
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 11;
                genYNum = null;
            }
            BigNum orderNum;
            if (Integer.parseInt(flag2) != 0) {
                step2 += 7;
                orderNum = headerNum;
                headerNum = null;
            } else {
                orderNum = new BigNum();
                step2 += 11;
                flag2 = "0";
            }
            BigNum footerNum;
            if (step2 != 0) {
                footerNum = orderNum;
                orderNum = new BigNum();
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 7;
                footerNum = null;
            }
            BigNum privNum;
            if (Integer.parseInt(flag2) != 0) {
                step2 += 4;
                privNum = orderNum;
                orderNum = null;
            } else {
                privNum = new BigNum();
                step2 += 9;
                flag2 = "0";
            }
            BigNum modulusNum;
            if (step2 != 0) {
                modulusNum = privNum;
                privNum = new BigNum();
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 14;
                modulusNum = null;
            }
            BigNum sNum;
            if (Integer.parseInt(flag2) != 0) {
                step2 += 13;
                sNum = privNum;
                privNum = null;
            } else {
                sNum = new BigNum();
                step2 += 4;
                flag2 = "0";
            }
            BigNum rNum;
            if (step2 != 0) {
                rNum = sNum;
                sNum = new BigNum();
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 7;
                rNum = null;
            }
            BigNum pointY;
            if (Integer.parseInt(flag2) != 0) {
                step2 += 14;
                pointY = sNum;
                sNum = null;
            } else {
                pointY = new BigNum();
                step2 += 6;
                flag2 = "0";
            }
            BigNum pointX;
            if (step2 != 0) {
                pointX = pointY;
                pointY = new BigNum();
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 8;
                pointX = null;
            }
            BigNum kInverse;
            if (Integer.parseInt(flag2) != 0) {
                step2 += 9;
                kInverse = pointY;
                pointY = null;
            } else {
                kInverse = new BigNum();
                step2 += 3;
                flag2 = "0";
            }
            BigNum kNum;
            if (step2 != 0) {
                kNum = kInverse;
                kInverse = new BigNum();
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 11;
                kNum = null;
            }
            BigNum tempBN;
            if (Integer.parseInt(flag2) != 0) {
                step2 += 9;
                tempBN = kInverse;
                kInverse = null;
            } else {
                tempBN = new BigNum();
                step2 += 6;
                flag2 = "0";
            }
            if (step2 != 0) {
                // Modulus and order are loaded first as plain numbers, because the fromBytesMod
                // calls below need modulusNum to already hold the modulus.
                BigNum.fromBytes(modulus, 0, modulus.length, modulusNum);
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 9;
                tempBN = null;
            }
            if (Integer.parseInt(flag2) != 0) {
                step2 += 6;
            } else {
                BigNum.fromBytes(order, 0, order.length, orderNum);
                step2 += 3;
                flag2 = "0";
            }
            if (step2 != 0) {
                // The generator coordinates, header and footer are loaded modulo the field
                // modulus.
                PageLayout.fromBytesMod(generatorX, modulusNum, genXNum);
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 10;
            }
            if (Integer.parseInt(flag2) != 0) {
                step2 += 4;
            } else {
                PageLayout.fromBytesMod(generatorY, modulusNum, genYNum);
                step2 += 13;
                flag2 = "0";
            }
            if (step2 != 0) {
                PageLayout.fromBytesMod(header, modulusNum, headerNum);
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 6;
            }
            if (Integer.parseInt(flag2) != 0) {
                step2 += 8;
            } else {
                PageLayout.fromBytesMod(footer, modulusNum, footerNum);
                step2 += 8;
                flag2 = "0";
            }
            int keyLen;
            int roundUp;
            if (step2 != 0) {
                // keyLen is the order size in bytes, (bits + 7) >> 3, with addition binding
                // tighter than the shift. A 256-bit order gives 32 and a 521-bit one 66. It sets
                // the nonce size and the width of r and s.
                keyLen = BigNum.bitLength(orderNum);
                roundUp = 7;
                step2 = 0;
                flag2 = "0";
            } else {
                step2 += 5;
                keyLen = 1;
                roundUp = 0;
            }
            if (Integer.parseInt(flag2) != 0) {
                step2 += 8;
            } else {
                // Same rounding as in extractKey, but over the order rather than the field.
                keyLen = keyLen + roundUp >> 3;
                step2 += 5;
                flag2 = "0";
            }
            if (step2 != 0) {
                BigNum.fromBytes(data, 0, data.length, hashNum);
                flag2 = "0";
            } else {
                keyLen = 1;
            }
            if (Integer.parseInt(flag2) == 0) {
                BigNum.fromBytes(privateScalar, 0, privateScalar.length, privNum);
            }
            // With mode 1 and compatMode, the digest number is reduced modulo the order when it is
            // at least as large. Otherwise it is truncated below.
            if (mode == 1 && compatMode) {
                if (BigNum.isGreaterOrEqual(hashNum, orderNum)) {
                    BigNum.mod(hashNum, orderNum, tempBN);
                    BigNum.copy(hashNum, tempBN);
                }
            } else {
                // The digest is shifted right by data.length*8 minus the order's bit length when
                // that is positive. For example, a 64-byte digest with a 256-bit order loses its
                // low 256 bits.
                int length = data.length;
                int orderBits;
                if (Integer.parseInt("0") != 0) {
                    orderBits = 1;
                } else {
                    length <<= 3;
                    orderBits = BigNum.bitLength(orderNum);
                }
                int trunc;
                if ((trunc = length - orderBits) > 0) {
                    BigNum.shiftRight(hashNum, trunc);
                }
            }
            // pick a random nonce until r is non-zero
            do {
                // keyLen + 3 >> 2 rounds the byte count up to 32-bit words, so 32 bytes give 8
                // words and 66 give 17.
                BigNum.randomize(kNum, keyLen + 3 >> 2);
                // The random value is reduced into tempBN. A remainder that is not zero becomes k
                // directly.
                BigNum.mod(kNum, orderNum, tempBN);
                // When the reduced value tests zero, k is rebuilt from tempBN plus one, carrying
                // through all-ones words. More than 768 words throws BigNum.errorMessage.
                if (BigNum.isZero(tempBN)) {
                    int addend = 1;
                    int size;
                    if ((size = tempBN.length) > 768) {
                        throw new CryptoException(BigNum.errorMessage);
                    }
                    kNum.length = size;
                    if (tempBN.length != 0) {
                        int[] words = tempBN.words;
                        String flag3 = "0";
                        int step3;
                        long word;
                        if (Integer.parseInt("0") != 0) {
                            step3 = 7;
                            word = 0L;
                        } else {
                            word = words[0];
                            step3 = 6;
                            flag3 = "0";
                        }
                        long limit;
                        if (step3 != 0) {
                            word &= 0xffffffffL;
                            limit = 4294967295L;
                            flag3 = "0";
                        } else {
                            limit = 0L;
                        }
                        long addendValue;
                        long addendMask;
                        if (Integer.parseInt(flag3) != 0) {
                            addendValue = 0L;
                            addendMask = 0L;
                        } else {
                            addendValue = addend;
                            addendMask = 4294967295L;
                        }
                        // Here word is above 0xffffffff - 1 only when the low word is 0xffffffff,
                        // so adding one carries. The word wraps to 0, following all-ones words
                        // become 0, and the first other word gets the carry, so {0xffffffff, 5}
                        // becomes {0, 6}.
                        if (word > limit - (addendValue & addendMask)) {
                            int[] target = kNum.words;
                            int step4;
                            int index;
                            int[] source;
                            if (Integer.parseInt("0") != 0) {
                                step4 = 15;
                                index = 1;
                                source = null;
                            } else {
                                index = 0;
                                source = tempBN.words;
                                step4 = 14;
                            }
                            target[index] = (step4 != 0 ? source[0] : 1) + 1;
                            int i;
                            for (i = 1; i < tempBN.length && tempBN.words[i] == -1; i++) {
                                kNum.words[i] = 0;
                            }
                            if (i < tempBN.length) {
                                int[] target2 = kNum.words;
                                int step5;
                                int index2;
                                int[] source2;
                                if (Integer.parseInt("0") != 0) {
                                    step5 = 5;
                                    index2 = 1;
                                    source2 = null;
                                } else {
                                    source2 = tempBN.words;
                                    step5 = 12;
                                    index2 = i;
                                }
                                int current;
                                int carry;
                                if (step5 != 0) {
                                    current = source2[i];
                                    carry = 1;
                                } else {
                                    current = 1;
                                    carry = 0;
                                }
                                target2[index2] = current + carry;
                            } else {
                                int newSize;
                                if ((newSize = kNum.length) >= 768) {
                                    throw new CryptoException(BigNum.errorMessage);
                                }
                                kNum.words[i] = 1;
                                kNum.length = newSize + 1;
                            }
                        } else {
                            // Without a carry, the low word gets +1 and the other words are copied
                            // as they are.
                            int[] target = kNum.words;
                            int step4;
                            int index;
                            int[] source;
                            if (Integer.parseInt("0") != 0) {
                                step4 = 12;
                                index = 1;
                                source = null;
                            } else {
                                index = 0;
                                source = tempBN.words;
                                step4 = 7;
                            }
                            target[index] = (step4 != 0 ? source[0] : 1) + 1;
                            for (int i = 1; i < tempBN.length; i++) {
                                int[] target2 = kNum.words;
                                int index2;
                                int[] source2;
                                if (Integer.parseInt("0") != 0) {
                                    index2 = 1;
                                    source2 = null;
                                } else {
                                    source2 = tempBN.words;
                                    index2 = i;
                                }
                                target2[index2] = source2[i];
                            }
                        }
                    }
                } else {
                    BigNum.copy(kNum, tempBN);
                }
                // Computes k times the generator, through the same curveType split as extractKey;
                // other types throw.
                if (curveType == 0x6001) {
                    PointOps.scalarMultiply(genXNum, genYNum, modulusNum, headerNum, kNum, fieldParam, pointX, pointY);
                } else {
                    if (curveType != 0x6002) {
                        throw new CryptoException(StringDecoder.decode("", 3009));
                    }
                    PointOps.scalarMultiply(genXNum, genYNum, headerNum, footerNum, modulusNum, kNum, fieldParam, pointX, pointY);
                }
                // r is the x coordinate modulo the order. A zero r repeats the loop with a fresh
                // random nonce.
                BigNum.mod(pointX, orderNum, rNum);
            } while (BigNum.isZero(rNum));
            // s = k^-1 * (hash + r * d) mod n
            BigNum.modInverse(kNum, orderNum, tempBN, kInverse);
            String flag4 = "0";
            int step6;
            if (Integer.parseInt("0") != 0) {
                step6 = 8;
            } else {
                // pointY and pointX are reused as scratch. d*r goes to pointY, plus the digest to
                // pointX, times the inverse back to pointY, then reduced into sNum.
                BigNum.multiply(privNum, rNum, pointY);
                step6 = 7;
                flag4 = "0";
            }
            if (step6 != 0) {
                BigNum.add(pointY, hashNum, pointX);
                step6 = 0;
                flag4 = "0";
            } else {
                step6 += 10;
            }
            if (Integer.parseInt(flag4) != 0) {
                step6 += 7;
            } else {
                BigNum.multiply(pointX, kInverse, pointY);
                step6 += 14;
                flag4 = "0";
            }
            if (step6 != 0) {
                BigNum.mod(pointY, orderNum, sNum);
                step6 = 0;
                flag4 = "0";
            } else {
                step6 += 8;
            }
            byte[] rBytes;
            if (Integer.parseInt(flag4) != 0) {
                step6 += 5;
                rBytes = null;
            } else {
                // r and s are written as keyLen bytes each, so a 32-byte order gives 64 bytes in
                // raw mode.
                rBytes = PointOps.toBytes(rNum, keyLen);
                step6 += 10;
            }
            byte[] sBytes;
            byte[] rPart;
            if (step6 != 0) {
                sBytes = PointOps.toBytes(sNum, keyLen);
                rPart = rBytes;
            } else {
                rPart = null;
                sBytes = rBytes;
            }
            byte[] result;
            // mode 0 concatenates r and s. Any other mode DER-encodes them with
            // RsaCodec.encodeDer, which padMessage can turn back into raw form.
            if (mode == 0) {
                int sLen = rPart.length;
                if (Integer.parseInt("0") == 0) {
                    sLen += sBytes.length;
                }
                result = new byte[sLen];
                System.arraycopy(rPart, 0, result, 0, rPart.length);
                System.arraycopy(sBytes, 0, result, rPart.length, sBytes.length);
            } else {
                result = RsaCodec.encodeDer(rPart, sBytes);
            }
            return result;
        }
        throw new CryptoException(StringDecoder.decode("", 93));
    }

    /**
     * ECDSA verification; the signature is DER or raw r||s.
     */
    public final boolean verifyDerived(byte[] data, byte[] signature) throws CryptoException {
        KeyPair state = this.keyState;
        int step;
        Signer owner;
        PageLayout curve;
        if (Integer.parseInt("0") != 0) {
            step = 11;
            owner = null;
            curve = null;
        } else {
            curve = state.getCurve();
            step = 13;
            owner = this;
        }
        ByteBlockPair pair;
        if (step != 0) {
            // checkKeyReady runs before parsing, so an invalid key throws even for a malformed
            // signature.
            owner.checkKeyReady();
            pair = new ByteBlockPair();
        } else {
            pair = null;
        }
        boolean isDer;
        // A signature that does not parse as DER is split raw. r is the first publicKeyLength()
        // bytes and s everything after, so 64 bytes with a 32-byte key give r = bytes 0-31 and s =
        // bytes 32-63.
        if (!(isDer = RsaCodec.parseDer(signature, pair))) {
            KeyPair current = this.keyState;
            String flag = "0";
            int step2;
            int keyLen;
            if (Integer.parseInt("0") != 0) {
                step2 = 7;
                keyLen = 1;
            } else {
                pair.r = new byte[keyLen = current.publicKeyLength()];
                step2 = 8;
                flag = "0";
            }
            if (step2 != 0) {
                System.arraycopy(signature, 0, pair.r, 0, keyLen);
                flag = "0";
            }
            int total;
            int consumed;
            if (Integer.parseInt(flag) != 0) {
                total = 1;
                consumed = 1;
            } else {
                total = signature.length;
                consumed = keyLen;
            }
            int newLen;
            // When nothing is left for s, the method returns false instead of throwing.
            if ((newLen = total - consumed) <= 0) {
                return false;
            }
            pair.s = new byte[newLen];
            System.arraycopy(signature, keyLen, pair.s, 0, newLen);
        }
        // The name swaps end with modulus = curve.modulus and header = curve.header, footer and
        // generator from the curve, and the public point from curveKeyB and curveKeyC.
        byte[] order = curve.order;
        String flag = "0";
        int step3;
        byte[] header;
        if (Integer.parseInt("0") != 0) {
            step3 = 15;
            header = order;
            order = null;
        } else {
            header = curve.modulus;
            step3 = 9;
            flag = "0";
        }
        byte[] modulus;
        if (step3 != 0) {
            modulus = header;
            header = curve.header;
            step3 = 0;
            flag = "0";
        } else {
            step3 += 8;
            modulus = null;
        }
        byte[] generatorX;
        if (Integer.parseInt(flag) != 0) {
            step3 += 10;
            generatorX = header;
            header = null;
        } else {
            generatorX = curve.footer;
            step3 += 10;
            flag = "0";
        }
        byte[] footer;
        if (step3 != 0) {
            footer = generatorX;
            generatorX = curve.generatorX;
            step3 = 0;
            flag = "0";
        } else {
            step3 += 5;
            footer = null;
        }
        byte[] generatorYTemp;
        if (Integer.parseInt(flag) != 0) {
            step3 += 11;
            generatorYTemp = generatorX;
            generatorX = null;
        } else {
            generatorYTemp = curve.generatorY;
            step3 += 5;
            flag = "0";
        }
        byte[] generatorY;
        KeyPair current;
        if (step3 != 0) {
            current = this.keyState;
            generatorY = generatorYTemp;
            step3 = 0;
            flag = "0";
        } else {
            step3 += 14;
            current = null;
            generatorY = null;
        }
        Signer self;
        byte[] publicX;
        if (Integer.parseInt(flag) != 0) {
            step3 += 10;
            self = null;
            publicX = null;
        } else {
            publicX = current.curveKeyB;
            step3 += 2;
            flag = "0";
            self = this;
        }
        byte[] publicY;
        if (step3 != 0) {
            publicY = self.keyState.curveKeyC;
            flag = "0";
        } else {
            publicY = null;
        }
        int fieldParam;
        if (Integer.parseInt(flag) != 0) {
            fieldParam = 1;
        } else {
            fieldParam = curve.fieldParam;
        }
        int curveType = curve.curveType;
        // Missing curve data or public coordinates throw. Everything after this check reports
        // failure as false.
        if (order != null && order.length != 0 && modulus != null && modulus.length != 0 && header != null && header.length != 0
                && footer != null && footer.length != 0 && generatorX != null && generatorX.length != 0 && generatorY != null && generatorY.length != 0
                && publicX != null && publicX.length != 0 && publicY != null && publicY.length != 0) {
            // The allocation shuffles leave every name on its own BigNum, so outputs never
            // overwrite an input they share with.
            BigNum hashNum = new BigNum();
            String flag2 = "0";
            int step4;
            BigNum genYNum;
            if (Integer.parseInt("0") != 0) {
                step4 = 12;
                genYNum = hashNum;
                hashNum = null;
            } else {
                genYNum = new BigNum();
                step4 = 5;
                flag2 = "0";
            }
            BigNum genXNum;
            if (step4 != 0) {
                genXNum = genYNum;
                genYNum = new BigNum();
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 13;
                genXNum = null;
            }
            BigNum footerNum;
            if (Integer.parseInt(flag2) != 0) {
                step4 += 15;
                footerNum = genYNum;
                genYNum = null;
            } else {
                footerNum = new BigNum();
                step4 += 8;
                flag2 = "0";
            }
            BigNum headerNum;
            if (step4 != 0) {
                headerNum = footerNum;
                footerNum = new BigNum();
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 5;
                headerNum = null;
            }
            BigNum modulusNum;
            if (Integer.parseInt(flag2) != 0) {
                step4 += 8;
                modulusNum = footerNum;
                footerNum = null;
            } else {
                modulusNum = new BigNum();
                step4 += 12;
                flag2 = "0";
            }
            BigNum orderNum;
            if (step4 != 0) {
                orderNum = modulusNum;
                modulusNum = new BigNum();
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 15;
                orderNum = null;
            }
            BigNum pubYNum;
            if (Integer.parseInt(flag2) != 0) {
                step4 += 11;
                pubYNum = modulusNum;
                modulusNum = null;
            } else {
                pubYNum = new BigNum();
                step4 += 15;
                flag2 = "0";
            }
            BigNum pubXNum;
            if (step4 != 0) {
                pubXNum = pubYNum;
                pubYNum = new BigNum();
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 8;
                pubXNum = null;
            }
            BigNum sNum;
            if (Integer.parseInt(flag2) != 0) {
                step4 += 7;
                sNum = pubYNum;
                pubYNum = null;
            } else {
                sNum = new BigNum();
                step4 += 15;
                flag2 = "0";
            }
            BigNum rNum;
            if (step4 != 0) {
                rNum = sNum;
                sNum = new BigNum();
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 5;
                rNum = null;
            }
            BigNum p1X;
            if (Integer.parseInt(flag2) != 0) {
                step4 += 7;
                p1X = sNum;
                sNum = null;
            } else {
                p1X = new BigNum();
                step4 += 6;
                flag2 = "0";
            }
            BigNum sInverse;
            if (step4 != 0) {
                sInverse = p1X;
                p1X = new BigNum();
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 11;
                sInverse = null;
            }
            BigNum p2X;
            if (Integer.parseInt(flag2) != 0) {
                step4 += 13;
                p2X = p1X;
                p1X = null;
            } else {
                p2X = new BigNum();
                step4 += 11;
                flag2 = "0";
            }
            BigNum p1Y;
            if (step4 != 0) {
                p1Y = p2X;
                p2X = new BigNum();
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 11;
                p1Y = null;
            }
            BigNum u1;
            if (Integer.parseInt(flag2) != 0) {
                step4 += 13;
                u1 = p2X;
                p2X = null;
            } else {
                u1 = new BigNum();
                step4 += 6;
                flag2 = "0";
            }
            BigNum p2Y;
            if (step4 != 0) {
                p2Y = u1;
                u1 = new BigNum();
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 8;
                p2Y = null;
            }
            BigNum tempBN;
            if (Integer.parseInt(flag2) != 0) {
                step4 += 8;
                tempBN = u1;
                u1 = null;
            } else {
                tempBN = new BigNum();
                step4 += 14;
                flag2 = "0";
            }
            BigNum u2;
            if (step4 != 0) {
                u2 = tempBN;
                tempBN = new BigNum();
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 14;
                u2 = null;
            }
            if (Integer.parseInt(flag2) != 0) {
                step4 += 6;
                tempBN = null;
            } else {
                // Modulus and order are loaded first, since the fromBytesMod calls need
                // modulusNum.
                BigNum.fromBytes(modulus, 0, modulus.length, modulusNum);
                step4 += 9;
                flag2 = "0";
            }
            if (step4 != 0) {
                BigNum.fromBytes(order, 0, order.length, orderNum);
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 12;
            }
            if (Integer.parseInt(flag2) != 0) {
                step4 += 9;
            } else {
                PageLayout.fromBytesMod(generatorX, modulusNum, genXNum);
                step4 += 14;
                flag2 = "0";
            }
            if (step4 != 0) {
                PageLayout.fromBytesMod(generatorY, modulusNum, genYNum);
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 5;
            }
            if (Integer.parseInt(flag2) != 0) {
                step4 += 5;
            } else {
                PageLayout.fromBytesMod(header, modulusNum, headerNum);
                step4 += 4;
                flag2 = "0";
            }
            if (step4 != 0) {
                PageLayout.fromBytesMod(footer, modulusNum, footerNum);
                step4 = 0;
                flag2 = "0";
            } else {
                step4 += 6;
            }
            int keyLen;
            int roundUp;
            if (Integer.parseInt(flag2) != 0) {
                step4 += 11;
                keyLen = 1;
                roundUp = 0;
            } else {
                // Here keyLen is the modulus size in bytes, not the order size. It only caps the
                // public coordinate lengths: a longer coordinate returns false.
                keyLen = BigNum.bitLength(modulusNum);
                roundUp = 7;
                step4 += 6;
            }
            if (step4 != 0) {
                keyLen = keyLen + roundUp >> 3;
            }
            // Public coordinates are reduced modulo the field only after this length check passes.
            if (publicX.length <= keyLen && publicY.length <= keyLen) {
                PageLayout.fromBytesMod(publicX, modulusNum, pubXNum);
                if (Integer.parseInt("0") == 0) {
                    PageLayout.fromBytesMod(publicY, modulusNum, pubYNum);
                }
                // The digest is loaded whole, then reduced or truncated as in deriveSignature.
                BigNum.fromBytes(data, 0, data.length, hashNum);
                String flag3 = "0";
                int step5;
                byte[] part;
                if (Integer.parseInt("0") != 0) {
                    step5 = 11;
                    part = null;
                } else {
                    part = pair.r;
                    step5 = 14;
                    flag3 = "0";
                }
                int start = 0;
                int partLen;
                if (step5 != 0) {
                    partLen = pair.r.length;
                    step5 = 0;
                    flag3 = "0";
                } else {
                    step5 += 13;
                    start = 1;
                    partLen = 1;
                }
                if (Integer.parseInt(flag3) != 0) {
                    step5 += 12;
                } else {
                    // r and s are read from the parsed or split halves.
                    BigNum.fromBytes(part, start, partLen, rNum);
                    part = pair.s;
                    step5 += 15;
                }
                int start2;
                byte[] sPart;
                if (step5 != 0) {
                    start2 = 0;
                    sPart = pair.s;
                } else {
                    start2 = 1;
                    sPart = null;
                }
                BigNum.fromBytes(part, start2, sPart.length, sNum);
                // The compat reduction applies when the signature parsed as DER, not according to
                // mode; raw signatures always get the truncation.
                if (isDer && compatMode) {
                    if (BigNum.isGreaterOrEqual(hashNum, orderNum)) {
                        BigNum.mod(hashNum, orderNum, tempBN);
                        BigNum.copy(hashNum, tempBN);
                    }
                } else {
                    int length = data.length;
                    int orderBits;
                    if (Integer.parseInt("0") != 0) {
                        orderBits = 1;
                    } else {
                        length <<= 3;
                        orderBits = BigNum.bitLength(orderNum);
                    }
                    int trunc;
                    if ((trunc = length - orderBits) > 0) {
                        BigNum.shiftRight(hashNum, trunc);
                    }
                }
                // r and s must each lie between 1 and order-1, or the method returns false.
                if (!BigNum.isGreaterOrEqual(rNum, orderNum) && !BigNum.isGreaterOrEqual(sNum, orderNum) && !BigNum.isZero(rNum) && !BigNum.isZero(sNum)) {
                    // u1 = hash * s^-1, u2 = r * s^-1
                    BigNum.modInverse(sNum, orderNum, tempBN, sInverse);
                    String flag4 = "0";
                    int step6;
                    if (Integer.parseInt("0") != 0) {
                        step6 = 7;
                    } else {
                        // u1 and u2 each go through the same product-then-mod sequence, with
                        // tempBN as scratch.
                        BigNum.multiply(sInverse, hashNum, tempBN);
                        step6 = 13;
                        flag4 = "0";
                    }
                    if (step6 != 0) {
                        BigNum.mod(tempBN, orderNum, u1);
                        flag4 = "0";
                    }
                    if (Integer.parseInt(flag4) == 0) {
                        BigNum.multiply(sInverse, rNum, tempBN);
                    }
                    BigNum.mod(tempBN, orderNum, u2);
                    if (curveType == 0x6001) {
                        // u1 times the generator goes to p1 and u2 times the public point to p2.
                        // The sum is written into genXNum and genYNum, which happens only after
                        // both products have been computed.
                        PointOps.scalarMultiply(genXNum, genYNum, modulusNum, headerNum, u1, fieldParam, p1X, p1Y);
                        if (Integer.parseInt("0") == 0) {
                            PointOps.scalarMultiply(pubXNum, pubYNum, modulusNum, headerNum, u2, fieldParam, p2X, p2Y);
                        }
                        // An empty x (length 0) marks the point at infinity, so the other product
                        // alone is the sum.
                        if (p1X.length == 0) {
                            BigNum.copy(genXNum, p2X);
                            BigNum.copy(genYNum, p2Y);
                        } else if (p2X.length == 0) {
                            BigNum.copy(genXNum, p1X);
                            BigNum.copy(genYNum, p1Y);
                        } else {
                            // point addition over the prime field
                            BigNum tmpX = new BigNum();
                            String flag5 = "0";
                            int step7;
                            BigNum dy;
                            if (Integer.parseInt("0") != 0) {
                                step7 = 4;
                                dy = tmpX;
                                tmpX = null;
                            } else {
                                dy = new BigNum();
                                step7 = 3;
                                flag5 = "0";
                            }
                            BigNum dx;
                            if (step7 != 0) {
                                dx = dy;
                                dy = new BigNum();
                                step7 = 0;
                                flag5 = "0";
                            } else {
                                step7 += 6;
                                dx = null;
                            }
                            BigNum scratchA;
                            if (Integer.parseInt(flag5) != 0) {
                                step7 += 6;
                                scratchA = dy;
                                dy = null;
                            } else {
                                scratchA = new BigNum();
                                step7 += 13;
                                flag5 = "0";
                            }
                            BigNum lambda;
                            if (step7 != 0) {
                                lambda = scratchA;
                                scratchA = new BigNum();
                                step7 = 0;
                                flag5 = "0";
                            } else {
                                step7 += 5;
                                lambda = null;
                            }
                            BigNum scratchB;
                            if (Integer.parseInt(flag5) != 0) {
                                step7 += 5;
                                scratchB = scratchA;
                                scratchA = null;
                            } else {
                                scratchB = new BigNum();
                                step7 += 8;
                                flag5 = "0";
                            }
                            if (step7 != 0) {
                                // dx = x2 - x1 and dy = y2 - y1 modulo the field. A zero dx means
                                // equal x, so the points are either equal (dy zero) or opposite
                                // (dy non-zero).
                                PointOps.subtractMod(p2X, p1X, modulusNum, dx);
                                flag5 = "0";
                            } else {
                                scratchB = null;
                            }
                            if (Integer.parseInt(flag5) == 0) {
                                PointOps.subtractMod(p2Y, p1Y, modulusNum, dy);
                            }
                            // Opposite points and equal points with zero y both give an empty x,
                            // which fails below.
                            if (PointOps.isZeroMod(dx, modulusNum)) {
                                if (PointOps.isZeroMod(dy, modulusNum)) {
                                    // Equal points with a non-zero y are doubled.
                                    if (p1X.length != 0 && !PointOps.isZeroMod(p1Y, modulusNum)) {
                                        // equal points: doubling
                                        BigNum t1 = new BigNum();
                                        String flag6 = "0";
                                        int step8;
                                        BigNum t2;
                                        if (Integer.parseInt("0") != 0) {
                                            step8 = 9;
                                            t2 = t1;
                                            t1 = null;
                                        } else {
                                            t2 = new BigNum();
                                            step8 = 4;
                                            flag6 = "0";
                                        }
                                        BigNum t3;
                                        if (step8 != 0) {
                                            t3 = t2;
                                            t2 = new BigNum();
                                            step8 = 0;
                                            flag6 = "0";
                                        } else {
                                            step8 += 11;
                                            t3 = null;
                                        }
                                        BigNum t4;
                                        if (Integer.parseInt(flag6) != 0) {
                                            step8 += 7;
                                            t4 = t2;
                                            t2 = null;
                                        } else {
                                            t4 = new BigNum();
                                            step8 += 10;
                                            flag6 = "0";
                                        }
                                        BigNum t5;
                                        if (step8 != 0) {
                                            t5 = new BigNum();
                                            step8 = 0;
                                            flag6 = "0";
                                        } else {
                                            step8 += 15;
                                            t5 = t4;
                                            t4 = null;
                                        }
                                        if (Integer.parseInt(flag6) != 0) {
                                            step8 += 14;
                                            t5 = null;
                                        } else {
                                            // Computes lambda = (3*x1^2 + header) / (2*y1), then
                                            // x3 = lambda^2 - 2*x1 and y3 = lambda*(x1 - x3) - y1.
                                            // t1 to t5 serve as scratch, and fieldParam, t4 and t5
                                            // go to multiplyMod.
                                            PointOps.multiplyMod(p1X, p1X, modulusNum, t4, t5, fieldParam, t1);
                                            step8 += 12;
                                            flag6 = "0";
                                        }
                                        if (step8 != 0) {
                                            PointOps.addMod(t1, t1, modulusNum, t3);
                                            step8 = 0;
                                            flag6 = "0";
                                        } else {
                                            step8 += 5;
                                        }
                                        if (Integer.parseInt(flag6) != 0) {
                                            step8 += 12;
                                        } else {
                                            PointOps.addMod(t3, t1, modulusNum, t2);
                                            step8 += 9;
                                            flag6 = "0";
                                        }
                                        if (step8 != 0) {
                                            PointOps.addMod(t2, headerNum, modulusNum, t3);
                                            step8 = 0;
                                            flag6 = "0";
                                        } else {
                                            step8 += 9;
                                        }
                                        if (Integer.parseInt(flag6) != 0) {
                                            step8 += 12;
                                        } else {
                                            PointOps.addMod(p1Y, p1Y, modulusNum, t1);
                                            step8 += 2;
                                            flag6 = "0";
                                        }
                                        if (step8 != 0) {
                                            PointOps.divideMod(t3, t1, modulusNum, t2);
                                            step8 = 0;
                                            flag6 = "0";
                                        } else {
                                            step8 += 10;
                                        }
                                        if (Integer.parseInt(flag6) != 0) {
                                            step8 += 9;
                                        } else {
                                            PointOps.multiplyMod(t2, t2, modulusNum, t4, t5, fieldParam, t1);
                                            step8 += 4;
                                            flag6 = "0";
                                        }
                                        if (step8 != 0) {
                                            PointOps.addMod(p1X, p1X, modulusNum, t3);
                                            step8 = 0;
                                            flag6 = "0";
                                        } else {
                                            step8 += 4;
                                        }
                                        if (Integer.parseInt(flag6) != 0) {
                                            step8 += 4;
                                        } else {
                                            PointOps.subtractMod(t1, t3, modulusNum, genXNum);
                                            step8 += 6;
                                            flag6 = "0";
                                        }
                                        if (step8 != 0) {
                                            PointOps.subtractMod(p1X, genXNum, modulusNum, t1);
                                            flag6 = "0";
                                        }
                                        if (Integer.parseInt(flag6) == 0) {
                                            PointOps.multiplyMod(t2, t1, modulusNum, t4, t5, fieldParam, t3);
                                        }
                                        PointOps.subtractMod(t3, p1Y, modulusNum, genYNum);
                                    } else {
                                        // Zero y on equal points gives infinity.
                                        genXNum.length = 0;
                                    }
                                } else {
                                    genXNum.length = 0;
                                }
                            } else {
                                // For distinct x: lambda = dy/dx, x3 = lambda^2 - x1 - x2 and y3 =
                                // lambda*(x1 - x3) - y1, reusing dx and tmpX as scratch.
                                PointOps.divideMod(dy, dx, modulusNum, lambda);
                                if (Integer.parseInt("0") == 0) {
                                    PointOps.multiplyMod(lambda, lambda, modulusNum, scratchA, scratchB, fieldParam, dx);
                                }
                                PointOps.subtractMod(dx, p1X, modulusNum, tmpX);
                                int step9;
                                if (Integer.parseInt("0") != 0) {
                                    step9 = 14;
                                } else {
                                    PointOps.subtractMod(tmpX, p2X, modulusNum, genXNum);
                                    step9 = 13;
                                }
                                if (step9 != 0) {
                                    PointOps.subtractMod(p1X, genXNum, modulusNum, dx);
                                }
                                PointOps.multiplyMod(lambda, dx, modulusNum, scratchA, scratchB, fieldParam, tmpX);
                                PointOps.subtractMod(tmpX, p1Y, modulusNum, genYNum);
                            }
                        }
                    } else {
                        if (curveType != 0x6002) {
                            throw new CryptoException(StringDecoder.decode("", 60));
                        }
                        // Binary-field curves use the scalarMultiply form taking header, footer
                        // and modulus. The addition below uses field addition for both sums and
                        // differences.
                        PointOps.scalarMultiply(genXNum, genYNum, headerNum, footerNum, modulusNum, u1, fieldParam, p1X, p1Y);
                        if (Integer.parseInt("0") == 0) {
                            PointOps.scalarMultiply(pubXNum, pubYNum, headerNum, footerNum, modulusNum, u2, fieldParam, p2X, p2Y);
                        }
                        // An empty x again marks infinity, and the other product is taken as the
                        // sum.
                        if (p2X.length == 0) {
                            BigNum.copy(genXNum, p1X);
                            BigNum.copy(genYNum, p1Y);
                        } else if (p1X.length == 0) {
                            BigNum.copy(genXNum, p2X);
                            BigNum.copy(genYNum, p2Y);
                        } else {
                            // point addition over the binary field
                            BigNum dx = new BigNum();
                            String flag5 = "0";
                            int step7;
                            BigNum dy;
                            if (Integer.parseInt("0") != 0) {
                                step7 = 6;
                                dy = dx;
                                dx = null;
                            } else {
                                dy = new BigNum();
                                step7 = 13;
                                flag5 = "0";
                            }
                            BigNum scratch;
                            if (step7 != 0) {
                                scratch = new BigNum();
                                flag5 = "0";
                            } else {
                                scratch = dy;
                                dy = null;
                            }
                            BigNum lambda;
                            if (Integer.parseInt(flag5) != 0) {
                                lambda = null;
                            } else {
                                BigNum created = new BigNum();
                                lambda = scratch;
                                scratch = created;
                            }
                            // Equal x with equal y doubles through PointOps.doublePoint. Equal x
                            // with a different y gives infinity.
                            if (PointOps.fieldCompare(p1X, p2X, modulusNum) == 0) {
                                if (PointOps.fieldCompare(p1Y, p2Y, modulusNum) == 0) {
                                    PointOps.doublePoint(p1X, p1Y, headerNum, modulusNum, fieldParam, genXNum, genYNum);
                                } else {
                                    genXNum.length = 0;
                                }
                            } else {
                                // For distinct x: lambda = (y1+y2)/(x1+x2), x3 = lambda^2 + lambda
                                // + x1 + x2 + header and y3 = lambda*(x1 + x3) + x3 + y1.
                                PointOps.fieldAdd(p1X, p2X, modulusNum, dx);
                                String flag6 = "0";
                                int step8;
                                if (Integer.parseInt("0") != 0) {
                                    step8 = 9;
                                } else {
                                    PointOps.fieldAdd(p1Y, p2Y, modulusNum, dy);
                                    step8 = 8;
                                    flag6 = "0";
                                }
                                if (step8 != 0) {
                                    PointOps.fieldDivide(dy, dx, modulusNum, lambda);
                                    step8 = 0;
                                    flag6 = "0";
                                } else {
                                    step8 += 11;
                                }
                                if (Integer.parseInt(flag6) != 0) {
                                    step8 += 8;
                                } else {
                                    PointOps.fieldSquare(lambda, modulusNum, fieldParam, genXNum);
                                    step8 += 15;
                                    flag6 = "0";
                                }
                                if (step8 != 0) {
                                    PointOps.fieldAdd(genXNum, lambda, modulusNum, genXNum);
                                    step8 = 0;
                                    flag6 = "0";
                                } else {
                                    step8 += 4;
                                }
                                if (Integer.parseInt(flag6) != 0) {
                                    step8 += 4;
                                } else {
                                    PointOps.fieldAdd(genXNum, dx, modulusNum, genXNum);
                                    step8 += 11;
                                    flag6 = "0";
                                }
                                if (step8 != 0) {
                                    PointOps.fieldAdd(genXNum, headerNum, modulusNum, genXNum);
                                    step8 = 0;
                                    flag6 = "0";
                                } else {
                                    step8 += 8;
                                }
                                if (Integer.parseInt(flag6) != 0) {
                                    step8 += 10;
                                } else {
                                    PointOps.fieldAdd(p1X, genXNum, modulusNum, dx);
                                    step8 += 9;
                                }
                                if (step8 != 0) {
                                    PointOps.fieldMultiply(lambda, dx, modulusNum, fieldParam, scratch, genYNum);
                                }
                                PointOps.fieldAdd(genYNum, genXNum, modulusNum, genYNum);
                                PointOps.fieldAdd(genYNum, p1Y, modulusNum, genYNum);
                            }
                        }
                    }
                    // A sum at infinity fails the check.
                    if (genXNum.length == 0) {
                        return false;
                    }
                    // The sum's x modulo the order must equal r for the signature to be valid.
                    BigNum.mod(genXNum, orderNum, tempBN);
                    return BigNum.equalTo(tempBN, rNum);
                }
                return false;
            }
            return false;
        }
        throw new CryptoException(StringDecoder.decode("", 107));
    }

    // the names ByteArrays and TransferJob call these members by
    public byte[] transform(byte[] input) throws CryptoException {
        // Forwards to sign; the same checks and exceptions apply.
        return sign(input);
    }

    public boolean checkSignature(byte[] input, byte[] signature) throws CryptoException {
        // Forwards to verify with the same arguments.
        return verify(input, signature);
    }

    public byte[] authenticate(KeyPair peer, int algorithm, byte[] prefix, byte[] info, byte[] macKey) throws CryptoException {
        // Forwards to deriveSharedSecret with the same arguments.
        return deriveSharedSecret(peer, algorithm, prefix, info, macKey);
    }

    public byte[] hashWithParts(KeyPair peer, String hashName, byte[] infoA, byte[] infoB, byte[] infoC, byte[] extraA, byte[] extraB) throws CryptoException {
        // Forwards to deriveKdfSecret with the same arguments.
        return deriveKdfSecret(peer, hashName, infoA, infoB, infoC, extraA, extraB);
    }

    public void importKey(byte[] encoded) {
        // Forwards to loadKeyBytes, which writes into keyState.
        loadKeyBytes(encoded);
    }

    public byte[] exportPublicKey(boolean requirePrivate, boolean encoded) {
        // Forwards to exportKey. The scalar is included only when encoded is set, despite the
        // method's name.
        return exportKey(requirePrivate, encoded);
    }

    public void reset() {
        // Forwards to clearKey, so keyState is cleared in place.
        clearKey();
    }
}
