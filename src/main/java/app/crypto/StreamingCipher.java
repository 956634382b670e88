/*
 * Wraps a StreamEngine initialized once with key, IV, counter, rounds and variant; each block
 * buffer is handed to it.
 */
package app.crypto;

/* Cipher mode that hands its buffer to a StreamEngine. */
public class StreamingCipher extends CipherMode {
    public StreamEngine engine = new StreamEngine();

    public StreamingCipher(byte[] key, byte[] iv, int cipherMode, int paddingMode, long counter, int rounds, int variant)
            throws CryptoException {
        super(iv, 64, 64, cipherMode, paddingMode, 64);
        engine.init(key, iv, counter, rounds, variant);
        super.finished = true;
    }

    @Override
    public void advanceBlock() throws Exception {
        // buffer is passed to the engine and not reassigned here.
        engine.update(buffer);
    }
}
