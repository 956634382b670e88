/*
 * Builds a two-entry keytab in the 0x0502 layout and has the JDK's KeyTab read it, which checks
 * the hand-built bytes before TableParser is judged on them. TableParser must then find realm,
 * principal and key by enctype, report an enctype the file lacks, and throw on a truncated file.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.security.auth.kerberos.KerberosKey;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.kerberos.KeyTab;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeytabTest {
    /**
     * Distinct fills, 0x10 upward and 0xA0 upward, so a key taken from the wrong entry cannot
     * match.
     */
    static final byte[] KEY17 = new byte[16], KEY18 = new byte[32];

    static {
        for (int i = 0; i < 32; i++) {
            KEY18[i] = (byte) (0xA0 + i);
            if (i < 16) KEY17[i] = (byte) (0x10 + i);
        }
    }

    // One MIT keytab entry (format 0x0502), its size first; vno32 < 0 leaves the optional trailing vno out.
    static byte[] entry(int enctype, byte[] key, int vno32) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeShort(2); // components, realm not counted
        for (String s : new String[] {"EXAMPLE.COM", "HTTP", "host.example.com"}) {
            byte[] t = s.getBytes(StandardCharsets.US_ASCII);
            d.writeShort(t.length);
            d.write(t);
        }
        d.writeInt(3); // KRB5_NT_SRV_HST
        d.writeInt(1700000000); // timestamp
        // vno8 is 5 when no 32-bit vno follows and 0 otherwise; when the trailing vno is present
        // it is the one read, hence the JDK's 7 for enctype 18.
        d.writeByte(vno32 < 0 ? 5 : 0); // vno8
        d.writeShort(enctype);
        d.writeShort(key.length);
        d.write(key);
        if (vno32 >= 0) d.writeInt(vno32);
        // The size prefix can only be written once the body is complete, from b.size().
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(b.size());
        b.writeTo(out);
        return out.toByteArray();
    }

    @Test
    void readsRealmPrincipalAndKeyOfEnctype(@TempDir Path dir) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        // The version bytes 5, 2 open the file before any entry.
        f.write(new byte[] {5, 2});
        f.write(entry(17, KEY17, -1)); // aes128-cts-hmac-sha1-96, no trailing vno
        f.write(entry(18, KEY18, 7)); // aes256-cts-hmac-sha1-96, trailing vno 7
        Path file = dir.resolve("test.keytab");
        Files.write(file, f.toByteArray());

        // The JDK reads the same file as a keytab with these keys.
        KerberosKey[] jdk = KeyTab.getInstance(file.toFile())
                .getKeys(new KerberosPrincipal("HTTP/host.example.com@EXAMPLE.COM"));
        assertEquals(2, jdk.length);
        // The test does not rely on the JDK's key order: the enctype-18 key is picked by type.
        KerberosKey jdk18 = jdk[0].getKeyType() == 18 ? jdk[0] : jdk[1];
        assertArrayEquals(KEY18, jdk18.getEncoded());
        assertEquals(7, jdk18.getVersionNumber());

        TableParser p = new TableParser();
        // rawData holds the file's path, which parse then reads.
        p.rawData.setText(file.toString());
        p.parse();
        // Enctype 18 selects the second entry, whose realm, joined principal and key land in
        // decodeBuf, pathBuf and outputBuf.
        assertTrue(p.resolveEntry(18));
        assertEquals("EXAMPLE.COM", p.decodeBuf.getText());
        assertEquals("HTTP/host.example.com", p.pathBuf.getText());
        assertArrayEquals(KEY18, p.outputBuf.getBytes());

        assertFalse(p.resolveEntry(23)); // rc4-hmac is not in the file

        // Cut inside the last key: the entry's size promises bytes the file lacks.
        Files.write(file, Arrays.copyOf(f.toByteArray(), f.size() - 10));
        TableParser t = new TableParser();
        t.rawData.setText(file.toString());
        assertThrows(CodedException.class, t::parse);
    }
}
