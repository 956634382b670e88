package app.crypto;

/* KeyPair under the name EcPublicKeyImpl uses, with its names for setAlgorithm and encodePublic. */
public class KeyCodec extends KeyPair {
    /**
     * The curve name is stored as the key's algorithm name.
     */
    public void setCurve(String name) {
        setAlgorithm(name);
    }

    public byte[] toBytes(boolean padded) {
        return encodePublic(padded);
    }
}
