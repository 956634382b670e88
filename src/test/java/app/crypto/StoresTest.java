package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Vector;
import org.junit.jupiter.api.Test;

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
    @Test
    void chainVerifierChecksSignatureAndIssuer() throws Exception {
        X509Certificate x = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(CERT)));
        byte[] der = x.getEncoded();
        // The certificate is self-signed, so this name serves as both subject and issuer below.
        String name = x.getSubjectDN().getName();
        Vector supplied = new Vector();
        supplied.add(x);

        CertChainVerifier v = new CertChainVerifier();
        v.setCertificates(supplied);
        // The fifth argument is the status kept when no supplied key verifies the signature; a
        // verified certificate sets status 1.
        v.matchCertificate(der, name, name, "1", 0x21, 0);
        assertTrue(v.verified);
        assertEquals(1, v.status);

        byte[] tampered = der.clone();
        // A byte near the end of the DER lies in the signature, so verification must fail.
        tampered[der.length - 3] ^= 1;
        CertChainVerifier refused = new CertChainVerifier();
        refused.setCertificates(supplied);
        refused.matchCertificate(tampered, name, name, "1", 0x21, 0);
        assertFalse(refused.verified);
        assertEquals(0x21, refused.status);

        v.buildChain(name, new Vector(supplied));
        assertEquals(1, v.status);
        // A name that no supplied certificate carries leaves status 32.
        v.buildChain("CN=Other", new Vector(supplied));
        assertEquals(32, v.status);
    }
}
