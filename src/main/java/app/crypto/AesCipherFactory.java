/*
 * Builds authenticated stream ciphers over GcmEngine. The outer factory holds the size ranges and
 * defaults, generates random keys and 12-byte nonces, and passes keySize2 and keyBits to one of
 * two inner classes. Each inner class expands the key once in its constructor into its own
 * CodecState. Each crypt call then sets up the GcmEngine context with aad and nonce before
 * processing bytes, unless the state reports blockSize 2. StreamCipher produces a tag and exposes
 * it through getKey. AuthenticatedCipher holds an expected tag and rejects output whose computed
 * tag differs.
 */
package app.crypto;

public class AesCipherFactory extends AbstractCipher {

    public AesCipherFactory() {
        // Blocks are fixed at 128 bits. Keys may be 128 to 256 bits in steps of 8. keySize2, which
        // createCipher passes on as the tag length, may be 96 to 128 bits in steps of 8.
        super.blockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
        super.keySizes = new KeySizeRange[] { new KeySizeRange(128, 256, 8) };
        super.keySizes2 = new KeySizeRange[] { new KeySizeRange(96, 128, 8) };
        super.keySize = 256;
        super.blockSize = 128;
        super.keyBits = 128;
        // Sets keySize2 to 96 bits, the low end of its range; a CryptoException here is swallowed
        // so it does not leave the constructor.
        try {
            this.setKeySize2(96);
        } catch (CryptoException ignored) {
        }

    }

    @Override
    public void generateKey() throws CryptoException {
        // With the default keySize of 256, this draws 32 random bytes.
        this.setKey(RsaCodec.randomBytes(this.keySize / 8));
    }

    @Override
    public void generateIv() throws CryptoException {
        // The nonce is always 12 random bytes, whatever blockSize is.
        this.setIv(RsaCodec.randomBytes(12));
    }

    @Override
    public KeyParams createCipher(byte[] key, byte[] nonce, byte[] data) throws CryptoException {
        // keySize2 becomes the tag length in bits, and keyBits becomes the feedback size of the
        // new cipher.
        return new StreamCipher(key, nonce, data, super.keySize2, super.keyBits);
    }

    @Override
    public KeyParams createAuthCipher(byte[] key, byte[] nonce, byte[] aad, byte[] data) throws CryptoException {
        return new AuthenticatedCipher(key, nonce, aad, data, super.keySize2, super.keyBits);
    }

    public class StreamCipher extends CipherMode implements KeyParams {
        public byte[] aad = null;
        public byte[] nonce = null;
        public int tagBits = 96;
        public CodecState state = new CodecState();

        public StreamCipher(byte[] key, byte[] aad, byte[] nonce, int tagBits, int feedbackSize)
                throws CryptoException {
            super(aad, 16, 16, 1, 1, feedbackSize);
            super.finished = true;
            this.state.indexes = new int[64];
            this.aad = aad;
            this.nonce = nonce;
            this.tagBits = tagBits;
            // Expands the key into the 64-entry indexes table, using a second 64-entry scratch
            // array, and keeps the returned value as the state position.
            this.state.position = KeySchedule.expandKey(key, this.state.indexes, new int[64]);
        }

        @Override
        public void initialize(byte[] aad, byte[] nonce, int tagBits) {
            this.aad = aad;
            this.nonce = nonce;
            this.tagBits = tagBits;
        }

        @Override
        public void advanceBlock() throws Exception {
            // Replaces the inherited buffer with a newly allocated processed copy of the same
            // length.
            super.buffer = this.crypt(super.buffer);
        }

        public byte[] crypt(byte[] input) throws Exception {
            // Unless state.blockSize is 2, the context is reset on every call and fed the aad
            // first, then the nonce.
            if (this.state.blockSize != 2) {
                GcmEngine.initContext(this.state);
                GcmEngine.updateAad(this.state, this.aad);
                GcmEngine.encryptUpdate(this.state, this.nonce);
            }

            byte[] out = new byte[input.length];
            GcmEngine.processBytes(this.state, input, out, true);
            return out;
        }

        public byte[] decryptBlock(byte[] input, int offset, int length) throws Exception {
            if (offset + length > input.length) {
                throw new Exception(StringDecoder.decode(4, ""));
            } else {
                byte[] newIn = new byte[length];
                System.arraycopy(input, offset, newIn, 0, length);
                byte[] newOut = this.crypt(newIn);
                // The tag is tagBits/8 bytes (12 for the default 96). It is computed after the
                // data is processed and stored in state.payload, where getKey reads it.
                byte[] newTag = new byte[this.tagBits / 8];
                GcmEngine.computeTag(this.state, newTag);
                this.state.payload = newTag;
                return newOut;
            }
        }

        @Override
        public byte[] doFinal(byte[] data, int offset, int length) throws Exception {
            return this.decryptBlock(data, offset, length);
        }

        @Override
        public void setKey(byte[] key) {
        }

        @Override
        public byte[] getKey() {
            return this.state.payload;
        }
    }

    public class AuthenticatedCipher extends BlockCipherMode implements KeyParams {
        public byte[] aad = null;
        public byte[] nonce = null;
        public byte[] tag = null;
        public int tagLength = 96;
        public CodecState state = new CodecState();

        /**
         * The fourth argument is the expected tag that decryptAndVerify compares against; key
         * expansion is the same as in StreamCipher.
         */
        public AuthenticatedCipher(byte[] key, byte[] aad, byte[] nonce, byte[] tag, int tagLength,
                int feedbackSize) throws CryptoException {
            super(aad, 16, 16, 1, 1, feedbackSize);
            super.finished = true;
            this.state.indexes = new int[64];
            this.aad = aad;
            this.nonce = nonce;
            this.tag = tag;
            this.tagLength = tagLength;
            this.state.position = KeySchedule.expandKey(key, this.state.indexes, new int[64]);
        }

        @Override
        public void initParams(byte[] aad, byte[] nonce, byte[] initialData, int tagLength) {
            this.aad = aad;
            this.nonce = nonce;
            this.tag = initialData;
            this.tagLength = tagLength;
        }

        @Override
        public void cipherBlock() throws Exception {
            super.buffer = this.crypt(super.buffer);
        }

        public byte[] crypt(byte[] input) throws Exception {
            // Same GcmEngine setup as StreamCipher.crypt, but processBytes is called with the
            // false flag.
            if (this.state.blockSize != 2) {
                GcmEngine.initContext(this.state);
                GcmEngine.updateAad(this.state, this.aad);
                GcmEngine.encryptUpdate(this.state, this.nonce);
            }

            byte[] out = new byte[input.length];
            GcmEngine.processBytes(this.state, out, input, false);
            return out;
        }

        public byte[] decryptAndVerify(byte[] input, int offset, int length) throws Exception {
            // Checks run in this order: slice bounds, then an empty tag while a tag length is set,
            // then a tag whose size is not tagLength/8 bytes (code 2001); tag must be non-null to
            // get this far.
            if (offset + length > input.length) {
                throw new Exception(StringDecoder.decode(6, ""));
            } else if (this.tag.length <= 0 && this.tagLength != 0) {
                String msg = StringDecoder.decode(4, "");
                throw new CodedException(msg);
            } else {
                String msg = StringDecoder.decode(5, "");
                // For tagLength 96, tagBytes is 12, so a 16-byte tag is rejected before any
                // decryption.
                int tagBytes = this.tagLength / 8;
                if (tagBytes != this.tag.length) {
                    throw new CodedException(2001, msg);
                } else {
                    byte[] newIn = new byte[length];
                    System.arraycopy(input, offset, newIn, 0, length);
                    byte[] decrypted = this.crypt(newIn);
                    newIn = this.tag;
                    byte[] newTag = new byte[newIn.length];
                    GcmEngine.computeTag(this.state, newTag);
                    int j = 0;

                    // Decrypted bytes are returned only after every tag byte matches; the first
                    // differing byte throws code 2001 with the same message as the size mismatch.
                    while (true) {
                        if (j >= this.tag.length) {
                            return decrypted;
                        }

                        if (newTag[j] != this.tag[j]) {
                            throw new CodedException(2001, msg);
                        }

                        ++j;
                    }
                }
            }
        }

        @Override
        public byte[] doFinal(byte[] data, int offset, int length) throws Exception {
            return this.decryptAndVerify(data, offset, length);
        }

        @Override
        public void setKey(byte[] key) {
            // Sets the expected tag, not a cipher key; getKey returns it.
            this.tag = key;
        }

        @Override
        public byte[] getKey() {
            return this.tag;
        }
    }
}
