/*
 * Configures the sponge digest for 224-bit output with a 144-byte block; clone builds a fresh
 * instance and copies this digest's state into it.
 */
package app.crypto;

/**
 * SHA-3/224 digest.
 */
public class Sha3224Digest extends SpongeDigest {
    public Sha3224Digest() {
        this.outputBits = 224;
        this.blockSize = 144;

        try {
            this.initialize();
        }
        catch (Exception e) {
        }
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        Sha3224Digest digest;
        digest = new Sha3224Digest();
        this.copyTo(digest);
        return digest;
    }
}
