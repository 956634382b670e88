/*
 * Supplies random bytes by filling each buffer passed to consume from a SecureRandom created once
 * at construction.
 */
package app.crypto;

import java.security.SecureRandom;

public class SecureRandomSource extends ByteSource {
    public SecureRandom random = null;

    public SecureRandomSource() {
        this.random = new SecureRandom();
    }

    @Override // app.crypto.ByteSink
    public void consume(byte[] buf) {
        this.random.nextBytes(buf);
    }
}
