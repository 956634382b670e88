package app.crypto;

/**
 * MGF1 mask generation (RFC 8017 B.2.1) over a digest: SHA-1 unless setValue names another.
 */
public class CipherStream {
    public CipherBase digest;

    public CipherStream() {
        digest = new Sha1Digest();
    }

    /** Uses the digest registered under the given name. */
    public void setValue(String hashName) throws CryptoException {
        // Replaces SHA-1 for every later transform.
        digest = ByteArrays.parseBlock(hashName);
    }

    /** The first maskLength bytes of Hash(seed || C) for the counters C = 0, 1, ... */
    public byte[] transform(byte[] seed, int maskLength) throws CryptoException {
        byte[] mask = new byte[maskLength];
        byte[] counter = new byte[4];
        // The counter is appended as a 4-byte big-endian integer.
        for (int done = 0, count = 0; done < maskLength; count++) {
            counter[0] = (byte) (count >>> 24);
            counter[1] = (byte) (count >>> 16);
            counter[2] = (byte) (count >>> 8);
            counter[3] = (byte) count;
            digest.initialize();
            digest.absorb(seed, 0, seed.length);
            digest.absorb(counter, 0, 4);
            byte[] block = digest.doFinal();
            // The last block is cut short. For example, maskLength 50 with SHA-1 takes 20, 20,
            // then 10 bytes. A maskLength of 0 hashes nothing.
            int length = Math.min(block.length, maskLength - done);
            System.arraycopy(block, 0, mask, done, length);
            done += length;
        }
        return mask;
    }
}
