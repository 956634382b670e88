/*
 * Checks charset conversion: with no charsets set, UTF-8 bytes decode correctly; decoding then
 * uses primaryCharset, so byte E9 reads as é under ISO-8859-1, encoding uses secondaryCharset, and
 * an unknown charset name raises CodedException.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class UtilsTest {
    @Test
    void charsetDecodeEncode() {
        ConfigurableCharset cs = new ConfigurableCharset(false);
        cs.setMode(0);
        assertEquals("caf\u00e9", cs.decode("caf\u00e9".getBytes(StandardCharsets.UTF_8)));
        cs.primaryCharset = "ISO-8859-1";
        cs.secondaryCharset = "UTF-16BE";
        assertEquals("caf\u00e9", cs.decode(new byte[] {'c', 'a', 'f', (byte) 0xE9}));
        assertArrayEquals("caf\u00e9".getBytes(StandardCharsets.UTF_16BE), cs.encode("caf\u00e9"));
        cs.secondaryCharset = "no-such-charset";
        assertThrows(CodedException.class, () -> cs.encode("x"));
    }
}
