/*
 * Holds an elliptic-curve private scalar with its public point coordinates and curve parameters,
 * and exposes them through the ECPrivateKey interface. getEncoded places the scalar and both
 * coordinates into a KeyPair inside a CertificateMessage and returns that message's encoded bytes.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

public class EcPrivateKeyImpl implements ECPrivateKey {
	public BigInteger privateS = null;
	public BigInteger publicX = null;
	public BigInteger publicY = null;
	public ECParameterSpec params;
	public String encodingName;

	public EcPrivateKeyImpl(BigInteger s, BigInteger uX, BigInteger uY,
							ECParameterSpec spec, String name) {
		privateS = s;
		publicX = uX;
		publicY = uY;
		params = spec;
		encodingName = name;
	}

	@Override
	public BigInteger getS() {
		return privateS;
	}

	@Override
	public String getAlgorithm() {
		return TextDecoder.instance.decode("R[Z", 55);
	}

	@Override
	public byte[] getEncoded() {
		int len;
		byte[] b;
		CertificateMessage cm = new CertificateMessage();

		cm.certificate = new KeyPair();
		cm.certificate.setAlgorithm(encodingName);
		// toByteArray gives a big-endian two's-complement form that can carry an extra leading
		// zero byte, so 0x80 yields two bytes, 00 80; each of the three values goes through
		// fitToLength with the key length read after setAlgorithm.
		b = privateS.toByteArray();
		len = cm.certificate.getKeyLength();
		cm.certificate.curveKeyA = KeyPair.fitToLength(b, len);
		b = publicX.toByteArray();
		len = cm.certificate.getKeyLength();
		cm.certificate.curveKeyB = KeyPair.fitToLength(b, len);
		b = publicY.toByteArray();
		len = cm.certificate.getKeyLength();
		cm.certificate.curveKeyC = KeyPair.fitToLength(b, len);

		return cm.encodeToBytes();
	}

	@Override
	public String getFormat() {
		return "";
	}

	@Override
	public ECParameterSpec getParams() {
		return params;
	}
}
