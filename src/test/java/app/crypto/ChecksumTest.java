/*
 * Feeds "Wikipedia" to Adler32Checksum in two updates of 4 and 5 bytes and expects the published
 * Adler-32 value, so input split across calls must give the same sum as one pass.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class ChecksumTest {
    @Test
    void adler32MatchesPublishedValue() {
        Adler32Checksum sum = new Adler32Checksum();
        byte[] data = "Wikipedia".getBytes(StandardCharsets.US_ASCII);
        sum.update(data, 0, 4);
        sum.update(data, 4, data.length - 4);
        assertEquals(0x11E60398L, sum.getValue());
    }
}
