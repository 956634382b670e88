/*
 * Moves key and certificate data between its many encodings and the program's KeyExchangeState.
 * The readers parse DER into BufferWriter trees or walk SSH length-prefixed strings, set
 * state.state to 1 for RSA, 2 for DSA, 3 for EC or 4 for EdDSA and XDH, and fill the matching
 * holder: privateKeyParams, publicKeyParams, sessionKey or peerKey. createKey later turns that
 * holder into JCA keys, and the PEM exporters and createCertificate start from those keys. Text is
 * routed by the tokenCodec and cipherSpec patterns, and passwords pass through the MD5, PBKDF2,
 * bcrypt or SHA-1 key derivations before a JCA cipher decrypts. parseData chooses among the
 * certificate, PKCS#12, PKCS#7 and key readers by trying each in turn.
 */
package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Certificate and key helpers of the key stores (CryptoUtils and CryptoHelper are this class under
 * the names other callers use): PEM, PKCS#1, PKCS#8, SEC1, OpenSSH and PuTTY keys read into a
 * KeyExchangeState, JCA keys built from one, PEM and PBES2 decryption (RFC 1421, RFC 8018),
 * X.509 names, dates, fingerprints, signatures and self-signed certificates (RFC 5280).
 */
public class BufferUtil {

	// running count that sessions read and set
	public static int counter = 0;

	// label of the last text-only source a MessageContext was given
	public static String label = "";

	// PEM block (RFC 7468): 3 = CERTIFICATE, 5 = key type word (may be empty), 7 = PRIVATE or PUBLIC,
	// 8 = RFC 1421 header lines, 9 = Base64 body
	public static PatternMatcher tokenCodec = new PatternMatcher(
			"-----BEGIN ((X509 |TRUSTED )?(CERTIFICATE)|((\\w*) ?)((PRIVATE|PUBLIC) KEY))-----\\r?\\n"
			+ "((?:[\\w-]+:.*\\r?\\n(?:[ \\t].*\\r?\\n)*)+\\r?\\n)?([A-Za-z0-9+/=\\s]*?)-----END [A-Z0-9 ]+-----", 0);

	// OpenSSH public key line (RFC 4253 key blob in Base64): 1 = key type, 6 = Base64 blob
	public static PatternMatcher cipherSpec = new PatternMatcher(
			"((ssh-(rsa|dss|ed25519|ed448))|(ecdsa-sha2-(nistp\\d+)))\\s+([A-Za-z0-9+/]+=*)", 0);

	// algorithm identifiers (RFC 8017, RFC 3279, RFC 5480, RFC 8410, RFC 8018)
	public static final String OID_RSA = "1.2.840.113549.1.1.1";
	public static final String OID_DSA = "1.2.840.10040.4.1";
	public static final String OID_EC = "1.2.840.10045.2.1";
	public static final String OID_PBES2 = "1.2.840.113549.1.5.13";
	public static final String OID_PBKDF2 = "1.2.840.113549.1.5.12";
	public static final String OID_KEY_USAGE = "2.5.29.15";
	/**
	 * CURVE_OIDS and CURVE_NAMES share indexes for their first five entries (P-256, P-384, P-521,
	 * Ed25519, Ed448), so curveIndex and sshCurve give the same keyType for one curve;
	 * keyAlgorithmOf's name array follows the same order, and all three must stay aligned.
	 */
	public static final String[] CURVE_OIDS = { "1.2.840.10045.3.1.7", "1.3.132.0.34", "1.3.132.0.35",
			"1.3.101.112", "1.3.101.113", "1.3.101.110", "1.3.101.111" };
	public static final String[] CURVE_NAMES = { "nistp256", "nistp384", "nistp521", "ssh-ed25519", "ssh-ed448" };
	public static final String[] KEY_USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };
	/**
	 * Pairs of OID and JCA name; lookup searches either column case-insensitively, so
	 * createCertificate maps a name to its OID and mapAlgorithmName maps an OID back.
	 */
	public static final String[][] SIGNATURES = {
			{ "1.2.840.113549.1.1.4", "MD5withRSA" }, { "1.2.840.113549.1.1.5", "SHA1withRSA" },
			{ "1.2.840.113549.1.1.14", "SHA224withRSA" }, { "1.2.840.113549.1.1.11", "SHA256withRSA" },
			{ "1.2.840.113549.1.1.12", "SHA384withRSA" }, { "1.2.840.113549.1.1.13", "SHA512withRSA" },
			{ "1.2.840.113549.1.1.10", "RSASSA-PSS" }, { "1.2.840.10040.4.3", "SHA1withDSA" },
			{ "2.16.840.1.101.3.4.3.2", "SHA256withDSA" }, { "1.2.840.10045.4.1", "SHA1withECDSA" },
			{ "1.2.840.10045.4.3.2", "SHA256withECDSA" }, { "1.2.840.10045.4.3.3", "SHA384withECDSA" },
			{ "1.2.840.10045.4.3.4", "SHA512withECDSA" }, { "1.3.101.112", "Ed25519" }, { "1.3.101.113", "Ed448" } };
	/**
	 * pbes2 looks a PRF up by its OID and encodeMessageWithKey writes the HmacSHA256 one; the name
	 * is used as "PBKDF2With" + name for the SecretKeyFactory.
	 */
	public static final String[][] PRFS = { { "1.2.840.113549.2.7", "HmacSHA1" }, { "1.2.840.113549.2.8", "HmacSHA224" },
			{ "1.2.840.113549.2.9", "HmacSHA256" }, { "1.2.840.113549.2.10", "HmacSHA384" },
			{ "1.2.840.113549.2.11", "HmacSHA512" } };
	/**
	 * Every name here must be one cipherFor understands, since the PBES2 transform passes it
	 * straight on.
	 */
	public static final String[][] SCHEMES = { { "2.16.840.1.101.3.4.1.2", "AES-128-CBC" },
			{ "2.16.840.1.101.3.4.1.22", "AES-192-CBC" }, { "2.16.840.1.101.3.4.1.42", "AES-256-CBC" },
			{ "1.2.840.113549.3.7", "DES-EDE3-CBC" }, { "1.3.14.3.2.7", "DES-CBC" } };

	// ---------------------------------------------------------------- files and text

	public static byte[] readFileBytes(String path) {
		// try-with-resources closes the stream on both paths; any I/O error becomes a
		// CodedException with code 303.
		try (InputStream in = new FileInputStream(path)) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new CodedException(e, 303, CodedException.describe(e));
		}
	}

	// Base64 or PEM text to DER; binary data is returned as it is
	public static byte[] normalizeBytes(byte[] data) {
		// Null and empty input come back unchanged, as does anything ByteUtils.isEncoded accepts;
		// only the rest goes through ByteUtils.encode.
		if (data == null || data.length == 0 || ByteUtils.isEncoded(data)) {
			return data;
		}
		return ByteUtils.encode(data);
	}

	public static String lookup(String[][] table, String key, int from) {
		// from is the column searched (0 or 1) and 1 - from the column returned, so lookup(PRFS,
		// "HmacSHA256", 1) gives the OID; the first match wins, and null means none.
		for (int i = 0; i < table.length; i++) {
			if (table[i][from].equalsIgnoreCase(key)) {
				return table[i][1 - from];
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- DER reading

	public static BufferWriter tree(byte[] der) {
		BufferWriter node = new BufferWriter(der);
		// parseAll builds the child nodes that getChild and getChildCount read.
		node.parseAll();
		return node;
	}

	public static byte[] valueOf(BufferWriter node) {
		// A new reader over node.data starts at its beginning, so reading the value moves no
		// position in the tree.
		return new BufferWriter(node.data).readValue();
	}

	public static String oidOf(BufferWriter node) {
		return new BufferWriter(node.data).getOidString();
	}

	// INTEGER content as an unsigned big-endian magnitude
	public static byte[] unsignedOf(BufferWriter node) {
		return unsigned(valueOf(node));
	}

	public static byte[] unsigned(byte[] value) {
		int start = 0;
		// Leading zero bytes are dropped but the last byte is always kept: {0x00, 0x80} becomes
		// {0x80} and {0x00} stays {0x00}, which removes the sign byte DER puts before a high-bit
		// magnitude.
		while (start < value.length - 1 && value[start] == 0) {
			start++;
		}
		return ByteUtils.slice(value, start, value.length - start);
	}

	public static BigInteger big(byte[] value) {
		// The bytes are read as a positive magnitude; absent values stay null, so createKey can
		// test which fields are present.
		return value == null || value.length == 0 ? null : new BigInteger(1, value);
	}

	// PrivateKeyInfo (RFC 5958): INTEGER version, AlgorithmIdentifier, OCTET STRING key
	public static boolean isPrivateKeyInfo(BufferWriter node) {
		// Tells PKCS#8 from the bare formats by the second child: an RSAPrivateKey or DSA key has
		// an INTEGER there and an ECPrivateKey an OCTET STRING, never a SEQUENCE.
		return node.getChildCount() >= 3 && node.getChild(0).tag == 2 && node.getChild(1).tag == 48
				&& node.getChild(2).tag == 4;
	}

	public static int curveIndex(String oid) {
		// An OID missing from the table, null included, throws code 280.
		for (int i = 0; i < CURVE_OIDS.length; i++) {
			if (CURVE_OIDS[i].equals(oid)) {
				return i;
			}
		}
		throw new CodedException(280, "unsupported curve " + oid);
	}

	// ---------------------------------------------------------------- keys into KeyExchangeState

	/**
	 * Reads a private key: kind 1 an RSAPrivateKey (RFC 8017), 2 an OpenSSL DSA key, 3 an ECPrivateKey
	 * (RFC 5915); a PrivateKeyInfo (RFC 5958) of any algorithm is read whatever the kind.
	 */
	public static void loadKey(KeyExchangeState state, int kind, byte[] der) {
		BufferWriter top = tree(der);
		// The inner key of a PrivateKeyInfo is read by the branch for its algorithm; RSA recurses
		// with kind 1 on the unwrapped RSAPrivateKey.
		if (isPrivateKeyInfo(top)) {
			BufferWriter algorithm = top.getChild(1);
			String oid = oidOf(algorithm.getChild(0));
			byte[] key = valueOf(top.getChild(2));
			if (oid.equals(OID_RSA)) {
				loadKey(state, 1, key);
			} else if (oid.equals(OID_DSA)) {
				// The DSA domain parameters p, q and g sit in the AlgorithmIdentifier; the key
				// OCTET STRING holds only the INTEGER x.
				BufferWriter params = algorithm.getChild(1);
				state.state = 2;
				state.publicKeyParams.modulus = unsignedOf(params.getChild(0));
				state.publicKeyParams.order = unsignedOf(params.getChild(1));
				state.publicKeyParams.generator = unsignedOf(params.getChild(2));
				state.publicKeyParams.privateValue = unsigned(new BufferWriter(key).readValue());
			} else if (oid.equals(OID_EC)) {
				// Passes the named-curve OID of the AlgorithmIdentifier, which applies when the
				// inner ECPrivateKey has no [0] curve field.
				loadEcKey(state, key, oidOf(algorithm.getChild(1)));
			} else {
				// RFC 8410: the key is a further OCTET STRING
				state.state = 4;
				state.peerKey.keyType = curveIndex(oid);
				// Strips the inner OCTET STRING to get the raw private key, from which
				// generatePublic fills the public key.
				state.peerKey.privateKey = new BufferWriter(key).readValue();
				state.peerKey.generatePublic();
			}
			return;
		}
		// In the bare formats child 0 is the version INTEGER, so the key fields start at child 1.
		if (kind == 1) {
			CurveParams p = state.privateKeyParams;
			state.state = 1;
			// RSAPrivateKey order: n, e, d, p, q, dP, dQ, qInv.
			p.modulus = unsignedOf(top.getChild(1));
			p.publicExponent = unsignedOf(top.getChild(2));
			p.privateExponent = unsignedOf(top.getChild(3));
			p.prime1 = unsignedOf(top.getChild(4));
			p.prime2 = unsignedOf(top.getChild(5));
			p.exponent1 = unsignedOf(top.getChild(6));
			p.exponent2 = unsignedOf(top.getChild(7));
			p.crtCoefficient = unsignedOf(top.getChild(8));
		} else if (kind == 2) {
			ByteParams p = state.publicKeyParams;
			state.state = 2;
			// DSA key order: p, q, g, y, x.
			p.modulus = unsignedOf(top.getChild(1));
			p.order = unsignedOf(top.getChild(2));
			p.generator = unsignedOf(top.getChild(3));
			p.publicValue = unsignedOf(top.getChild(4));
			p.privateValue = unsignedOf(top.getChild(5));
		} else if (kind == 3) {
			loadEcKey(state, der, null);
		} else {
			// Kind 0, used for input that may only be PKCS#8, also ends here when der is not a
			// PrivateKeyInfo.
			throw new CodedException(280, "unsupported key kind " + kind);
		}
	}

	// ECPrivateKey (RFC 5915): version, d, [0] curve, [1] public point
	public static void loadEcKey(KeyExchangeState state, byte[] der, String curveOid) {
		BufferWriter top = tree(der);
		KeyPair kp = state.sessionKey;
		byte[] point = null;
		// Scans from the third child for the optional context-tagged fields; a [0] curve replaces
		// the curveOid argument.
		for (int i = 2; i < top.getChildCount(); i++) {
			BufferWriter tagged = top.getChild(i);
			if (tagged.tag == 0xA0) {
				curveOid = oidOf(tagged.getChild(0));
			} else if (tagged.tag == 0xA1) {
				// The [1] field wraps a BIT STRING holding the encoded public point.
				point = new BufferWriter(valueOf(tagged)).readBitString();
			}
		}
		state.state = 3;
		// curveIndex throws when neither the argument nor a [0] field gave a listed curve, a null
		// OID included.
		kp.keyType = curveIndex(curveOid);
		kp.curveKeyA = unsigned(valueOf(top.getChild(1)));
		// Without a [1] field the public point stays unset and only d is stored.
		if (point != null) {
			kp.decodeBytes(point);
		}
	}

	// SubjectPublicKeyInfo (RFC 5280) of an RSA, DSA, EC, EdDSA or XDH key
	public static void loadPublicInfo(KeyExchangeState state, byte[] der) {
		BufferWriter top = tree(der);
		BufferWriter algorithm = top.getChild(0);
		String oid = oidOf(algorithm.getChild(0));
		// Content of the subjectPublicKey BIT STRING: a DER RSAPublicKey for RSA, a DER INTEGER y
		// for DSA, the point for EC and the raw key for EdDSA and XDH.
		byte[] bits = new BufferWriter(top.getChild(1).data).readBitString();
		if (oid.equals(OID_RSA)) {
			BufferWriter key = tree(bits);
			state.state = 1;
			state.privateKeyParams.modulus = unsignedOf(key.getChild(0));
			state.privateKeyParams.publicExponent = unsignedOf(key.getChild(1));
		} else if (oid.equals(OID_DSA)) {
			BufferWriter params = algorithm.getChild(1);
			state.state = 2;
			state.publicKeyParams.modulus = unsignedOf(params.getChild(0));
			state.publicKeyParams.order = unsignedOf(params.getChild(1));
			state.publicKeyParams.generator = unsignedOf(params.getChild(2));
			state.publicKeyParams.publicValue = unsigned(new BufferWriter(bits).readValue());
		} else if (oid.equals(OID_EC)) {
			state.state = 3;
			state.sessionKey.keyType = curveIndex(oidOf(algorithm.getChild(1)));
			state.sessionKey.decodeBytes(bits);
		} else {
			state.state = 4;
			state.peerKey.keyType = curveIndex(oid);
			state.peerKey.publicKey = bits;
		}
	}

	// RSAPublicKey (RFC 8017)
	public static void loadRsaPublic(KeyExchangeState state, byte[] der) {
		BufferWriter key = tree(der);
		state.state = 1;
		state.privateKeyParams.modulus = unsignedOf(key.getChild(0));
		state.privateKeyParams.publicExponent = unsignedOf(key.getChild(1));
	}

	/** Fills state from the public key of a SubjectPublicKeyInfo element. */
	public static void copyParams(KeyExchangeState state, CryptoRequest publicKeyInfo) {
		// Re-encodes the element to DER and reads that.
		loadPublicInfo(state, publicKeyInfo.encodeToBytes());
	}

	/** Fills state from the JCA keys of source. */
	public static void copyParams(KeyExchangeState state, AsymmetricKeyBase source) {
		PrivateKey priv = source.privateKey;
		PublicKey pub = source.publicKey;
		// EncodedKeyHolder is tested before the JCA interfaces; its keyType and encoded key bytes
		// are copied as they are.
		if (source instanceof EncodedKeyHolder) {
			EncodedKeyHolder holder = (EncodedKeyHolder) source;
			state.state = 4;
			state.peerKey.keyType = holder.keyType;
			state.peerKey.privateKey = holder.privateEncoded;
			state.peerKey.publicKey = holder.publicEncoded;
		} else if (priv instanceof RSAPrivateKey || pub instanceof RSAPublicKey) {
			CurveParams p = state.privateKeyParams;
			state.state = 1;
			// Public values are set first, so the private key's modulus and, for a CRT key, public
			// exponent replace them when both keys are present.
			if (pub instanceof RSAPublicKey) {
				p.modulus = bytes(((RSAPublicKey) pub).getModulus());
				p.publicExponent = bytes(((RSAPublicKey) pub).getPublicExponent());
			}
			if (priv instanceof RSAPrivateKey) {
				p.modulus = bytes(((RSAPrivateKey) priv).getModulus());
				p.privateExponent = bytes(((RSAPrivateKey) priv).getPrivateExponent());
			}
			if (priv instanceof RSAPrivateCrtKey) {
				RSAPrivateCrtKey crt = (RSAPrivateCrtKey) priv;
				p.publicExponent = bytes(crt.getPublicExponent());
				p.prime1 = bytes(crt.getPrimeP());
				p.prime2 = bytes(crt.getPrimeQ());
				p.exponent1 = bytes(crt.getPrimeExponentP());
				p.exponent2 = bytes(crt.getPrimeExponentQ());
				p.crtCoefficient = bytes(crt.getCrtCoefficient());
			}
		} else if (priv instanceof DSAPrivateKey || pub instanceof DSAPublicKey) {
			ByteParams p = state.publicKeyParams;
			// The DSA parameters come from whichever key is present, the private one first.
			DSAParams params = priv instanceof DSAPrivateKey ? ((DSAPrivateKey) priv).getParams() : ((DSAPublicKey) pub).getParams();
			state.state = 2;
			p.modulus = bytes(params.getP());
			p.order = bytes(params.getQ());
			p.generator = bytes(params.getG());
			if (pub instanceof DSAPublicKey) {
				p.publicValue = bytes(((DSAPublicKey) pub).getY());
			}
			if (priv instanceof DSAPrivateKey) {
				p.privateValue = bytes(((DSAPrivateKey) priv).getX());
			}
		} else if (priv instanceof ECPrivateKey || pub instanceof ECPublicKey) {
			KeyPair kp = state.sessionKey;
			ECParameterSpec params = priv instanceof ECPrivateKey ? ((ECPrivateKey) priv).getParams() : ((ECPublicKey) pub).getParams();
			state.state = 3;
			// curveIdOf maps the JCA curve parameters to the curve index used throughout this
			// class.
			kp.keyType = EcCurveParams.curveIdOf(params);
			if (pub instanceof ECPublicKey) {
				kp.curveKeyB = bytes(((ECPublicKey) pub).getW().getAffineX());
				kp.curveKeyC = bytes(((ECPublicKey) pub).getW().getAffineY());
			}
			if (priv instanceof ECPrivateKey) {
				kp.curveKeyA = bytes(((ECPrivateKey) priv).getS());
			}
		} else {
			throw new CodedException(280, "unsupported key");
		}
	}

	public static byte[] bytes(BigInteger value) {
		// toByteArray adds a sign byte to values whose top bit is set; unsigned strips it again.
		return unsigned(value.toByteArray());
	}

	/**
	 * Builds the JCA keys of state (through the named provider when one is given): RsaKeys for
	 * RSA, RsaKeyParams for DSA (modulus p, primeP q, primeQ g, publicExponent y, privateExponent x),
	 * EcCurveParams for EC and EncodedKeyHolder for EdDSA and XDH keys. Null when state holds no key.
	 */
	public static AsymmetricKeyBase createKey(KeyExchangeState state, String provider) {
		try {
			// state.state selects the algorithm; any other value returns null.
			if (state.state == 1) {
				CurveParams p = state.privateKeyParams;
				RsaKeys key = new RsaKeys();
				KeyFactory factory = AsymmetricKeyBase.getKeyFactory("RSA", provider);
				key.modulus = big(p.modulus);
				key.publicExponent = big(p.publicExponent);
				if (key.modulus != null && key.publicExponent != null) {
					// The public key is built only when both n and e are known.
					key.publicKey = factory.generatePublic(new RSAPublicKeySpec(key.modulus, key.publicExponent));
				}
				if (state.hasRequiredData()) {
					CurveParams full = state.toPrivateKey();
					key.privateExponent = big(full.privateExponent);
					key.primeP = big(full.prime1);
					key.primeQ = big(full.prime2);
					key.primeExpP = big(full.exponent1);
					key.primeExpQ = big(full.exponent2);
					key.crtCoefficient = big(full.crtCoefficient);
					// Without a stored modulus, n is rebuilt as p * q.
					if (key.modulus == null && key.primeP != null && key.primeQ != null) {
						key.modulus = key.primeP.multiply(key.primeQ);
					}
					// The CRT spec needs e, p and q; without them only n and d make up the private
					// key.
					if (key.publicExponent != null && key.primeP != null && key.primeQ != null) {
						key.privateKey = factory.generatePrivate(new RSAPrivateCrtKeySpec(key.modulus, key.publicExponent,
								key.privateExponent, key.primeP, key.primeQ, key.primeExpP, key.primeExpQ, key.crtCoefficient));
					} else {
						key.privateKey = factory.generatePrivate(new RSAPrivateKeySpec(key.modulus, key.privateExponent));
					}
				}
				// Null when neither key could be built, which callers read as "no key".
				return key.publicKey == null && key.privateKey == null ? null : key;
			}
			if (state.state == 2) {
				ByteParams p = state.publicKeyParams;
				RsaKeyParams key = new RsaKeyParams();
				KeyFactory factory = AsymmetricKeyBase.getKeyFactory("DSA", provider);
				// When only x is known, toPublicKey supplies the parameters with y, and x is set
				// on that result from state.
				if (p.publicValue == null && p.privateValue != null) {
					p = state.toPublicKey();
					p.privateValue = state.publicKeyParams.privateValue;
				}
				key.modulus = big(p.modulus);
				key.primeP = big(p.order);
				key.primeQ = big(p.generator);
				key.publicExponent = big(p.publicValue);
				key.privateExponent = big(p.privateValue);
				// DSAPublicKeySpec takes y, p, q, g, which sit here in publicExponent, modulus,
				// primeP and primeQ.
				if (key.publicExponent != null) {
					key.publicKey = factory.generatePublic(new DSAPublicKeySpec(key.publicExponent, key.modulus, key.primeP, key.primeQ));
				}
				if (key.privateExponent != null) {
					key.privateKey = factory.generatePrivate(new DSAPrivateKeySpec(key.privateExponent, key.modulus, key.primeP, key.primeQ));
				}
				return key;
			}
			if (state.state == 3) {
				KeyPair kp = state.sessionKey;
				ECParameterSpec spec = EcCurveParams.getCurveSpec(kp.curveIndex());
				EcCurveParams key = new EcCurveParams();
				KeyFactory factory = AsymmetricKeyBase.getKeyFactory("EC", provider);
				key.curveId = kp.curveIndex();
				key.orderN = spec.getOrder();
				key.cofactorH = BigInteger.valueOf(spec.getCofactor());
				// The cast assumes a prime-field curve, which the three listed NIST curves are.
				key.fieldModulus = ((java.security.spec.ECFieldFp) spec.getCurve().getField()).getP();
				if (kp.hasPublic()) {
					key.publicKey = factory.generatePublic(new ECPublicKeySpec(new ECPoint(big(kp.curveKeyB), big(kp.curveKeyC)), spec));
				}
				if (kp.hasPrivate()) {
					key.privateKey = factory.generatePrivate(new ECPrivateKeySpec(big(kp.curveKeyA), spec));
				}
				return key;
			}
			if (state.state == 4) {
				KeyPair kp = state.peerKey;
				// generatePublic fills the public key from the private one before both are
				// wrapped.
				kp.generatePublic();
				return new EncodedKeyHolder(kp.keyType, kp.publicKey, kp.privateKey, kp.getAlgorithm(), provider);
			}
			return null;
		} catch (CodedException e) {
			throw e;
		} catch (Exception e) {
			throw new CodedException(e, 280, CodedException.describe(e));
		}
	}

	// ---------------------------------------------------------------- key formats

	/** A PKCS#8 key (EncryptedPrivateKeyInfo under password, or PrivateKeyInfo) given as DER or Base64. */
	public static void decodeBlock(KeyExchangeState state, byte[] data, String password) {
		// normalizeBytes gives DER first, so text and binary input share one path.
		parseMessage(state, normalizeBytes(data), password);
	}

	/** An SSH public key blob (RFC 4253, RFC 5656, RFC 8709) given as DER or Base64. */
	public static void decodeBody(KeyExchangeState state, byte[] data) {
		// publicOnly and publicBlob are both set, so the bytes are read as a public key blob only.
		loadKeyBlob(state, normalizeBytes(data), true, true, "");
	}

	/** A PrivateKeyInfo, or an EncryptedPrivateKeyInfo (RFC 5958) protected with PBES2 under password. */
	public static void parseMessage(KeyExchangeState state, byte[] der, String password) {
		BufferWriter top = tree(der);
		// An EncryptedPrivateKeyInfo has exactly two children, an AlgorithmIdentifier SEQUENCE and
		// the encrypted OCTET STRING; a PrivateKeyInfo starts with an INTEGER and skips this
		// branch.
		if (top.getChildCount() == 2 && top.getChild(0).tag == 48) {
			BufferWriter algorithm = top.getChild(0);
			String oid = oidOf(algorithm.getChild(0));
			if (!oid.equals(OID_PBES2)) {
				throw new CodedException(271, "unsupported key encryption " + oid);
			}
			// The decrypted bytes replace der and must themselves be a PrivateKeyInfo, since
			// loadKey runs with kind 0.
			der = pbes2(valueOf(top.getChild(1)), password, algorithm.getChild(1));
		}
		loadKey(state, 0, der);
	}

	// PBES2-params (RFC 8018): PBKDF2 { salt, iterations, [key length], [prf] }, encryption scheme { OID, IV }
	public static byte[] pbes2(byte[] data, String password, BufferWriter params) {
		BufferWriter kdf = params.getChild(0);
		BufferWriter scheme = params.getChild(1);
		if (!oidOf(kdf.getChild(0)).equals(OID_PBKDF2)) {
			throw new CodedException(271, "unsupported key derivation " + oidOf(kdf.getChild(0)));
		}
		BufferWriter kdfParams = kdf.getChild(1);
		byte[] salt = valueOf(kdfParams.getChild(0));
		int iterations = new BufferWriter(kdfParams.getChild(1).data).readInt();
		String prf = "HmacSHA1";
		// PBKDF2-params are salt, iterations, an optional keyLength INTEGER and an optional prf
		// SEQUENCE; only a trailing SEQUENCE names a PRF, so with a key length alone the RFC 8018
		// default HmacSHA1 stays, and the key size always comes from the cipher name.
		BufferWriter last = kdfParams.getChild(kdfParams.getChildCount() - 1);
		if (last.tag == 48) {
			prf = lookup(PRFS, oidOf(last.getChild(0)), 0);
		}
		// An unlisted PRF or scheme OID gives null from lookup and code 271 below.
		String cipherName = lookup(SCHEMES, oidOf(scheme.getChild(0)), 0);
		if (prf == null || cipherName == null) {
			throw new CodedException(271, "unsupported PBES2 parameters");
		}
		// The scheme's parameter is the IV OCTET STRING.
		return transform(data, password, cipherName, salt, false, prf, iterations, valueOf(scheme.getChild(1)));
	}

	public static int readInt(byte[] data, int[] pos) {
		// Four bytes big-endian from pos[0]; pos is a one-element array so the caller sees the
		// advanced position.
		int value = (int) ByteUtils.readBigEndianLong(data, pos[0], 4);
		pos[0] += 4;
		return value;
	}

	// SSH string or mpint (RFC 4251)
	public static byte[] readString(byte[] data, int[] pos) {
		int length = readInt(data, pos);
		// A length with its top bit set reads as negative and is refused, like one running past
		// the end; both give code 446.
		if (length < 0 || pos[0] + length > data.length) {
			throw new CodedException(446, "bad SSH data");
		}
		byte[] value = ByteUtils.slice(data, pos[0], length);
		pos[0] += length;
		return value;
	}

	// the public part of an SSH key of the given type
	public static void readSshPublic(KeyExchangeState state, String type, byte[] data, int[] pos) {
		// ssh-rsa blobs give e before n (RFC 4253).
		if (type.equals("ssh-rsa")) {
			state.state = 1;
			state.privateKeyParams.publicExponent = unsigned(readString(data, pos));
			state.privateKeyParams.modulus = unsigned(readString(data, pos));
		} else if (type.equals("ssh-dss")) {
			state.state = 2;
			state.publicKeyParams.modulus = unsigned(readString(data, pos));
			state.publicKeyParams.order = unsigned(readString(data, pos));
			state.publicKeyParams.generator = unsigned(readString(data, pos));
			state.publicKeyParams.publicValue = unsigned(readString(data, pos));
		} else if (type.startsWith("ecdsa-sha2-")) {
			state.state = 3;
			// An ECDSA blob carries the curve name, such as nistp256, and then the point.
			state.sessionKey.keyType = sshCurve(ByteUtils.decodeUtf8(readString(data, pos)));
			state.sessionKey.decodeBytes(readString(data, pos));
		} else {
			state.state = 4;
			// For the Ed types the type string itself is the curve name and the key is the raw
			// public key.
			state.peerKey.keyType = sshCurve(type);
			state.peerKey.publicKey = readString(data, pos);
		}
	}

	public static int sshCurve(String name) {
		for (int i = 0; i < CURVE_NAMES.length; i++) {
			if (CURVE_NAMES[i].equals(name)) {
				return i;
			}
		}
		throw new CodedException(280, "unsupported SSH key type " + name);
	}

	/**
	 * Reads an SSH key: with publicBlob set, a public key blob (RFC 4253); otherwise an OpenSSH
	 * private key container ("openssh-key-v1"), decrypted with the bcrypt-pbkdf key and IV of
	 * KeyStoreImpl.deriveKeyIv when it is protected. With publicOnly set, only its public key is read.
	 */
	public static void loadKeyBlob(KeyExchangeState state, byte[] data, boolean publicOnly, boolean publicBlob, String password) {
		int[] pos = new int[1];
		if (publicBlob) {
			// A public blob starts with its key type string.
			readSshPublic(state, ByteUtils.decodeUtf8(readString(data, pos)), data, pos);
			return;
		}
		String magic = "openssh-key-v1";
		// The data must be longer than the magic text and start with it.
		if (data.length <= magic.length() || !ByteUtils.decodeUtf8(ByteUtils.slice(data, 0, magic.length())).equals(magic)) {
			throw new CodedException(271, "not an OpenSSH private key");
		}
		// Skips the magic and the zero byte that ends it.
		pos[0] = magic.length() + 1;
		String cipherName = ByteUtils.decodeUtf8(readString(data, pos));
		String kdfName = ByteUtils.decodeUtf8(readString(data, pos));
		byte[] kdfOptions = readString(data, pos);
		// The key count is read and ignored; only the first key is used.
		readInt(data, pos);
		byte[] publicKey = readString(data, pos);
		byte[] section = readString(data, pos);
		if (publicOnly) {
			// The stored public key string is itself a public blob.
			loadKeyBlob(state, publicKey, false, true, "");
			return;
		}
		if (!cipherName.equals("none")) {
			int[] kdfPos = new int[1];
			// The bcrypt options hold a salt string followed by the round count.
			byte[] salt = readString(kdfOptions, kdfPos);
			int rounds = readInt(kdfOptions, kdfPos);
			Object[] cipher = cipherFor(cipherName);
			// The key length comes from the cipher name, 32 bytes for aes256-ctr, and the IV is
			// always 16 bytes.
			byte[] key = new byte[(Integer) cipher[1]];
			byte[] iv = new byte[16];
			try {
				KeyStoreImpl.deriveKeyIv(password, kdfName, salt, rounds, key, iv);
				// The container pads its private section to the cipher block itself, so JCA
				// padding is switched off: CBC names get PKCS5Padding from cipherFor and lose it
				// here.
				Cipher c = Cipher.getInstance(((String) cipher[0]).replace("PKCS5Padding", "NoPadding"));
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, (String) cipher[2]), new IvParameterSpec(iv));
				section = c.doFinal(section);
			} catch (Exception e) {
				throw new CodedException(e, 289, CodedException.describe(e));
			}
		}
		int[] p = new int[1];
		// The decrypted section starts with two equal check words; a wrong passphrase leaves bytes
		// whose words match only by chance. Java evaluates the left readInt first, so the two
		// reads run in order.
		if (readInt(section, p) != readInt(section, p)) {
			throw new CodedException(289, "wrong passphrase");
		}
		String type = ByteUtils.decodeUtf8(readString(section, p));
		// The container's RSA order is n, e, d, iqmp, p, q; dP and dQ are not stored.
		if (type.equals("ssh-rsa")) {
			CurveParams k = state.privateKeyParams;
			state.state = 1;
			k.modulus = unsigned(readString(section, p));
			k.publicExponent = unsigned(readString(section, p));
			k.privateExponent = unsigned(readString(section, p));
			k.crtCoefficient = unsigned(readString(section, p));
			k.prime1 = unsigned(readString(section, p));
			k.prime2 = unsigned(readString(section, p));
		} else if (type.equals("ssh-dss")) {
			readSshPublic(state, type, section, p);
			state.publicKeyParams.privateValue = unsigned(readString(section, p));
		} else if (type.startsWith("ecdsa-sha2-")) {
			readSshPublic(state, type, section, p);
			state.sessionKey.curveKeyA = unsigned(readString(section, p));
		} else {
			readSshPublic(state, type, section, p);
			// For Ed25519 the 64-byte field is the 32-byte seed then the 32-byte public key, so
			// dropping the public key length keeps the seed.
			byte[] secret = readString(section, p);
			// the private field holds the seed followed by the public key
			state.peerKey.privateKey = ByteUtils.slice(secret, 0, secret.length - state.peerKey.publicKey.length);
		}
	}

	/**
	 * A PuTTY private key file (format 2): the public blob, and the private blob decrypted with
	 * aes256-cbc under a SHA-1 derived key when "Encryption" is not "none".
	 */
	public static void parseProtected(KeyExchangeState state, String text, String passphrase) {
		Hashtable headers = new Hashtable();
		String[] lines = ByteUtils.splitFull(text.replace("\r", ""), "\n", true, false);
		StringBuilder publicLines = new StringBuilder();
		StringBuilder privateLines = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = lines[i].substring(0, colon).trim();
			String value = lines[i].substring(colon + 1).trim();
			headers.put(name, value);
			if (name.equals("Public-Lines") || name.equals("Private-Lines")) {
				StringBuilder target = name.equals("Public-Lines") ? publicLines : privateLines;
				// Public-Lines and Private-Lines give how many Base64 lines follow; i moves past
				// them so they are not read as headers.
				int count = Integer.parseInt(value);
				for (int j = 0; j < count && i + 1 < lines.length; j++) {
					target.append(lines[++i]);
				}
			}
		}
		byte[] publicBlob = ByteUtils.encodeString(publicLines.toString());
		byte[] privateBlob = ByteUtils.encodeString(privateLines.toString());
		String encryption = (String) headers.get("Encryption");
		if (encryption != null && !encryption.equals("none")) {
			try {
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				byte[] pass = ByteUtils.getBytesUtf8(passphrase == null ? "" : passphrase);
				byte[] key = new byte[40];
				// The 40-byte key is SHA-1 of the 4-byte counter 0 and the passphrase, then of
				// counter 1 and the passphrase; digest() resets the digest between rounds, and the
				// first 32 bytes form the AES-256 key.
				for (int i = 0; i < 2; i++) {
					sha1.update(ByteUtils.intToBytes(i, 4));
					sha1.update(pass);
					System.arraycopy(sha1.digest(), 0, key, i * 20, 20);
				}
				Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
				// Zero IV with NoPadding, so the private blob must be a whole number of 16-byte
				// blocks.
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 32, "AES"), new IvParameterSpec(new byte[16]));
				privateBlob = c.doFinal(privateBlob);
			} catch (Exception e) {
				throw new CodedException(e, 289, CodedException.describe(e));
			}
		}
		int[] pos = new int[1];
		String type = ByteUtils.decodeUtf8(readString(publicBlob, pos));
		readSshPublic(state, type, publicBlob, pos);
		int[] p = new int[1];
		// The RSA private blob holds d, p, q, iqmp.
		if (type.equals("ssh-rsa")) {
			state.privateKeyParams.privateExponent = unsigned(readString(privateBlob, p));
			state.privateKeyParams.prime1 = unsigned(readString(privateBlob, p));
			state.privateKeyParams.prime2 = unsigned(readString(privateBlob, p));
			state.privateKeyParams.crtCoefficient = unsigned(readString(privateBlob, p));
		} else if (type.equals("ssh-dss")) {
			state.publicKeyParams.privateValue = unsigned(readString(privateBlob, p));
		} else if (type.startsWith("ecdsa-sha2-")) {
			state.sessionKey.curveKeyA = unsigned(readString(privateBlob, p));
		} else {
			state.peerKey.privateKey = readString(privateBlob, p);
		}
		// Every header read, Encryption included, is copied into state.attributes.
		state.attributes.putAll(headers);
	}

	/**
	 * A key given as text: a PEM private or public key (PKCS#8, RSA, DSA or EC private key,
	 * SubjectPublicKeyInfo, RSA public key, OpenSSH private key), an OpenSSH public key line, or
	 * Base64 of a PrivateKeyInfo.
	 */
	public static void loadConfig(KeyExchangeState state, String text) {
		PatternCursor pem = tokenCodec.matcher(text);
		// Certificate blocks (group 3 set) are skipped, so the first key block in the text is
		// used.
		while (pem.found && pem.group(3) != null) {
			pem.advance();
		}
		if (pem.found) {
			String type = pem.group(5);
			// Group 5 is the word before PRIVATE or PUBLIC KEY and group 9 the Base64 body.
			byte[] der = ByteUtils.encodeString(pem.group(9));
			if (pem.group(7).equals("PUBLIC")) {
				if (type.equals("RSA")) {
					loadRsaPublic(state, der);
				} else {
					loadPublicInfo(state, der);
				}
			} else if (type.equals("OPENSSH")) {
				// An OPENSSH PRIVATE KEY block is read in full with an empty password.
				loadKeyBlob(state, der, false, false, "");
			} else if (type.equals("ENCRYPTED")) {
				// An ENCRYPTED PRIVATE KEY block is tried with an empty password.
				parseMessage(state, der, "");
			} else {
				// RSA, DSA and EC labels pick the bare formats; a plain PRIVATE KEY gives kind 0,
				// which loadKey accepts only as PKCS#8.
				loadKey(state, type.equals("RSA") ? 1 : type.equals("DSA") ? 2 : type.equals("EC") ? 3 : 0, der);
			}
			return;
		}
		PatternCursor ssh = cipherSpec.matcher(text);
		if (ssh.found) {
			// Group 6 is the Base64 blob of an SSH public key line.
			decodeBody(state, ByteUtils.getBytesLatin(ssh.group(6)));
			return;
		}
		// Last resort: the whole text is taken as Base64 of a PrivateKeyInfo.
		loadKey(state, 0, ByteUtils.encodeString(text.trim()));
	}

	/** "Name: value" lines of text go to state.attributes; the key in text is read as loadConfig does. */
	public static void parseAttributes(KeyExchangeState state, String text) {
		String[] lines = ByteUtils.splitFull(text.replace("\r", ""), "\n", true, false);
		Hashtable found = new Hashtable();
		for (int i = 0; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			// PEM armor lines are skipped; any line with a colon after its first character counts
			// as a header, RFC 1421 headers such as Proc-Type included.
			if (colon > 0 && lines[i].indexOf("-----") < 0) {
				found.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
			}
		}
		loadConfig(state, text);
		// The headers are stored only once loadConfig returns, so an unreadable key leaves
		// state.attributes unchanged.
		state.attributes.putAll(found);
	}

	/** The key of state as PEM text: PKCS#8 when it has a private part, else SubjectPublicKeyInfo. */
	public static String exportKey(KeyExchangeState state) {
		AsymmetricKeyBase key = createKey(state, "");
		if (key == null) {
			throw new CodedException(288, "no key");
		}
		// A private key, when createKey built one, wins over the public key.
		if (key.privateKey != null) {
			return ByteUtils.decodeUtf8(ByteUtils.signWith(key.privateKey.getEncoded(), "PRIVATE KEY"));
		}
		return ByteUtils.decodeUtf8(ByteUtils.signWith(key.publicKey.getEncoded(), "PUBLIC KEY"));
	}

	/** The public key of state as PEM SubjectPublicKeyInfo text. */
	public static String encodeMessage(KeyExchangeState state) {
		AsymmetricKeyBase key = createKey(state, "");
		// Gives "" rather than throwing when there is no public key.
		if (key == null || key.publicKey == null) {
			return "";
		}
		return ByteUtils.decodeUtf8(ByteUtils.signWith(key.publicKey.getEncoded(), "PUBLIC KEY"));
	}

	/** The private key of state as PEM PKCS#8 text, encrypted with PBES2 (RFC 8018) when password is set. */
	public static String encodeMessageWithKey(KeyExchangeState state, String password) {
		AsymmetricKeyBase key = createKey(state, "");
		if (key == null || key.privateKey == null) {
			return "";
		}
		byte[] der = key.privateKey.getEncoded();
		// Without a password the key is written as a plain PKCS#8 block.
		if (password == null || password.length() == 0) {
			return ByteUtils.decodeUtf8(ByteUtils.signWith(der, "PRIVATE KEY"));
		}
		try {
			byte[] salt = new byte[16];
			byte[] iv = new byte[16];
			java.security.SecureRandom random = new java.security.SecureRandom();
			random.nextBytes(salt);
			random.nextBytes(iv);
			// 2048 PBKDF2 rounds with HmacSHA256; AES-256-CBC takes the 32-byte derived key and
			// the 16-byte random IV.
			int iterations = 2048;
			byte[] encrypted = transform(der, password, "AES-256-CBC", salt, true, "HmacSHA256", iterations, iv);
			// Writes EncryptedPrivateKeyInfo { { PBES2, { { PBKDF2, { salt, iterations, {
			// HmacSHA256, NULL } } }, { AES-256-CBC, iv } } }, encrypted }, the layout
			// parseMessage and pbes2 read back.
			BufferWriter w = new BufferWriter();
			w.beginSequence();
			w.beginSequence();
			w.writeOid(OID_PBES2);
			w.beginSequence();
			w.beginSequence();
			w.writeOid(OID_PBKDF2);
			w.beginSequence();
			w.writeOctetString(salt);
			w.writeInt(iterations);
			w.beginSequence();
			w.writeOid(lookup(PRFS, "HmacSHA256", 1));
			w.writeNull();
			w.endSequence();
			w.endSequence();
			w.endSequence();
			w.beginSequence();
			w.writeOid(lookup(SCHEMES, "AES-256-CBC", 1));
			w.writeOctetString(iv);
			w.endSequence();
			w.endSequence();
			w.endSequence();
			w.writeOctetString(encrypted);
			w.endSequence();
			return ByteUtils.decodeUtf8(ByteUtils.signWith(w.getEncoded(), "ENCRYPTED PRIVATE KEY"));
		} catch (Exception e) {
			throw new CodedException(e, 280, CodedException.describe(e));
		}
	}

	// ---------------------------------------------------------------- ciphers

	// JCA transformation, key length and key algorithm of a cipher name such as AES-256-CBC,
	// aes256-ctr or DES-EDE3-CBC
	public static Object[] cipherFor(String name) {
		String lower = name.toLowerCase();
		String mode = "CBC";
		String[] modes = { "ctr", "ecb", "cfb", "ofb" };
		for (int i = 0; i < modes.length; i++) {
			// The suffixes are disjoint, so at most one matches: aes256-ctr gives CTR with
			// NoPadding, while a name without a listed suffix, such as AES-128-CBC, keeps CBC with
			// PKCS5Padding.
			if (lower.endsWith(modes[i])) {
				mode = modes[i].toUpperCase();
			}
		}
		String padding = mode.equals("CBC") || mode.equals("ECB") ? "PKCS5Padding" : "NoPadding";
		if (lower.startsWith("aes")) {
			String digits = lower.replaceAll("[^0-9]", "");
			// Key bits come from the first three digits: aes256-ctr gives 256, so 32 bytes; a name
			// with fewer than three digits falls back to 128 bits.
			int bits = digits.length() >= 3 ? Integer.parseInt(digits.substring(0, 3)) : 128;
			return new Object[] { "AES/" + mode + "/" + padding, bits / 8, "AES" };
		}
		// Triple DES is tested before plain DES because its names also start with "des".
		if (lower.startsWith("des-ede3") || lower.startsWith("3des") || lower.startsWith("desede")) {
			return new Object[] { "DESede/" + mode + "/" + padding, 24, "DESede" };
		}
		if (lower.startsWith("des")) {
			return new Object[] { "DES/" + mode + "/" + padding, 8, "DES" };
		}
		throw new CodedException(271, "unsupported cipher " + name);
	}

	public static byte[] runCipher(byte[] data, String cipherName, byte[] key, byte[] iv, boolean encrypt) throws Exception {
		Object[] cipher = cipherFor(cipherName);
		Cipher c = Cipher.getInstance((String) cipher[0]);
		SecretKeySpec secret = new SecretKeySpec(key, (String) cipher[2]);
		int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
		// ECB takes no IV.
		if (((String) cipher[0]).indexOf("/ECB/") > 0) {
			c.init(mode, secret);
		} else {
			c.init(mode, secret, new IvParameterSpec(iv));
		}
		return c.doFinal(data);
	}

	/**
	 * PEM encryption (RFC 1421, as OpenSSL writes it): the key comes from MD5 over the password and
	 * the first 8 bytes of the IV. Data without a cipher name is returned as it is.
	 */
	public static byte[] transform(byte[] data, String password, String cipherName, byte[] iv, boolean encrypt) {
		if (cipherName == null || cipherName.length() == 0) {
			return data;
		}
		try {
			int length = (Integer) cipherFor(cipherName)[1];
			byte[] pass = ByteUtils.getBytesUtf8(password == null ? "" : password);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			ByteStringBuilder key = new ByteStringBuilder();
			byte[] block = new byte[0];
			// One MD5 round per block: each block is MD5 of the previous block, the password and
			// the first 8 IV bytes, appended until long enough; AES-256 needs two 16-byte blocks,
			// DES-EDE3 two blocks cut to 24 bytes. The full IV then serves as the cipher IV.
			while (key.toByteArray().length < length) {
				md5.update(block);
				md5.update(pass);
				md5.update(iv, 0, 8);
				block = md5.digest();
				key.append(block);
			}
			return runCipher(data, cipherName, ByteUtils.slice(key.toByteArray(), 0, length), iv, encrypt);
		} catch (Exception e) {
			throw new CodedException(e, 289, CodedException.describe(e));
		}
	}

	/** PBES2 (RFC 8018): the key comes from PBKDF2 with the named HMAC over the password and salt. */
	public static byte[] transform(byte[] data, String password, String cipherName, byte[] salt, boolean encrypt,
			String prf, int iterations, byte[] iv) {
		try {
			int length = (Integer) cipherFor(cipherName)[1];
			char[] pass = (password == null ? "" : password).toCharArray();
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2With" + prf);
			// PBEKeySpec takes the key length in bits, hence length * 8.
			byte[] key = factory.generateSecret(new PBEKeySpec(pass, salt, iterations, length * 8)).getEncoded();
			return runCipher(data, cipherName, key, iv, encrypt);
		} catch (Exception e) {
			throw new CodedException(e, 289, CodedException.describe(e));
		}
	}

	// ---------------------------------------------------------------- certificates

	public static X509Certificate parseCertificate(byte[] data) {
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(data));
		} catch (Exception e) {
			throw new CodedException(e, 271, CodedException.describe(e));
		}
	}

	public static KeyStore getKeyStore(int type, String provider) throws Exception {
		// Types 2 and 3 use PKCS12, any other JKS; a null or empty provider leaves the choice of
		// provider to KeyStore.
		String name = type == 2 || type == 3 ? "PKCS12" : "JKS";
		if (provider != null && provider.length() > 0) {
			return KeyStore.getInstance(name, provider);
		}
		return KeyStore.getInstance(name);
	}

	/** Whether certificate carries a valid signature made with the key of issuerCertificate. */
	public static boolean verifySignature(byte[] certificate, byte[] issuerCertificate) {
		try {
			// Any failure, parse errors included, gives false.
			parseCertificate(certificate).verify(parseCertificate(issuerCertificate).getPublicKey());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether the certificate carries a valid signature made with the public key of issuer. */
	public static boolean verifyPacket(AsnSequence certificate, KeyRecord issuer) throws CryptoException {
		PublicKey key = issuer.getPublicKey();
		if (key == null) {
			return false;
		}
		try {
			parseCertificate(certificate.encodeToBytes()).verify(key);
			return true;
		} catch (SignatureException e) {
			return false;
		} catch (Exception e) {
			throw new CryptoException(CodedException.describe(e));
		}
	}

	public static String keyAlgorithmOf(String oid) {
		if (oid.equals(OID_RSA)) {
			return "RSA";
		}
		if (oid.equals(OID_DSA)) {
			return "DSA";
		}
		if (oid.equals(OID_EC)) {
			return "EC";
		}
		// Covers CURVE_OIDS indexes 3 to 6, the EdDSA and XDH algorithms.
		String[] names = { "", "", "", "Ed25519", "Ed448", "X25519", "X448" };
		return names[curveIndex(oid)];
	}

	public static PublicKey toPublicKey(CryptoRequest publicKeyInfo) {
		try {
			// The KeyFactory is chosen by the algorithm named by the key's OID and decodes the
			// whole SubjectPublicKeyInfo DER.
			KeyFactory factory = KeyFactory.getInstance(formatFlags(publicKeyInfo));
			return factory.generatePublic(new X509EncodedKeySpec(publicKeyInfo.encodeToBytes()));
		} catch (CodedException e) {
			throw e;
		} catch (Exception e) {
			throw new CodedException(e, 280, CodedException.describe(e));
		}
	}

	/** The key algorithm name of a SubjectPublicKeyInfo. */
	public static String formatFlags(CryptoRequest publicKeyInfo) {
		return keyAlgorithmOf(publicKeyInfo.inbound.algorithm.oid);
	}

	/** The key size in bits of a SubjectPublicKeyInfo. */
	public static int keySize(CryptoRequest publicKeyInfo) {
		PublicKey key = toPublicKey(publicKeyInfo);
		if (key instanceof RSAPublicKey) {
			return ((RSAPublicKey) key).getModulus().bitLength();
		}
		if (key instanceof DSAPublicKey) {
			return ((DSAPublicKey) key).getParams().getP().bitLength();
		}
		if (key instanceof ECPublicKey) {
			return ((ECPublicKey) key).getParams().getCurve().getField().getFieldSize();
		}
		// Remaining keys are EdDSA or XDH: 448 for names ending in 448, else 255.
		String name = key.getAlgorithm();
		return name.endsWith("448") ? 448 : 255;
	}

	/** The signature algorithm name of its OID; an unknown OID is returned as it is. */
	public static String mapAlgorithmName(String oid) {
		String name = lookup(SIGNATURES, oid, 0);
		return name == null ? oid : name;
	}

	/** A UTCTime (tag 23) or GeneralizedTime (tag 24) value (RFC 5280 4.1.2.5). */
	public static Date parseDate(int tag, String text) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(tag == 23 ? "yyMMddHHmmss" : "yyyyMMddHHmmss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			// With the pivot at 1950, two-digit years 50 to 99 fall in 1950-1999 and 00 to 49 in
			// 2000-2049 (RFC 5280): "491231235959Z" is in 2049, "500101000000Z" in 1950.
			if (tag == 23) {
				Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				start.clear();
				start.set(1950, 0, 1);
				format.set2DigitYearStart(start.getTime());
			}
			// The trailing Z is cut because the pattern has no zone field; UTC is set on the
			// format instead.
			return format.parse(text.endsWith("Z") ? text.substring(0, text.length() - 1) : text);
		} catch (Exception e) {
			throw new CodedException(e, 446, CodedException.describe(e));
		}
	}

	/** A distinguished name with the blanks around its separators removed: "CN=a, O=b". */
	public static String normalizeDn(String name) {
		if (name == null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		StringBuilder part = new StringBuilder();
		boolean quoted = false;
		// Runs one past the end with a sentinel ',' so the last part is flushed like the others.
		for (int i = 0; i <= name.length(); i++) {
			char ch = i < name.length() ? name.charAt(i) : ',';
			// Inside quotes, and for a backslash escape, characters are copied as they are; an
			// escape copies the next character too, so "\," does not split.
			if (i < name.length() && (quoted || ch == '\\') && ch != '"') {
				part.append(ch);
				if (ch == '\\' && i + 1 < name.length()) {
					part.append(name.charAt(++i));
				}
				continue;
			}
			if (ch == '"') {
				quoted = !quoted;
				part.append(ch);
			} else if (ch == ',' || ch == ';') {
				String rdn = part.toString().trim();
				int eq = rdn.indexOf('=');
				if (eq > 0) {
					rdn = rdn.substring(0, eq).trim() + "=" + rdn.substring(eq + 1).trim();
				}
				if (rdn.length() > 0) {
					if (out.length() > 0) {
						out.append(", ");
					}
					out.append(rdn);
				}
				part.setLength(0);
			} else {
				part.append(ch);
			}
		}
		return out.toString();
	}

	/** The normalized text of an X.501 Name element. */
	public static String normalizeDn(OctetStringElement name) {
		return normalizeDn(formatName(name, false));
	}

	/** The text of an X.501 Name element: RFC 2253 form when escaped is set, else RFC 1779 form. */
	public static String formatName(OctetStringElement name, boolean escaped) {
		// X500Principal parses the DER name and prints it in the chosen RFC form.
		X500Principal principal = new X500Principal(name.encodeToBytes());
		return principal.getName(escaped ? X500Principal.RFC2253 : X500Principal.RFC1779);
	}

	/** The digest of data under the named algorithm, as lower-case hex. */
	public static String encryptToText(String algorithm, byte[] data) {
		try {
			return ByteUtils.inspect(MessageDigest.getInstance(algorithm).digest(data));
		} catch (Exception e) {
			throw new CodedException(e, 271, CodedException.describe(e));
		}
	}

	/** The names of the key usages (RFC 5280 4.2.1.3) set in the extensions. */
	public static Vector parseKeyValues(DerSequence extensions) {
		Vector usages = new Vector();
		for (int i = 0; i < extensions.size(); i++) {
			AsnSequenceWithFlag extension = (AsnSequenceWithFlag) extensions.elementAt(i);
			if (extension.firstField.oid.equals(OID_KEY_USAGE)) {
				// The extension value is a BIT STRING whose first content byte counts unused bits,
				// so usage bit n sits in byte n / 8 + 1 at mask 0x80 >> (n % 8): content {0x05,
				// 0xA0} sets bits 0 and 2, digitalSignature and keyEncipherment.
				byte[] bits = new BufferWriter(extension.lastField.content).readValue();
				// Stops at the end of the bits or of KEY_USAGES, so a single data byte yields at
				// most the first eight names.
				for (int bit = 0; bit < KEY_USAGES.length && bit / 8 + 1 < bits.length; bit++) {
					if ((bits[bit / 8 + 1] & (0x80 >> (bit % 8))) != 0) {
						usages.add(KEY_USAGES[bit]);
					}
				}
			}
		}
		return usages;
	}

	/**
	 * A certificate for the key of state: subject given as a distinguished name, valid from
	 * startDays after now for days days, signed by issuerKey under the issuer's name, or self-signed
	 * when no issuer is given. The signature algorithm is a JCA name (SHA256withRSA) or a digest
	 * name (SHA256) that the key's algorithm completes.
	 */
	public static AsnSequence createCertificate(KeyExchangeState state, String subject, int serial, int startDays,
			int days, ChoiceElement issuer, PrivateKey issuerKey, String signatureAlgorithm) throws CryptoException {
		try {
			AsymmetricKeyBase key = createKey(state, "");
			// Without issuerKey the certificate is signed with the subject's own private key.
			PrivateKey signer = issuerKey != null ? issuerKey : key.privateKey;
			byte[] subjectName = new X500Principal(subject).getEncoded();
			// The issuer name is the same field indexOfMatching reads as a certificate subject; a
			// self-signed certificate uses the subject name.
			byte[] issuerName = issuer != null ? issuer.sequence.firstField.clientKeyExchange.encodeToBytes() : subjectName;
			String keyAlgorithm = signer.getAlgorithm();
			String sigName = signatureAlgorithm;
			// EdDSA keys name their signature after themselves; other names without "with" are
			// completed, so "SHA-256" becomes "SHA256withECDSA" for an EC key and "SHA256withRSA"
			// for RSA.
			if (keyAlgorithm.startsWith("Ed")) {
				sigName = keyAlgorithm;
			} else if (sigName.toLowerCase().indexOf("with") < 0) {
				sigName = sigName.replace("-", "") + "with" + (keyAlgorithm.equals("EC") ? "ECDSA" : keyAlgorithm);
			}
			// Searching the name column gives the OID; a name not in SIGNATURES throws.
			String sigOid = lookup(SIGNATURES, sigName, 1);
			if (sigOid == null) {
				throw new CryptoException("unsupported signature algorithm " + sigName);
			}
			SimpleDateFormat time = new SimpleDateFormat("yyMMddHHmmss'Z'");
			time.setTimeZone(TimeZone.getTimeZone("UTC"));
			// A negative startDays back-dates the certificate; the long constant keeps the
			// products in 64 bits so large day counts cannot overflow an int.
			long start = System.currentTimeMillis() + startDays * 86400000L;

			BufferWriter algorithm = new BufferWriter();
			algorithm.beginSequence();
			algorithm.writeOid(sigOid);
			// RSA AlgorithmIdentifiers carry NULL parameters; ECDSA and EdDSA ones carry none.
			if (keyAlgorithm.equals("RSA")) {
				algorithm.writeNull();
			}
			algorithm.endSequence();
			byte[] algorithmId = algorithm.getEncoded();

			BufferWriter tbs = new BufferWriter();
			tbs.beginSequence();
			// The [0]-tagged version field; 2 is the value RFC 5280 gives v3.
			tbs.writeInt(0xA0, 2);
			tbs.writeInt(serial);
			tbs.writeBytes(algorithmId);
			tbs.writeBytes(issuerName);
			tbs.beginSequence();
			// Both validity times are written as UTCTime (tag 23) in the yyMMddHHmmssZ form.
			tbs.writeTagged(ByteUtils.getBytes(time.format(new Date(start))), 23);
			tbs.writeTagged(ByteUtils.getBytes(time.format(new Date(start + days * 86400000L))), 23);
			tbs.endSequence();
			tbs.writeBytes(subjectName);
			// The SubjectPublicKeyInfo DER comes straight from the JCA public key.
			tbs.writeBytes(key.publicKey.getEncoded());
			tbs.endSequence();
			byte[] tbsBytes = tbs.getEncoded();

			Signature signature = Signature.getInstance(sigName);
			signature.initSign(signer);
			signature.update(tbsBytes);
			// The signature covers exactly the tbsBytes embedded in the next step.
			byte[] signed = signature.sign();

			BufferWriter certificate = new BufferWriter();
			certificate.beginSequence();
			certificate.writeBytes(tbsBytes);
			certificate.writeBytes(algorithmId);
			// signatureValue is written as a BIT STRING, tag 3.
			certificate.writeUnsignedBytes(signed, 3);
			certificate.endSequence();
			AsnSequence result = new AsnSequence();
			// The finished DER is decoded into an AsnSequence for the caller.
			result.decode(certificate.getEncoded());
			return result;
		} catch (CryptoException e) {
			throw e;
		} catch (Exception e) {
			throw new CryptoException(CodedException.describe(e));
		}
	}

	// ---------------------------------------------------------------- records and sources

	/**
	 * The index of the certificate (a ChoiceElement or the message of a MessageCodec2; nulls are
	 * skipped) whose subject matches alias, or -1.
	 */
	public static int indexOfMatching(Vector certificates, String alias) {
		// Names are compared lower-cased after normalizeDn, so case and spacing around separators
		// do not matter.
		String wanted = normalizeDn(alias).toLowerCase();
		int partial = -1;
		for (int i = 0; i < certificates.size(); i++) {
			Object item = certificates.get(i);
			ChoiceElement certificate = item instanceof MessageCodec2 ? ((MessageCodec2) item).message : (ChoiceElement) item;
			if (certificate == null || certificate.sequence == null) {
				continue;
			}
			String subject = normalizeDn(certificate.sequence.firstField.clientKeyExchange).toLowerCase();
			if (subject.equals(wanted)) {
				return i;
			}
			// An exact match returns at once; otherwise the first subject containing alias is
			// kept, so "cn=web" partly matches "CN=web, O=x".
			if (partial < 0 && subject.indexOf(wanted) > -1) {
				partial = i;
			}
		}
		return partial;
	}

	/** Adds to found a KeyRecord for each PEM certificate of text that record's certificate issued. */
	public static void collectMatchingEntries(KeyRecord record, String text, Vector found) {
		String subject = normalizeDn(record.header.subject);
		PatternCursor pem = tokenCodec.matcher(text);
		while (pem.found) {
			if (pem.group(3) != null) {
				byte[] der = ByteUtils.encodeString(pem.group(9));
				X509Certificate certificate = parseCertificate(der);
				String issuer = normalizeDn(certificate.getIssuerX500Principal().getName(X500Principal.RFC1779));
				String own = normalizeDn(certificate.getSubjectX500Principal().getName(X500Principal.RFC1779));
				// Keeps certificates issued by the record's subject but not those whose own
				// subject equals it, so the record's self-issued certificate is left out.
				if (issuer.equalsIgnoreCase(subject) && !own.equalsIgnoreCase(subject)) {
					found.add(new KeyRecord(der));
				}
			}
			pem.advance();
		}
	}

	/**
	 * A certificate template of "name=value" lines as a SEQUENCE of SEQUENCE { UTF8String name,
	 * UTF8String value }; formatRecords gives the lines back.
	 */
	public static BerElement parseRecords(String template) {
		BufferWriter w = new BufferWriter();
		String[] lines = ByteUtils.splitFull(template.replace("\r", "\n"), "\n", true, false);
		for (int i = 0; i < lines.length; i++) {
			int eq = lines[i].indexOf('=');
			// A line without '=' or starting with it throws code 202; the value may hold more '='
			// signs, so "CN=a=b" gives CN and "a=b".
			if (eq <= 0) {
				throw new CodedException(202, "bad template line " + lines[i]);
			}
			w.beginSequence();
			// Tag 12 is UTF8String.
			w.writeTagged(ByteUtils.getBytesUtf8(lines[i].substring(0, eq).trim()), 12);
			w.writeTagged(ByteUtils.getBytesUtf8(lines[i].substring(eq + 1).trim()), 12);
			w.endSequence();
		}
		BerElement records = new BerElement();
		// The result is a SEQUENCE (tag 48) over the concatenated pairs.
		records.tag = 48;
		records.content = w.getEncoded();
		return records;
	}

	public static String formatRecords(byte[] encoded) {
		BufferWriter top = tree(encoded);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < top.getChildCount(); i++) {
			BufferWriter pair = top.getChild(i);
			if (i > 0) {
				text.append("\n");
			}
			// Reverses parseRecords, with the pairs joined by "\n".
			text.append(ByteUtils.decodeUtf8(valueOf(pair.getChild(0)))).append('=')
					.append(ByteUtils.decodeUtf8(valueOf(pair.getChild(1))));
		}
		return text.toString();
	}

	public static void setLabel(String text) {
		label = text;
	}

	/**
	 * Reads source (a file name, PEM or Base64 text, or DER) into context: a certificate, a PKCS#12
	 * file (EnvelopeParser), a PKCS#7 certificate bundle (RawData) or a key. kind receives the
	 * KeyRecord type of what was found (3 PKCS#12, 7 PEM, 9 DER certificate, 12 bundle);
	 * textOnly is set when source is text that holds none of these.
	 */
	public static void parseData(MessageContext context, byte[] source, String password, TextBuffer text,
			boolean[] textOnly, int[] kind) {
		// Null or empty source does nothing and leaves kind and textOnly untouched.
		if (source == null || source.length == 0) {
			return;
		}
		byte[] data = source;
		boolean pem = false;
		if (!ByteUtils.isEncoded(data)) {
			String name = ByteUtils.decodeTrimmed(data);
			// Text of 1 to 1023 characters naming an existing file is replaced by that file's
			// bytes; a read failure throws code 303.
			if (name.length() > 0 && name.length() < 1024 && new File(name).isFile()) {
				data = readFileBytes(name);
			}
		}
		if (!ByteUtils.isEncoded(data)) {
			String value = ByteUtils.decodeUtf8(data);
			// The text is kept in text before any parsing is tried.
			text.setBytes(data);
			// Text without PEM armor holding an SSH public key line or a colon is read as a key:
			// an SSH line through loadConfig, anything else through parseProtected; a failure only
			// sets textOnly.
			if (value.indexOf("-----BEGIN") < 0 && (cipherSpec.matcher(value).found || value.indexOf(':') > 0)) {
				KeyExchangeState key = new KeyExchangeState();
				try {
					if (cipherSpec.matcher(value).found) {
						loadConfig(key, value);
					} else {
						parseProtected(key, value, password);
					}
					context.addNode(key);
					kind[0] = 7;
				} catch (Exception e) {
					textOnly[0] = true;
				}
				return;
			}
			PatternCursor block = tokenCodec.matcher(value);
			// A PEM key block, as opposed to a certificate, goes to loadConfig, and its errors
			// propagate.
			if (block.found && block.group(3) == null) {
				KeyExchangeState key = new KeyExchangeState();
				loadConfig(key, value);
				context.addNode(key);
				kind[0] = 7;
				return;
			}
			try {
				// Other text is turned into binary; pem records that a certificate block was
				// present, which makes kind 7 instead of 9.
				data = ByteUtils.encode(data);
				pem = block.found;
			} catch (Exception e) {
				textOnly[0] = true;
				return;
			}
		}
		ConnectionState entry = new ConnectionState();
		try {
			ChoiceElement certificate = new ChoiceElement();
			// Binary data is tried as a certificate, then as PKCS#12 under password, then as a
			// PKCS#7 bundle; an exception from this last attempt leaves the method before
			// addEntry.
			certificate.decode(data);
			entry.pending = new MessageCodec2(certificate);
			kind[0] = pem ? 7 : 9;
		} catch (Exception notCertificate) {
			try {
				EnvelopeParser pfx = new EnvelopeParser();
				pfx.load(data, password);
				entry.keyState = pfx;
				kind[0] = 3;
			} catch (Exception notPfx) {
				RawData bundle = new RawData();
				bundle.load(data);
				entry.macState = bundle;
				kind[0] = 12;
			}
		}
		context.addEntry(entry);
	}

	/** RC4 encryption or decryption of data under key (the keystream of Rc4Cipher XORed in). */
	public static byte[] rc4(byte[] data, byte[] key) {
		Rc4Cipher cipher = new Rc4Cipher();
		// Encryption and decryption are the same XOR with the keystream, which is as long as data.
		byte[] stream = new byte[data.length];
		cipher.setKey(key);
		cipher.consume(stream);
		for (int i = 0; i < stream.length; i++) {
			stream[i] ^= data[i];
		}
		return stream;
	}

	/** The name of a KeyRecord type code for messages. */
	public static String messageForCode(int code) {
		return Integer.toString(code);
	}

	/** Flags given as hex text, with or without a leading 0x. */
	public static int parseFlags(String text) {
		String value = text == null ? "" : text.trim();
		if (value.startsWith("0x") || value.startsWith("0X")) {
			value = value.substring(2);
		}
		// Parsed as a long so eight hex digits fit before the narrowing: "0x1F" gives 31,
		// "ffffffff" gives -1, and null or blank gives 0.
		return value.length() == 0 ? 0 : (int) Long.parseLong(value, 16);
	}

	/** Flags as the hex text parseFlags reads. */
	public static String toBytes(int flags) {
		// Lower-case hex without prefix, all eight digits for negative flags: -1 gives "ffffffff",
		// which parseFlags reads back as -1.
		return Integer.toHexString(flags);
	}
}
