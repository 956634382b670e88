package app.crypto;

/*
 * The HMAC of the JOSE classes (RFC 2104): the key is inputBuffer, setVersion picks the hash (13
 * SHA-256, 14 SHA-384, 15 SHA-512, as for HS256/HS384/HS512), transform feeds data and, on the
 * last call, returns the MAC and starts over. Used for JWS HS* (Interpreter) and the MAC of JWE
 * AES_CBC_HMAC_SHA2 (CcmCipher).
 */
public class CipherSession {
    public TextBuffer inputBuffer = new TextBuffer();
    public int version;
    public CipherBase digest = null;
    public int blockSize;

    public CipherSession(Object listener, Object lock) {
        // Version 13 is the default hash.
        this.version = 13;
        this.inputBuffer.clear();
    }

    public void setVersion(int version) {
        this.version = version;
        // Dropping the digest makes the next transform start a new MAC with the new hash.
        this.digest = null;
    }

    public byte[] transform(byte[] data, boolean last) {
        try {
            if (this.digest == null) {
                // A new MAC begins by absorbing the inner pad, the key XOR 0x36, before any data.
                start();
            }
            this.digest.absorb(data, 0, data.length);
            if (!last) {
                // Calls before the last return an empty array. Only the last returns the MAC.
                return new byte[0];
            }
            byte[] inner = this.digest.doFinal();
            // Outer hash: the key XOR 0x5C, then the inner digest.
            this.digest.initialize();
            this.digest.absorb(pad(0x5C), 0, this.blockSize);
            this.digest.absorb(inner, 0, inner.length);
            byte[] mac = this.digest.doFinal();
            // Reset, so the next transform starts a new MAC with the same key.
            this.digest = null;
            return mac;
        } catch (CryptoException e) {
            throw new CodedException(e);
        }
    }

    public final void start() throws CryptoException {
        if (this.version == 13) {
            this.digest = new Sha256Digest();
            // blockSize is the hash input block in bytes. Both pads must be exactly this long.
            this.blockSize = 64;
        } else if (this.version == 14) {
            this.digest = new Digest384();
            this.blockSize = 128;
        } else if (this.version == 15) {
            this.digest = new Blake2bDigest();
            this.blockSize = 128;
        } else {
            throw new CodedException(202, "unknown HMAC version " + this.version);
        }
        this.digest.initialize();
        this.digest.absorb(pad(0x36), 0, this.blockSize);
    }

    /* The key (hashed first when longer than a block), zero-padded to a block, XOR the pad byte. */
    public final byte[] pad(int value) throws CryptoException {
        byte[] key = this.inputBuffer.toBytes();
        if (key.length > this.blockSize) {
            CipherBase hash = this.version == 13 ? new Sha256Digest() : this.version == 14 ? new Digest384() : new Blake2bDigest();
            key = hash.finishAll(key);
        }
        byte[] block = new byte[this.blockSize];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) ((i < key.length ? key[i] : 0) ^ value);
        }
        return block;
    }
}
