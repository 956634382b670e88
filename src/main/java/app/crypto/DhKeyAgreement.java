package app.crypto;

import java.math.BigInteger;

import text.StringDecoder;

/**
 * Diffie-Hellman key agreement over a fixed prime and generator.
 * <p>
 * One party keeps its own public value in E and receives the peer's value in
 * F; the other party does the opposite. Each side raises the peer's value to
 * its own private exponent modulo the prime, which yields the same shared
 * secret on both sides.
 */
public abstract class DhKeyAgreement {
	public static String prime1024 = StringDecoder.decode("", 39), prime2048 = StringDecoder.decode("", -9),
			prime3072 = StringDecoder.decode("", 2655), prime4096 = StringDecoder.decode("", 52),
			prime6144 = StringDecoder.decode("", 114), prime8192 = StringDecoder.decode("", 116);

	public final static int[] primeBitLengths = new int[] { 1024, 1536, 2048, 3072, 4096, 6144, 8192 };

	public final static String[] primeHexValues = new String[] { prime1024, StringDecoder.decode("", 3),
			StringDecoder.decode("", -83), StringDecoder.decode("", 4), StringDecoder.decode("", 108),
			StringDecoder.decode("", 5), StringDecoder.decode("", 150) };
	public final static int[] largePrimeBitLengths = new int[] { 2048, 3072, 4096, 6144, 8192 };
	public final static String[] largePrimeHexValues = new String[] { prime2048, prime3072, prime4096, prime6144,
			prime8192 };

	public static DhKeyAgreement createDefaultA() {
		return new DhAgreementA();
	}

	public static DhKeyAgreement createDefaultB() {
		return new DhAgreementB();
	}

	public static DhKeyAgreement createDefaultDefault() {
		return new DhAgreementDefault();
	}

	/**
	 * Party whose own public value is E and whose peer value is F.
	 *
	 */
	public static class DhAgreementA extends DhKeyAgreement {
		@Override
		public byte[] getPublicValue() {
			return exchangeValueE.toByteArray();
		}

		@Override
		public void setPublicValue(BigInteger pv) {
			this.exchangeValueE = pv;
		}

		@Override
		public void setPeerValue(BigInteger v) {
			this.exchangeValueF = v;
		}

		@Override
		public void computeSharedSecret() {
			this.sharedSecret = checkedPeerValue(this.exchangeValueF, this.prime).modPow(this.privateKey, this.prime);
		}
	}

	/**
	 * Party whose own public value is F and whose peer value is E.
	 *
	 */
	public static class DhAgreementB extends DhKeyAgreement {
		@Override
		public byte[] getPublicValue() {
			return exchangeValueF.toByteArray();
		}

		@Override
		public void setPublicValue(BigInteger pv) {
			this.exchangeValueF = pv;
		}

		@Override
		public void setPeerValue(BigInteger v) {
			this.exchangeValueE = v;
		}

		@Override
		public void computeSharedSecret() {
			this.sharedSecret = checkedPeerValue(this.exchangeValueE, this.prime).modPow(this.privateKey, this.prime);
		}
	}

	public BigInteger prime = null;

	public BigInteger generator = null;
	public BigInteger privateKey = null;

	public BigInteger sharedSecret = null;
	public BigInteger exchangeValueE = null;

	public BigInteger exchangeValueF = null;

	public int keySize;

	public int requestedKeySize = 0;

	public byte[] getPrimeBytes() {
		return prime.toByteArray();
	}

	private static BigInteger checkedPeerValue(BigInteger v, BigInteger p) {
		if (v.compareTo(BigInteger.ONE) <= 0 || v.compareTo(p.subtract(BigInteger.ONE)) >= 0)
			throw new IllegalArgumentException("Peer public value out of range");
		return v;
	}

	/**
	 * Generates the private and public values using the current key size.
	 * 
	 * @throws CryptoException
	 */
	public void generateKeys() throws CryptoException {
		generateKeyPair(this.keySize);
	}

	/**
	 * Picks a random private exponent of the given bit length and stores
	 * generator^privateKey mod prime as this party's public value.
	 * 
	 * @param keySize
	 * @throws CryptoException
	 */
	public void generateKeyPair(int keySize) throws CryptoException {
		this.privateKey = new BigInteger(ByteArrays.randomBytes(keySize / 8));
		setPublicValue(generator.modPow(privateKey, prime));
	}

	/**
	 * 
	 * Provides the public value held by this agreement, to be sent to the peer.
	 * 
	 * 
	 */
	abstract public byte[] getPublicValue();

	public byte[] getPublicValuePadded() {
		return ByteArrays.padTo(keySize / 8, getPublicValue());
	}

	abstract public void setPublicValue(BigInteger pv);

	/**
	 * Stores the public value received from the peer.
	 * 
	 * @param v the peer's public value
	 */
	abstract public void setPeerValue(BigInteger v);

	public void setPeerValueBytes(byte[] v) {
		setPeerValue(new BigInteger(1, v));
	}

	/**
	 * Selects the prime and generator and generates the key pair. The first flag
	 * selects the 512-bit prime; otherwise the requested size picks one of the
	 * standard or large primes.
	 * 
	 * @param storePrivateKey
	 * @param keySize
	 * @param largePrime
	 * @throws CryptoException
	 * 
	 */
	public void init(boolean storePrivateKey, int keySize, boolean largePrime) throws CryptoException {
		if (largePrime) {
			requestedKeySize = keySize;
			keySize = KeySizeRules.codeToFlags(requestedKeySize);
		}

		generator = new BigInteger("2", 10);
		if (storePrivateKey) {
			prime = new BigInteger(StringDecoder.decode("", 4), 16);
			this.keySize = 512;
		} else {
			prime = new BigInteger(largePrime ? prime2048 : prime1024, 16);
			this.keySize = largePrime ? 2048 : 1024;
			if (keySize > this.keySize) {
				int[] primeLengths = largePrime ? largePrimeBitLengths : primeBitLengths;
				String[] hexPrimes = largePrime ? largePrimeHexValues : primeHexValues;
				for (int i = 1; i < primeLengths.length; i++)
					if (keySize == primeLengths[i]) {
						prime = new BigInteger(hexPrimes[i], 16);
						this.keySize = primeLengths[i];
						break;
					}
			}
		}
		generateKeys();
	}

	public byte[] getSharedSecret() throws CryptoException {
		if (sharedSecret == null)
			computeSharedSecret();

		return sharedSecret.toByteArray();
	}

	public byte[] getSharedSecretPadded() throws CryptoException {
		return ByteArrays.padTo(keySize / 8, getSharedSecret());
	}

	abstract public void computeSharedSecret();
}
