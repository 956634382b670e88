package app.crypto;

import app.text.StringDecoder;
import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;

public class EcPublicKeyImpl implements ECPublicKey {
	
	public ECPoint point;
	public ECParameterSpec params;
	public String curveName;
	
	public EcPublicKeyImpl(BigInteger x, BigInteger y, ECParameterSpec params, String curveName) {
		this.point = new ECPoint(x, y);
		this.params = params;
		this.curveName = curveName;
	}

	@Override
	public ECPoint getW() {
		return this.point;
	}

	@Override
	public String getAlgorithm() {
		return StringDecoder.decode(3135, "Z\u0003\u0002");
	}

	@Override
	public String getFormat() {
		return "";
	}

	@Override
	public byte[] getEncoded() {
		KeyCodec enc = new KeyCodec();
		enc.setCurve(this.curveName);
		enc.curveKeyB = KeyCodec.fitToLength(this.point.getAffineX().toByteArray(), enc.getKeyLength());
		enc.curveKeyC = KeyCodec.fitToLength(this.point.getAffineY().toByteArray(), enc.getKeyLength());
		byte[] b = enc.toBytes(false);
		// the encoded point is wrapped together with the curve name
		OidWithBytes asn1 = new OidWithBytes();
		asn1.name = this.curveName;
		asn1.params = b;
		return asn1.encodeToBytes();
	}

	@Override
	public ECParameterSpec getParams() {
		return this.params;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EcPublicKeyImpl)) {
			return false;
		}
		EcPublicKeyImpl hs = (EcPublicKeyImpl) obj;
		return this.point.getAffineX().equals(hs.point.getAffineX()) && this.point.getAffineY().equals(hs.point.getAffineY()) && this.curveName.equals(hs.curveName);
	}

	@Override
	public int hashCode() {
		return (this.point.getAffineX().hashCode() * 31 + this.point.getAffineY().hashCode()) * 31 + this.curveName.hashCode();
	}
	
}
