/*
 * Fits a stream cipher into BlockCipherMode in 64-byte chunks: the constructor keys the engine
 * with key, IV, counter, rounds and variant, and each buffered chunk then goes to engine.update.
 */
package app.crypto;

/* Decrypting twin of StreamingCipher: hands its buffer to a StreamEngine. */
public class KeyedBlockStream extends BlockCipherMode {
    public StreamEngine engine = new StreamEngine();

    public KeyedBlockStream(byte[] key, byte[] iv, int cipherMode, int paddingMode, long counter, int rounds, int variant)
            throws CryptoException {
        super(iv, 64, 64, cipherMode, paddingMode, 64);
        // The engine is keyed before any block arrives, so cipherBlock never meets an unkeyed
        // engine.
        engine.init(key, iv, counter, rounds, variant);
        super.finished = true;
    }

    @Override
    public void cipherBlock() throws Exception {
        engine.update(buffer);
    }
}
