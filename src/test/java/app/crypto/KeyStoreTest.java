/*
 * Checks KeyStoreCertStore and Pkcs12KeyStore against the JDK's KeyStore. The running JDK's
 * keytool creates an EC key pair in a PKCS12 store and in a JKS store, and the JDK loads each one.
 * The store under test then loads each from both its path and its bytes, and must report the same
 * certificate, chain and private key. Wrong passwords, empty input to decryptString, and a store
 * holding only a certificate are also tried.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStoreTest {
    // J5: PKCS#12 (types 2 file, 3 blob) and JKS (4 file, 5 blob) made by keytool, read through the JCA
    @Test
    void jcaStoresMatchTheJdk(@TempDir Path dir) throws Exception {
        for (String kind : new String[] {"PKCS12", "JKS"}) {
            File file = dir.resolve("store." + kind).toFile();
            // keytool comes from java.home so the same JDK writes and reads the store; its output
            // goes to a log file so the process cannot block on a full pipe.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "k", "-keyalg", "EC", "-dname", "CN=Store Test,O=" + kind, "-storetype", kind,
                    "-keystore", file.getPath(), "-storepass", "secret1", "-keypass", "secret1")
                    .redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start();
            // The timed waitFor returns false if keytool hangs, which fails the test instead of
            // waiting forever.
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
            KeyStore jdk = KeyStore.getInstance(kind);
            try (FileInputStream in = new FileInputStream(file)) {
                jdk.load(in, "secret1".toCharArray());
            }
            // Type codes come in pairs, path first and then content: 2 and 3 for PKCS12, 4 and 5
            // for JKS.
            int first = kind.equals("PKCS12") ? 2 : 4;
            byte[][] data = {file.getPath().getBytes(), Files.readAllBytes(file.toPath())};
            for (int type = first; type < first + 2; type++) {
                // t is an effectively final copy of type for use in the lambdas below.
                int t = type;
                byte[] bytes = data[type - first];
                KeyStoreCertStore store = new KeyStoreCertStore();
                store.setKeyEntry(t, bytes, "secret1");
                // the certificate is picked by subject as getSecretKey does (its toDetails needs hidden digest names)
                assertEquals(jdk.getCertificate("k"), store.findCertificate("", "", "CN=Store Test", new byte[0]));
                assertTrue(store.containsAlias("k"));
                assertFalse(store.containsAlias("other"));
                assertArrayEquals(jdk.getCertificateChain("k"), store.getCertificateChain("k"));
                assertEquals(0, store.listEntries("other").length);
                assertEquals(jdk.getKey("k", "secret1".toCharArray()), store.getPrivateKey("k"));
                // as KeyRecord.getPrivateKey: the key is unlocked with the record's password
                store.pPassword = "secret1";
                assertEquals(jdk.getKey("k", "secret1".toCharArray()), store.getPrivateKey("k"));
                // A wrong key password makes the formats differ: the PKCS12 types give null, and
                // the JKS types throw with code 289.
                store.pPassword = "wrong";
                if (t < 4) {
                    assertNull(store.getPrivateKey("k"));
                } else {
                    assertEquals(289, assertThrows(CodedException.class, () -> store.getPrivateKey("k")).errorCode);
                }

                // A wrong store password already fails while loading, inside setKeyEntry.
                CodedException e = assertThrows(CodedException.class,
                        () -> new KeyStoreCertStore().setKeyEntry(t, bytes, "wrong"));
                assertEquals(271, e.errorCode);
            }
        }
        assertEquals("", new Pkcs12KeyStore().decryptString("k", new byte[0]));
        // a store that holds a certificate alone and no key store has no entries to pass on
        KeyStoreCertStore alone = new KeyStoreCertStore();
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(StoresTest.CERT)));
        alone.setCertificate(cert);
        List<String> seen = new ArrayList<>();
        // This session subclass only records the subject name of each entry it is given.
        alone.loadEntries(new ProtocolSession(null, new Object()) {
            @Override
            public void logEntry(byte[] encoded, String subjectName, String issuerName, String serialHex, boolean trusted) {
                seen.add(subjectName);
            }
        });
        assertEquals(List.of(), seen);
    }
}
