/*
 * Converts the JCA keys held in a KeyRecord into the app's own key structures, formats
 * verification flags and validates a certificate chain with the PKIX validator. The key
 * conversions read the standard java.security key interfaces and turn each BigInteger into
 * unsigned big-endian bytes through ByteArrays, with curve values passed through
 * KeyPair.fitToLength at the size KeyPair.sizeOf gives for the type. Chain validation decodes
 * Base64 DER, loads a key store file as the source of trust anchors and reports through
 * one-element out-arrays rather than by throwing.
 */
package app.crypto;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/* The certificate and key helpers (BufferUtil) under the name its callers use, with the key
   conversions the components call. */
public class CryptoUtils extends BufferUtil {
    /* The RSA key of a key record as unsigned big-endian fields: its public key for encrypting and
       verifying (forEncrypt), else its private key. */
    public static Object toRsaKeyInfo(KeyRecord record, boolean forEncrypt) {
        // Fields not set below keep the defaults of a new CurveParams, so a non-CRT private key
        // leaves the public exponent and the CRT parts at those defaults.
        CurveParams params = new CurveParams();
        if (forEncrypt) {
            // These casts throw ClassCastException when the record holds a non-RSA key, and
            // nothing here catches it.
            java.security.interfaces.RSAPublicKey key = (java.security.interfaces.RSAPublicKey) record.getPublicKey();
            params.modulus = ByteArrays.toUnsignedBytes(key.getModulus());
            params.publicExponent = ByteArrays.toUnsignedBytes(key.getPublicExponent());
            return params;
        }
        java.security.interfaces.RSAPrivateKey key = (java.security.interfaces.RSAPrivateKey) record.getPrivateKey();
        params.modulus = ByteArrays.toUnsignedBytes(key.getModulus());
        params.privateExponent = ByteArrays.toUnsignedBytes(key.getPrivateExponent());
        // The CRT fields are filled only when the provider exposes the key in its CRT form.
        if (key instanceof java.security.interfaces.RSAPrivateCrtKey) {
            java.security.interfaces.RSAPrivateCrtKey crt = (java.security.interfaces.RSAPrivateCrtKey) key;
            params.publicExponent = ByteArrays.toUnsignedBytes(crt.getPublicExponent());
            params.prime1 = ByteArrays.toUnsignedBytes(crt.getPrimeP());
            params.prime2 = ByteArrays.toUnsignedBytes(crt.getPrimeQ());
            params.exponent1 = ByteArrays.toUnsignedBytes(crt.getPrimeExponentP());
            params.exponent2 = ByteArrays.toUnsignedBytes(crt.getPrimeExponentQ());
            params.crtCoefficient = ByteArrays.toUnsignedBytes(crt.getCrtCoefficient());
        }
        return params;
    }

    /* The elliptic-curve key of a key record as a KeyPair: P-256/384/521 (types 0-2), or Ed25519,
       Ed448, X25519, X448 (types 3-6, RFC 8032/7748 encodings); the public part is derived when the
       record holds only the private key. */
    public static Object ecKeyData(KeyRecord record) {
        java.security.PrivateKey priv = record.getPrivateKey();
        java.security.PublicKey pub = record.getPublicKey();
        KeyPair key = new KeyPair();
        // -1 marks an unrecognised key until a branch below picks a type, and it is checked only
        // after both branches have run.
        key.keyType = -1;
        if (priv instanceof java.security.interfaces.ECPrivateKey || pub instanceof java.security.interfaces.ECPublicKey) {
            java.security.spec.ECParameterSpec spec = priv instanceof java.security.interfaces.ECPrivateKey
                    ? ((java.security.interfaces.ECPrivateKey) priv).getParams() : ((java.security.interfaces.ECPublicKey) pub).getParams();
            // Curves are told apart by field size alone: 256, 384 and 521 bits map to types 0, 1
            // and 2, and any other size maps to -1.
            int bits = spec.getCurve().getField().getFieldSize();
            key.keyType = bits == 256 ? 0 : bits == 384 ? 1 : bits == 521 ? 2 : -1;
            int size = KeyPair.sizeOf(key.keyType);
            if (pub instanceof java.security.interfaces.ECPublicKey) {
                java.security.spec.ECPoint w = ((java.security.interfaces.ECPublicKey) pub).getW();
                key.curveKeyB = KeyPair.fitToLength(ByteArrays.toUnsignedBytes(w.getAffineX()), size);
                key.curveKeyC = KeyPair.fitToLength(ByteArrays.toUnsignedBytes(w.getAffineY()), size);
            }
            if (priv instanceof java.security.interfaces.ECPrivateKey) {
                key.curveKeyA = KeyPair.fitToLength(ByteArrays.toUnsignedBytes(((java.security.interfaces.ECPrivateKey) priv).getS()), size);
            }
        } else {
            // Without an EC key, the private key is preferred for naming the algorithm; with
            // neither key the name stays empty and the type ends at -1.
            java.security.Key any = priv != null ? priv : pub;
            String name = any == null ? "" : any.getAlgorithm();
            // For XDH and EdDSA keys the parameter name replaces the algorithm name, since
            // getAlgorithm may return only the family, such as XDH or EdDSA, rather than the exact
            // curve.
            if (any instanceof java.security.interfaces.XECKey) {
                name = ((java.security.spec.NamedParameterSpec) ((java.security.interfaces.XECKey) any).getParams()).getName();
            } else if (any instanceof java.security.interfaces.EdECKey) {
                name = ((java.security.interfaces.EdECKey) any).getParams().getName();
            }
            key.keyType = name.equalsIgnoreCase("Ed25519") ? 3 : name.equalsIgnoreCase("Ed448") ? 4
                    : name.equalsIgnoreCase("X25519") ? 5 : name.equalsIgnoreCase("X448") ? 6 : -1;
            int size = KeyPair.sizeOf(key.keyType);
            if (priv instanceof java.security.interfaces.XECPrivateKey) {
                // The Optional is empty when the provider cannot hand out the private value, which
                // leaves privateKey null.
                key.privateKey = ((java.security.interfaces.XECPrivateKey) priv).getScalar().orElse(null);
            } else if (priv instanceof java.security.interfaces.EdECPrivateKey) {
                key.privateKey = ((java.security.interfaces.EdECPrivateKey) priv).getBytes().orElse(null);
            }
            if (pub instanceof java.security.interfaces.XECPublicKey) {
                // X25519 and X448 public keys are the u coordinate in little-endian order, as RFC
                // 7748 encodes them.
                key.publicKey = littleEndian(((java.security.interfaces.XECPublicKey) pub).getU(), size);
            } else if (pub instanceof java.security.interfaces.EdECPublicKey) {
                java.security.spec.EdECPoint point = ((java.security.interfaces.EdECPublicKey) pub).getPoint();
                key.publicKey = littleEndian(point.getY(), size);
                // RFC 8032 stores the low bit of x in the top bit of the last byte of the
                // little-endian y encoding.
                if (point.isXOdd()) {
                    key.publicKey[size - 1] |= (byte) 0x80;
                }
            }
        }
        if (key.keyType < 0) {
            throw new CodedException(121, "not an elliptic-curve key");
        }
        key.generatePublic();
        return key;
    }

    /**
     * Reverses the big-endian bytes after fitting them to size, so the least significant byte
     * comes first: with size 4, fitted bytes {00, 00, 01, 02} become {02, 01, 00, 00}.
     */
    public static byte[] littleEndian(java.math.BigInteger value, int size) {
        byte[] big = KeyPair.fitToLength(ByteArrays.toUnsignedBytes(value), size);
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = big[size - 1 - i];
        }
        return out;
    }

    /* The bits set in a certificate verification result, as hex values. */
    public static String flagsToString(int flags) {
        StringBuilder text = new StringBuilder();
        // bit runs through all 32 single-bit values and stops when the shift past the sign bit
        // gives 0; flags 5 gives "0x1, 0x4", and flags 0 gives an empty string.
        for (int bit = 1; bit != 0; bit <<= 1) {
            if ((flags & bit) != 0) {
                text.append(text.length() > 0 ? ", " : "").append("0x").append(Integer.toHexString(bit));
            }
        }
        return text.toString();
    }

    /**
     * Checks a server certificate (record of its Base64 DER) and the rest of its chain (Base64 DER strings) against
     * the certificates of the key store file storeName (PKIX, no revocation check): 0 when they validate, else 1,
     * with the trust anchor's subject in anchor[0] or the reason in reason[0].
     */
    public static int validateRequest(KeyRecord server, java.util.Vector chain, String storeName, String password,
            int flags, String storeType, String provider, String[] anchor, String[] reason) {
        try {
            // The server certificate goes first and the chain follows in the given order, because
            // a cert path lists the target certificate first and expects each next one to be its
            // issuer.
            java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
            java.util.List certs = new java.util.ArrayList();
            // The MIME decoder ignores line breaks and other characters outside the Base64
            // alphabet in the stored text.
            certs.add(cf.generateCertificate(new java.io.ByteArrayInputStream(
                    java.util.Base64.getMimeDecoder().decode(server.getRawData()))));
            for (int i = 0; i < chain.size(); i++) {
                certs.add(cf.generateCertificate(new java.io.ByteArrayInputStream(
                        java.util.Base64.getMimeDecoder().decode((String) chain.get(i)))));
            }
            // An empty storeType falls back to the JVM's default key store type.
            java.security.KeyStore store = java.security.KeyStore.getInstance(
                    storeType.length() > 0 ? storeType : java.security.KeyStore.getDefaultType());
            // try-with-resources closes the file even when load fails on a wrong password or an
            // unknown format.
            try (java.io.InputStream in = new java.io.FileInputStream(storeName)) {
                store.load(in, password.toCharArray());
            }
            // Every trusted certificate entry of the store becomes a trust anchor; a store without
            // any makes this constructor throw, which ends in a return of 1.
            java.security.cert.PKIXParameters params = new java.security.cert.PKIXParameters(store);
            // Revocation checking is turned off, so neither CRLs nor OCSP are consulted.
            params.setRevocationEnabled(false);
            java.security.cert.PKIXCertPathValidatorResult result = (java.security.cert.PKIXCertPathValidatorResult)
                    java.security.cert.CertPathValidator.getInstance("PKIX").validate(cf.generateCertPath(certs), params);
            // anchor[0] is written only on success and reason[0] only on failure, so callers read
            // the one that matches the return value.
            anchor[0] = result.getTrustAnchor().getTrustedCert().getSubjectX500Principal().getName();
            return 0;
        } catch (Exception e) {
            // Every failure lands here, from bad Base64 or a missing file to a path that does not
            // validate; the message can be null.
            reason[0] = e.getMessage();
            return 1;
        }
    }
}
