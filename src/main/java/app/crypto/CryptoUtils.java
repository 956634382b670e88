package app.crypto;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/* Static helpers the keytab reader and others call; here only reading a whole file. */
public class CryptoUtils {
    public static byte[] readFileBytes(String path) throws CodedException {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new CodedException(e);
        }
    }

    /**
     * The elliptic-curve key of a record as the library's KeyPair (TLS signing and suite choice): curve P-256,
     * P-384 or P-521 by field size, the private scalar when the record holds the private key, the public point.
     */
    public static Object ecKeyData(KeyRecord record) {
        java.security.PrivateKey priv = record.getPrivateKey();
        java.security.PublicKey pub = record.getPublicKey();
        java.security.spec.ECParameterSpec spec = priv instanceof java.security.interfaces.ECPrivateKey
                ? ((java.security.interfaces.ECPrivateKey) priv).getParams()
                : ((java.security.interfaces.ECPublicKey) pub).getParams();
        int bits = spec.getCurve().getField().getFieldSize();
        KeyPair kp = new KeyPair();
        kp.keyType = bits <= 256 ? 0 : bits <= 384 ? 1 : 2;
        int size = KeyPair.sizeOf(kp.keyType);
        if (priv instanceof java.security.interfaces.ECPrivateKey) {
            kp.curveKeyA = KeyPair.fitToLength(ByteArrays.toUnsignedBytes(((java.security.interfaces.ECPrivateKey) priv).getS()), size);
        }
        if (pub instanceof java.security.interfaces.ECPublicKey) {
            java.security.spec.ECPoint w = ((java.security.interfaces.ECPublicKey) pub).getW();
            kp.curveKeyB = KeyPair.fitToLength(ByteArrays.toUnsignedBytes(w.getAffineX()), size);
            kp.curveKeyC = KeyPair.fitToLength(ByteArrays.toUnsignedBytes(w.getAffineY()), size);
        }
        return kp;
    }

    /**
     * The EdDSA key of a record as the library's KeyPair: Ed25519 or Ed448, the private key (RFC 8032 seed) when
     * the record holds it, the encoded public point (the end of the SubjectPublicKeyInfo).
     */
    public static Object keyData(KeyRecord record) {
        java.security.PrivateKey priv = record.getPrivateKey();
        java.security.PublicKey pub = record.getPublicKey();
        java.security.Key key = priv != null ? priv : pub;
        KeyPair kp = new KeyPair();
        kp.keyType = ((java.security.interfaces.EdECKey) key).getParams().getName().equalsIgnoreCase("Ed448") ? 4 : 3;
        int size = KeyPair.sizeOf(kp.keyType);
        if (priv instanceof java.security.interfaces.EdECPrivateKey) {
            kp.privateKey = ((java.security.interfaces.EdECPrivateKey) priv).getBytes().orElse(null);
        }
        if (pub != null) {
            byte[] encoded = pub.getEncoded();
            kp.publicKey = java.util.Arrays.copyOfRange(encoded, encoded.length - size, encoded.length);
        } else if (kp.privateKey != null) {
            kp.generatePublic();
        }
        return kp;
    }

    /**
     * Checks a server certificate (record of its Base64 DER) and the rest of its chain (Base64 DER strings) against
     * the certificates of the key store file storeName (PKIX, no revocation check): 0 when they validate, else 1,
     * with the trust anchor's subject in anchor[0] or the reason in reason[0].
     */
    public static int validateRequest(KeyRecord server, java.util.Vector chain, String storeName, String password,
            int flags, String storeType, String provider, String[] anchor, String[] reason) {
        try {
            java.security.cert.CertificateFactory cf = java.security.cert.CertificateFactory.getInstance("X.509");
            java.util.List certs = new java.util.ArrayList();
            certs.add(cf.generateCertificate(new java.io.ByteArrayInputStream(
                    java.util.Base64.getMimeDecoder().decode(server.getRawData()))));
            for (int i = 0; i < chain.size(); i++) {
                certs.add(cf.generateCertificate(new java.io.ByteArrayInputStream(
                        java.util.Base64.getMimeDecoder().decode((String) chain.get(i)))));
            }
            java.security.KeyStore store = java.security.KeyStore.getInstance(
                    storeType.length() > 0 ? storeType : java.security.KeyStore.getDefaultType());
            try (java.io.InputStream in = new java.io.FileInputStream(storeName)) {
                store.load(in, password.toCharArray());
            }
            java.security.cert.PKIXParameters params = new java.security.cert.PKIXParameters(store);
            params.setRevocationEnabled(false);
            java.security.cert.PKIXCertPathValidatorResult result = (java.security.cert.PKIXCertPathValidatorResult)
                    java.security.cert.CertPathValidator.getInstance("PKIX").validate(cf.generateCertPath(certs), params);
            anchor[0] = result.getTrustAnchor().getTrustedCert().getSubjectX500Principal().getName();
            return 0;
        } catch (Exception e) {
            reason[0] = e.getMessage();
            return 1;
        }
    }
}
