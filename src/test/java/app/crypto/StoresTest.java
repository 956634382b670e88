/*
 * Tests CertChainVerifier on a fixed self-signed P-256 certificate and on a chain built at run
 * time with the JDK's keytool in a JUnit temporary directory. The fixed certificate checks that a
 * matching signature sets verified and status 1 while a tampered one does not, and that chain
 * building by name tells a known issuer from an unknown one. The generated chain checks that
 * verify on a certificate whose issuer name matches, but whose signature comes from another key,
 * leaves it unverified and keeps the supplied certificates.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StoresTest {
    // a self-signed EC P-256 certificate made with keytool
    static final String CERT = "MIIBbzCCARWgAwIBAgIIDq3/IkHPumAwCgYIKoZIzj0EAwIwHjENMAsGA1UEChME"
            + "QXNuMTENMAsGA1UEAxMEVGVzdDAeFw0yNjEyMTIxMjUwNDZaFw0zNjEyMDkxMjUw"
            + "NDZaMB4xDTALBgNVBAoTBEFzbjExDTALBgNVBAMTBFRlc3QwWTATBgcqhkjOPQIB"
            + "BggqhkjOPQMBBwNCAARv9Z4HeZ8cShjk4TkC+cutmM2HyAR6oKHTQoNyy3cKC1Y4"
            + "FX2oPJp9AjcDZ7pcahxOhiTw1RKMEHtfJNL1l1Vboz0wOzAdBgNVHQ4EFgQU/dXy"
            + "gbUxVRHHMKaY53l+h4JL594wGgYDVR0RBBMwEYIJYS5leGFtcGxlhwQKAQIDMAoG"
            + "CCqGSM49BAMCA0gAMEUCIB+AcshIQmUUeh5PbEACbSG92x/wa/7+frVi/WH/F7P1"
            + "AiEAg+JxrwzDFcm1MYZPAnCIKsP3Vu7mKWeuimKqUsFGkKI=";

    // J11: the callbacks a session makes while verifying: a certificate is accepted when a supplied
    // certificate's key verifies its signature, and its issuer is looked up by name
    static void keytool(Path dir, String... args) throws Exception {
        // keytool is taken from the running JDK's java.home, so the test does not depend on the
        // PATH.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool"));
        cmd.addAll(List.of(args));
        // Every call appends the same PKCS12 store and password, so successive calls build up one
        // keystore in dir.
        cmd.addAll(List.of("-keystore", dir.resolve("ks.p12").toString(), "-storepass", "secret1"));
        // Output goes to a log file so the child never blocks on a full pipe; the test fails if
        // keytool takes over 60 seconds or exits non-zero.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }

    @Test
    void chainVerifierChecksSignatureAndIssuer(@TempDir Path dir) throws Exception {
        X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERT)));
        byte[] der = x.getEncoded();
        String name = x.getSubjectDN().getName();
        Vector supplied = new Vector();
        supplied.add(x);

        CertChainVerifier v = new CertChainVerifier();
        v.setCertificates(supplied);
        // The certificate is self-signed, so its subject name serves as both names and its own key
        // verifies it.
        v.matchCertificate(der, name, name, "1", 0x21, 0);
        assertTrue(v.verified);
        assertEquals(1, v.status);

        byte[] tampered = der.clone();
        // A byte near the end falls in the signature value, so verification must fail and status
        // keeps the 0x21 that was passed in.
        tampered[der.length - 3] ^= 1;
        CertChainVerifier refused = new CertChainVerifier();
        refused.setCertificates(supplied);
        refused.matchCertificate(tampered, name, name, "1", 0x21, 0);
        assertFalse(refused.verified);
        assertEquals(0x21, refused.status);

        v.buildChain(name, new Vector(supplied));
        assertEquals(1, v.status);
        v.buildChain("CN=Other", new Vector(supplied));
        // No supplied certificate has the name CN=Other, and the status becomes 32 instead of 1.
        assertEquals(32, v.status);

        // verify: a certificate naming CN=Mid as issuer, not signed by it, is chained by name over the
        // supplied CN=Mid (issued by CN=Root) and CN=Root; both stay supplied for the next verification
        keytool(dir, "-genkeypair", "-alias", "root", "-dname", "CN=Root", "-keyalg", "EC");
        keytool(dir, "-genkeypair", "-alias", "mid", "-dname", "CN=Mid", "-keyalg", "EC");
        // genkeypair self-signs, so this leaf carries issuer CN=Mid but is signed by its own key,
        // not by the key of the mid certificate.
        keytool(dir, "-genkeypair", "-alias", "leaf", "-dname", "CN=Mid", "-keyalg", "EC");
        keytool(dir, "-certreq", "-alias", "mid", "-file", dir.resolve("mid.csr").toString());
        keytool(dir, "-gencert", "-alias", "root", "-infile", dir.resolve("mid.csr").toString(),
                "-outfile", dir.resolve("mid.crt").toString());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("ks.p12").toFile())) {
            ks.load(in, "secret1".toCharArray());
        }
        Vector chain = new Vector();
        try (FileInputStream in = new FileInputStream(dir.resolve("mid.crt").toFile())) {
            chain.add(CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        chain.add(ks.getCertificate("root"));
        Certificate leaf = ks.getCertificate("leaf");
        KeyRecord record = new KeyRecord() {
            public Certificate[] getCertificateChain() { return new Certificate[] {leaf}; }
        };
        CertChainVerifier chained = new CertChainVerifier();
        chained.setCertificates(chain);
        // Two calls in a row check that the first verify leaves the verifier and the supplied list
        // as they were.
        assertEquals(0, chained.verify(record, "", 0));
        assertFalse(chained.verified);
        assertEquals(0, chained.verify(record, "", 0));
        assertEquals(2, chain.size());
    }
}
