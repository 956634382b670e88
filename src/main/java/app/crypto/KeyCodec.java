package app.crypto;

/** KeyPair under the name EcPublicKeyImpl uses: setCurve is setAlgorithm, toBytes is encodePublic. */
public class KeyCodec extends KeyPair {
	public void setCurve(String name) {
		setAlgorithm(name);
	}

	public byte[] toBytes(boolean padded) {
		return encodePublic(padded);
	}
}
