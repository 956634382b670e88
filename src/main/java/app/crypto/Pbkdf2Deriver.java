/*
 * Fills a key buffer and then an IV buffer from one run of derived bytes whose length is their
 * combined size. If the lowercased algorithm contains a decoded marker string, the work goes to
 * BlockCounterMode. Otherwise each pass hashes the previous output, the password and the salt
 * until enough bytes exist.
 */
package app.crypto;

public class Pbkdf2Deriver {
    public static byte[] EMPTY = new byte[0];
    public String algorithm = StringDecoder.decode(567, "");
    public String password = "";
    public byte[] salt = new byte[0];

    public void deriveKey(int iterations, byte[] keyOut, byte[] ivOut, boolean reverseFirst)
            throws CryptoException {
        int total = 0;
        if (keyOut != null) {
            total += keyOut.length;
        }
        if (ivOut != null) {
            total += ivOut.length;
        }
        String algo = algorithm;
        String pwd = password;
        byte[] salt = this.salt;
        byte[] derived;
        byte[] state;
        if (algo.toLowerCase().indexOf(StringDecoder.decode(178, "")) >= 0) {
            BlockCounterMode ctr = new BlockCounterMode();
            ctr.mode = algo;
            ctr.outputBits = total * 8;
            ctr.password = ByteUtils.getBytesUtf8(pwd);
            ctr.rounds = iterations;
            ctr.salt = salt;
            KeyedCipherBase cipher = RsaCodec.parseSink(ctr.mode);
            derived = ctr.crypt(cipher, ctr.password, ctr.salt, ctr.rounds, ctr.outputBits);
        } else {
            CipherBase engine =
                    RsaCodec.parseBlock(algo);
            byte[] pwdBytes = EMPTY;
            if (pwd != null && pwd.length() > 0) {
                pwdBytes = ByteUtils.getBytesUtf8(pwd);
            }
            byte[] saltBytes = salt != null ? salt : EMPTY;
            derived = new byte[total];
            int outPos = 0;
            state = EMPTY;
            while (outPos < total) {
                engine.initialize();
                // reverseFirst puts the previous output after the password instead of before it;
                // on the first pass state is empty, so both orders feed the same bytes.
                if (!reverseFirst) {
                    engine.processBlock(state, 0, state.length, state, 0);
                }
                engine.processBlock(pwdBytes, 0, pwdBytes.length, pwdBytes, 0);
                if (reverseFirst) {
                    engine.processBlock(state, 0, state.length, state, 0);
                }
                engine.doFinal(saltBytes, 0, saltBytes.length);
                state = engine.result;
                // With iterations of 1 or less, each pass is hashed once; each extra iteration
                // rehashes the result alone.
                for (int r = 1; r < iterations; r++) {
                    engine.initialize();
                    state = engine.finishAll(state);
                }
                int src = 0;
                // If each result is 32 bytes and total is 48, the first pass copies 32 bytes and
                // the second, seeded by the first result, copies the remaining 16.
                while (outPos < total && src < state.length) {
                    derived[outPos++] = state[src++];
                }
            }
        }
        // keyOut takes the first keyOut.length bytes and ivOut the bytes after them; with both
        // null, total is 0 and nothing is copied.
        int offset = 0;
        if (keyOut != null) {
            System.arraycopy(derived, offset, keyOut, 0, keyOut.length);
            offset += keyOut.length;
        }
        if (ivOut != null) {
            System.arraycopy(derived, offset, ivOut, 0, ivOut.length);
        }
    }
}
