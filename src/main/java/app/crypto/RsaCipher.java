/*
 * Implements RSA encryption, decryption, signing and verification over BigInteger key fields held
 * by the instance. Keys come from create, which generates primes when no modulus is set and then
 * exports the fields, or from setKeyParameters, which loads them; clear resets them. Every padded
 * operation ends in rawPublicOperation or rawPrivateOperation, and the private one uses CRT when
 * all its fields are set. encrypt and decrypt choose between an OAEP layout with seed and
 * data-block masks and a random-padding layout. padSignature and verifyPkcs1Signature build and
 * check a 00 01 FF layout with a prefix from hashPrefixFor, while oaepEncode and verifyOaep use a
 * salted, masked layout ending in 0xbc.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RsaCipher extends StreamFactory {
	/**
	 * SHA1_PREFIX to SHA512_PREFIX serve as lHash in decryptOaep and encryptOaep when no label is
	 * given, chosen by an hLen of 20, 28, 32, 48 or 64, with SHA1_PREFIX for any other hLen.
	 */
	public static final byte[] SHA1_PREFIX   = new byte[] { (byte) 0xda, 0x39, (byte) 0xa3, (byte) 0xee, 0x5e, 0x6b, 0x4b, 0x0d, 0x32, 0x55, (byte) 0xbf, (byte) 0xef, (byte) 0x95, 0x60, 0x18, (byte) 0x90, (byte) 0xaf, (byte) 0xd8, 0x07, 0x09 };
	public static final byte[] SHA224_PREFIX = new byte[] { (byte) 0xd1, 0x4a, 0x02, (byte) 0x8c, 0x2a, 0x3a, 0x2b, (byte) 0xc9, 0x47, 0x61, 0x02, (byte) 0xbb, 0x28, (byte) 0x82, 0x34, (byte) 0xc4, 0x15, (byte) 0xa2, (byte) 0xb0, 0x1f, (byte) 0x82, (byte) 0x8e, (byte) 0xa6, 0x2a, (byte) 0xc5, (byte) 0xb3, (byte) 0xe4, 0x2f };
	public static final byte[] SHA256_PREFIX = new byte[] { (byte) 0xe3, (byte) 0xb0, (byte) 0xc4, 0x42, (byte) 0x98, (byte) 0xfc, 0x1c, 0x14, (byte) 0x9a, (byte) 0xfb, (byte) 0xf4, (byte) 0xc8, (byte) 0x99, 0x6f, (byte) 0xb9, 0x24, 0x27, (byte) 0xae, 0x41, (byte) 0xe4, 0x64, (byte) 0x9b, (byte) 0x93, 0x4c, (byte) 0xa4, (byte) 0x95, (byte) 0x99, 0x1b, 0x78, 0x52, (byte) 0xb8, 0x55 };
	public static final byte[] SHA384_PREFIX = new byte[] { 0x38, (byte) 0xb0, 0x60, (byte) 0xa7, 0x51, (byte) 0xac, (byte) 0x96, 0x38, 0x4c, (byte) 0xd9, 0x32, 0x7e, (byte) 0xb1, (byte) 0xb1, (byte) 0xe3, 0x6a, 0x21, (byte) 0xfd, (byte) 0xb7, 0x11, 0x14, (byte) 0xbe, 0x07, 0x43, 0x4c, 0x0c, (byte) 0xc7, (byte) 0xbf, 0x63, (byte) 0xf6, (byte) 0xe1, (byte) 0xda, 0x27, 0x4e, (byte) 0xde, (byte) 0xbf, (byte) 0xe7, 0x6f, 0x65, (byte) 0xfb, (byte) 0xd5, 0x1a, (byte) 0xd2, (byte) 0xf1, 0x48, (byte) 0x98, (byte) 0xb9, 0x5b };
	public static final byte[] SHA512_PREFIX = new byte[] { (byte) 0xcf, (byte) 0x83, (byte) 0xe1, 0x35, 0x7e, (byte) 0xef, (byte) 0xb8, (byte) 0xbd, (byte) 0xf1, 0x54, 0x28, 0x50, (byte) 0xd6, 0x6d, (byte) 0x80, 0x07, (byte) 0xd6, 0x20, (byte) 0xe4, 0x05, 0x0b, 0x57, 0x15, (byte) 0xdc, (byte) 0x83, (byte) 0xf4, (byte) 0xa9, 0x21, (byte) 0xd3, 0x6c, (byte) 0xe9, (byte) 0xce, 0x47, (byte) 0xd0, (byte) 0xd1, 0x3c, 0x5d, (byte) 0x85, (byte) 0xf2, (byte) 0xb0, (byte) 0xff, (byte) 0x83, 0x18, (byte) 0xd2, (byte) 0x87, 0x7e, (byte) 0xec, 0x2f, 0x63, (byte) 0xb9, 0x31, (byte) 0xbd, 0x47, 0x41, 0x7a, (byte) 0x81, (byte) 0xa5, 0x38, 0x32, 0x7a, (byte) 0xf9, 0x27, (byte) 0xda, 0x3e };
	/**
	 * The arrays that hashPrefixFor returns are written ahead of the digest by padSignature and
	 * compared by verifyPkcs1Signature, and both methods require a non-empty prefix's last byte to
	 * equal the digest length.
	 */
	public static final byte[] MD2_PREFIX    = new byte[] { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x02, 0x05, 0x00, 0x04, 0x10 };
	public static final byte[] MD5_PREFIX    = new byte[] { 0x30, 0x20, 0x30, 0x0c, 0x06, 0x08, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x02, 0x05, 0x05, 0x00, 0x04, 0x10 };
	/**
	 * Returned by hashPrefixFor for a null name, so padSignature writes the digest straight after
	 * the zero separator.
	 */
	public static final byte[] EMPTY_BYTES = new byte[] {};
	public static final byte[] RIPEMD160_PREFIX = new byte[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x24, 0x03, 0x02, 0x01, 0x05, 0x00, 0x04, 0x14 };
	public static final byte[] SHA224_ALT_PREFIX = new byte[] { 0x30, 0x2d, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x04, 0x05, 0x00, 0x04, 0x1c };
	public static final byte[] SHA256_ALT_PREFIX = new byte[] { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };
	public static final byte[] SHA384_ALT_PREFIX = new byte[] { 0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02, 0x05, 0x00, 0x04, 0x30 };
	public static final byte[] SHA512_ALT_PREFIX = new byte[] { 0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03, 0x05, 0x00, 0x04, 0x40 };
	/**
	 * Compared by reference, not by content, in padSignature and verifyPkcs1Signature, where it
	 * selects a layout in which no prefix bytes are written.
	 */
	public static final byte[] DOLLAR_PREFIX = new byte[] { 0x24 };
	public static final byte[] NO_BYTES = new byte[0];
	
	// Key parameters.
	public BigInteger modulus = null;
	public BigInteger publicExponent = null;
	public BigInteger privateExponent = null;
	/**
	 * prime1, prime2, exponent1, exponent2 and crtCoefficient feed the CRT path of
	 * rawPrivateOperation, which runs only when all five are non-null; crtCoefficient must be
	 * prime2's inverse modulo prime1, as create and setKeyParameters compute it.
	 */
	public BigInteger prime1 = null;
	public BigInteger prime2 = null;
	public BigInteger crtCoefficient = null;
	public BigInteger exponent1 = null;
	public BigInteger exponent2 = null;
	/**
	 * When true, setKeyParameters rejects a modulus whose bit length ByteArrays.isAllowedLength
	 * does not accept for entries; the constructor leaves it false.
	 */
	public boolean strictKeySizes = false;
	
	/**
	 * Upper-cases the name and compares it to strings from StringDecoder.lookup. It returns the
	 * shared static array itself, so a caller that writes into it changes it for every later
	 * caller. A null name and one looked-up name give EMPTY_BYTES, and a name that matches none
	 * throws CryptoException.
	 */
	public static byte[] hashPrefixFor(String hash) throws CryptoException {
		if (hash != null) {
			hash = hash.toUpperCase();
		}
		if (hash == null || hash.equals(StringDecoder.lookup(825, ""))) {
			return EMPTY_BYTES;
		} else if (hash.equals(StringDecoder.lookup(23, ""))) {
			return MD5_PREFIX;
		} else if (hash.equals(StringDecoder.lookup(158, ""))) {
			return MD2_PREFIX;
		} else if (hash.equals(StringDecoder.lookup(153, ""))) {
			return RIPEMD160_PREFIX;
		} else if (hash.equals(StringDecoder.lookup(3, ""))) {
			return SHA224_ALT_PREFIX;
		} else if (hash.equals(StringDecoder.lookup(3, ""))) {
			return SHA256_ALT_PREFIX;
		} else if (hash.equals(StringDecoder.lookup(-1, ""))) {
			return SHA384_ALT_PREFIX;
		} else if (hash.equals(StringDecoder.lookup(2021, ""))
				|| hash.equals(StringDecoder.lookup(169, ""))) {
			return SHA512_ALT_PREFIX;
		} else if (hash.equals(StringDecoder.lookup(41, ""))) {
			return DOLLAR_PREFIX;
		} else {
			throw new CryptoException(StringDecoder.lookup(39, ""));
		}
	}

	/**
	 * Turns the key argument into the CipherBase whose digest the padding methods use. A String is
	 * parsed by ByteArrays.parseBlock and a CipherBase is returned as it is; null raises
	 * EncodedArgumentException and any other type raises IllegalArgumentException.
	 */
	public static CipherBase toKeyParameters(Object key) throws CryptoException {
		if (key == null) {
			throw new EncodedArgumentException(StringDecoder.lookup(527, ""));
		}
		CipherBase cb;
		if (key instanceof String) {
			cb = ByteArrays.parseBlock((String)key);
		} else if (key instanceof CipherBase)  {
			cb = (CipherBase)key;
		} else {
			throw new IllegalArgumentException(StringDecoder.lookup(315, ""));
		}
		return cb;
	}
	
	/**
	 * Sets a single size range, which is checked only under strictKeySizes, and a blockSize of
	 * 1024 that create uses as the bit length of a generated modulus; setKeyParameters later
	 * replaces blockSize with the loaded modulus's bit length.
	 */
	public RsaCipher() {
		strictKeySizes = false;
		entries = new KeySizeRange[] { new KeySizeRange(384, 4096, 8) };
		blockSize = 1024;
	}
	
	/**
	 * Reverses encryptOaep: it runs the private operation, unmasks the seed and the data block,
	 * and checks the leading byte, lHash and the 0x01 marker before returning the bytes after the
	 * marker. With no key, hLen is 20 and a label is hashed by Sha1Digest; with a key, hLen is its
	 * getLength divided by 8 and the label goes through finishAll.
	 */
	public byte[] decryptOaep(byte[] data, byte[] label, Object key, String hash) throws CryptoException {
		if (data == null) {
			throw new EncodedArgumentException(StringDecoder.lookup(6, ""));
		}
		if (modulus == null) {
			throw new CryptoException(StringDecoder.lookup(513, ""));
		}
		CipherBase theKey = null;
		int hLen = 20;
		if (key != null) {
			theKey = toKeyParameters(key);
			hLen = ByteArrays.getLength(theKey) / 8;
		}
		// emLen is the modulus length in whole bytes, so a 1024-bit modulus gives (1024 + 7) / 8 =
		// 128. It must hold two hLen-byte fields plus two bytes, which means at least 42 bytes
		// when hLen is 20.
		int emLen = (modulus.bitLength() + 7) / 8;
		if (emLen < (2 * hLen) + 2)
			throw new CryptoException(StringDecoder.lookup(413, ""));
		byte[] EM = rawPrivateOperation(data);
		// rawPrivateOperation can return fewer bytes than the modulus, so the result is
		// right-aligned into emLen bytes to restore leading zeros before any field is read by
		// offset.
		if (EM.length <= emLen) {
			byte[] EMbuffer = new byte[emLen];
			System.arraycopy(EM, 0, EMbuffer, emLen - EM.length, EM.length);
			CipherStream mgf = new CipherStream();
			if (!ByteUtils.isEmpty(hash)) {
				try {
					mgf.setValue(hash);
				} catch (Exception e) {
				}
			}
			// With emLen 128 and hLen 20, maskedDB is the 107 bytes from index 21, and the masked
			// seed is the 20 bytes at indices 1 to 20.
			int dbMaskLen = emLen - hLen - 1;
			byte[] maskedDB = new byte[dbMaskLen];
			System.arraycopy(EMbuffer, hLen + 1, maskedDB, 0, emLen - hLen - 1);
			byte[] seedMask = mgf.transform(maskedDB, hLen);
			byte[] seed = new byte[hLen];
			for (int k = 0; k < hLen; k++) {
				seed[k] = (byte) (EMbuffer[k + 1] ^ seedMask[k]);
			}
			// The unmasked seed drives the second mask, so the seed must be recovered first; after
			// this XOR, maskedDB holds lHash, zero padding, 0x01 and the message.
			byte[] dbMask = mgf.transform(seed, maskedDB.length);
			for (int i = 0; i < maskedDB.length; i++) {
				maskedDB[i] ^= dbMask[i];
			}
			// The leading byte, the lHash comparison and the marker test are OR-ed into one value
			// and tested once, so any mismatch among them raises the same exception.
			int errorIndicator = 0;
			errorIndicator |= EMbuffer[0];
			byte[] lHash = null;
			if (label != null && label.length > 0) {
				if (theKey != null) {
					lHash = theKey.finishAll(label);
				} else {
					lHash = new Sha1Digest().digest(label);
				}
			} else {
				if (hLen == 20) {
					lHash = SHA1_PREFIX;
				} else if (hLen == 28) {
					lHash = SHA224_PREFIX;
				} else if (hLen == 32) {
					lHash = SHA256_PREFIX;
				} else if (hLen == 48) {
					lHash = SHA384_PREFIX;
				} else if (hLen == 64) {
					lHash = SHA512_PREFIX;
				} else {
					lHash = SHA1_PREFIX;
				}
			}
			for (int i = 0; i < hLen; i++) {
				errorIndicator |= maskedDB[i] ^ lHash[i];
			}
			int dbIndex = 0;
			// The scan bound emLen - hLen - 2 equals maskedDB.length - 1, so maskedDB[dbIndex]
			// stays in range even when every byte after lHash is zero.
			for (dbIndex = hLen; dbIndex < emLen - hLen - 2; dbIndex++) {
				if (maskedDB[dbIndex] != 0)
					break;
			}
			errorIndicator |= maskedDB[dbIndex] ^ 0x01;
			if (errorIndicator != 0)
				throw new CryptoException(StringDecoder.lookup(-23, ""));
			// Steps past the 0x01 marker; a marker at index 96 of a 107-byte block leaves a
			// 10-byte result.
			dbIndex++;
			byte[] decryptedOutput = new byte[maskedDB.length - dbIndex];
			System.arraycopy(maskedDB, dbIndex, decryptedOutput, 0, maskedDB.length - dbIndex);
			return decryptedOutput;
		} else {
			throw new CryptoException(StringDecoder.lookup(4, ""));
		}
	}

	/**
	 * Runs the private operation and strips random padding. The result carries no leading zero
	 * byte, so index 0 holds the block type and only values up to 0x02 pass. The message is
	 * everything after the first zero byte found from index 1 on.
	 */
	public byte[] decryptPkcs1(byte[] data) throws CryptoException {
		if (data == null) {
			throw new EncodedArgumentException(StringDecoder.lookup(273, ""));
		}
		if (modulus == null) {
			throw new CryptoException(StringDecoder.lookup(4, ""));
		}
		int emLen = (modulus.bitLength() + 7) / 8;
		// Eleven bytes is the smallest block that holds the two header bytes, eight padding bytes
		// and the separator.
		if (emLen < 11) {
			throw new CryptoException(StringDecoder.lookup(4, ""));
		}
		byte[] decDecData = rawPrivateOperation(data);
		if (decDecData.length <= emLen) {
			if ((decDecData[0] & 0xFF) > 0x02) {
				throw new CryptoException(StringDecoder.lookup(75, ""));
			}
			int i = 1;
			while (i < decDecData.length) {
				if (decDecData[i] == 0) {
					break;
				}
				i++;
			}
			// i is the separator index, so there are i - 1 padding bytes and at least 8 are
			// required. A 117-byte message in a 128-byte block gives a 127-byte result with the
			// separator at 9, and 117 bytes are returned.
			if (i < 9) {
				throw new CryptoException(StringDecoder.lookup(3, ""));
			}
			if (i == decDecData.length) {
				throw new CryptoException(StringDecoder.lookup(287, ""));
			}
			byte[] output = new byte[decDecData.length - (i + 1)];
			System.arraycopy(decDecData, i + 1, output, 0, output.length);
			return output;
		} else {
			throw new CryptoException(StringDecoder.lookup(3, ""));
		}
	}
	
	/**
	 * Dispatches on the oaep flag; label, key and hash are used only on the OAEP path.
	 */
	public byte[] decrypt(byte[] data, boolean oaep, byte[] label, Object key, String hash) throws CryptoException {
		if (oaep) {
			return decryptOaep(data, label, key, hash);
		}
		
		return decryptPkcs1(data);
	}

	/**
	 * Builds a data block of lHash, padding, 0x01 and data, and masks it with MGF of an hLen-byte
	 * seed read from rand_source. It then masks the seed with MGF of the masked block and encrypts
	 * 00, the masked seed and the masked block with the public key.
	 */
	public byte[] encryptOaep(byte[] data, byte[] rand, ByteSink rand_source, byte[] label, Object key, String hash) throws CryptoException {
		if (data == null) {
			throw new EncodedArgumentException(StringDecoder.decode("", 6));
		}
		if (modulus == null) {
			throw new CryptoException(StringDecoder.decode("", 6));
		}
		CipherBase theKey = null;
		int hLen = 20;
		if (key != null) {
			theKey = toKeyParameters(key);
			hLen = ByteArrays.getLength(theKey) / 8;
		}
		int modulusLen = ((modulus.bitLength() + 7) / 8);
		// Data may take at most modulusLen - 2 * hLen - 2 bytes, which is 128 - 40 - 2 = 86 for a
		// 1024-bit modulus with hLen 20.
		if (data.length > modulusLen - 2 * hLen - 2) {
			throw new CryptoException(StringDecoder.decode("", 5));
		}
		byte[] maskedDBold = new byte[modulusLen - hLen - 1];
		byte[] lHash = null;
		if (label != null && label.length > 0) {
			if (theKey != null) {
				lHash = theKey.finishAll(label);
			} else {
				lHash = new Sha1Digest().digest(label);
			}
		} else {
			if (hLen == 20) {
				lHash = SHA1_PREFIX;
			} else if (hLen == 28) {
				lHash = SHA224_PREFIX;
			} else if (hLen == 32) {
				lHash = SHA256_PREFIX;
			} else if (hLen == 48) {
				lHash = SHA384_PREFIX;
			} else if (hLen == 64) {
				lHash = SHA512_PREFIX;
			} else {
				lHash = SHA1_PREFIX;
			}
		}
		System.arraycopy(lHash, 0, maskedDBold, 0, lHash.length);
		// psLen counts the bytes between lHash and the 0x01 marker. With modulusLen 128, hLen 20
		// and 10 data bytes it is 76, which puts the marker at index 96 and the data at 97 to 106.
		// When called through encrypt, rand is null, so these bytes stay zero.
		int psLen = modulusLen - data.length - (2 * hLen) - 2;
		// the padding area is filled from the given bytes where present
		if (psLen > 0 && rand != null) {
			if (rand.length <= psLen) {
				System.arraycopy(rand, 0, maskedDBold, hLen, rand.length);
			} else {
				System.arraycopy(rand, 0, maskedDBold, hLen, psLen);
			}
		}
		int maskedDBIndex = hLen + psLen;
		maskedDBold[maskedDBIndex++] = 0x01;
		System.arraycopy(data, 0, maskedDBold, maskedDBIndex, data.length);
		CipherStream mgf = new CipherStream();
		if (!ByteUtils.isEmpty(hash)) {
			try {
				mgf.setValue(hash);
			} catch (Exception e) {
			}
		}
		byte[] seed = null;
		// The seed first produces dbMask and is then XOR-ed in place with seedMask, so dbMask must
		// be computed before the seed changes.
		seed = ByteArrays.readBytes(rand_source, hLen);
		byte[] dbMask = mgf.transform(seed,  maskedDBold.length);
		for (int i = 0; i < maskedDBold.length; i++) {
			maskedDBold[i] ^= dbMask[i];
		}
		// seedMask is derived from the block after masking, which is why decryptOaep must unmask
		// the seed before the block.
		byte[] seedMask = mgf.transform(maskedDBold, hLen);
		for (int i = 0; i < hLen; i++) {
			seed[i] ^= seedMask[i];
		}
		byte[] EM = new byte[modulusLen];
		EM[0] = 0;
		System.arraycopy(seed, 0, EM, 1, hLen);
		System.arraycopy(maskedDBold, 0, EM, hLen + 1, maskedDBold.length);
		return rawPublicOperation(EM);
	}

	/**
	 * Lays out 00, 02, nonzero random bytes, a zero separator and the data over modulusLen bytes,
	 * then runs the public operation. Data is limited to modulusLen - 11 bytes, for example 117
	 * bytes for a 128-byte modulus.
	 */
	public byte[] encryptPkcs1(byte[] data) throws CryptoException {
		if (data == null) {
			throw new EncodedArgumentException(StringDecoder.lookup(6, ""));
		}
		if (modulus == null) {
			throw new CryptoException(StringDecoder.lookup(6, ""));
		}
		int modulusLen = ((modulus.bitLength() + 7) / 8);
		if (data.length > modulusLen - 11) {
			throw new CryptoException(StringDecoder.lookup(1161, ""));
		}
		byte[] PS = new byte[modulusLen];
		PS[1] = 0x02;
		ByteArrays.fillRandomRange(PS, 2, modulusLen - data.length - 3);
		// Replaces any zero random byte at indices 2 to modulusLen - data.length - 2 with 1, so
		// the first zero after index 1 is the separator left at modulusLen - data.length - 1. With
		// 117 data bytes in 128, that is indices 2 to 9 and then the separator at 10.
		for (int i = 2; i < modulusLen - data.length - 1; i++) {
			if (PS[i] == 0) {
				PS[i] = 1;
			}
		}
		System.arraycopy(data, 0, PS, modulusLen - data.length, data.length);
		return rawPublicOperation(PS);
	}
	
	/**
	 * The OAEP path gets a new RandomSource for its seed and no padding bytes; otherwise the
	 * random-padding path is used.
	 */
	public byte[] encrypt(byte[] data, boolean oaepOrPkcs, byte[] label, Object key, String hash) throws CryptoException {
		if (oaepOrPkcs) {
			return encryptOaep(data, null, new RandomSource(), label, key, hash);
		} 
		
		new RandomSource();
		return encryptPkcs1(data);
	}
	
	/**
	 * Generates a key when modulus is null and otherwise exports the current fields. Generation
	 * draws two primes of blockSize / 2 bits, keeps the larger as prime1, and retries until the
	 * product has exactly blockSize bits and the private exponent fills blockSize / 8 bytes. The
	 * modulus is exported with toByteArray, which can add a leading zero sign byte, and the rest
	 * as unsigned bytes; privateExponent is exported only when CRT is true.
	 */
	@Override
	public CurveParams create(boolean CRT) throws CryptoException {
		if (modulus == null) {
			publicExponent = new BigInteger(StringDecoder.lookup(66, "")); 
			SecureRandom rand = new SecureRandom();
			while (true) {
				prime1 = new BigInteger(blockSize / 2, 100, rand);
				prime2 = new BigInteger(blockSize / 2, 100, rand);
				if (prime1.compareTo(prime2) < 0) {
					BigInteger tmp = prime1;
					this.prime1 = prime2;
					this.prime2 = tmp;
				}
				this.modulus = prime1.multiply(prime2);
				if (this.modulus.bitLength() != blockSize) {
					continue;
				}
				// The exponents are computed only when publicExponent is coprime to (prime1 -
				// 1)(prime2 - 1); crtCoefficient is prime2's inverse modulo prime1, the form
				// rawPrivateOperation expects.
				BigInteger phiN = this.prime1.subtract(BigInteger.ONE).multiply((this.prime2.subtract(BigInteger.ONE)));
				if (publicExponent.gcd(phiN).equals(BigInteger.ONE)) {
					this.privateExponent = publicExponent.modInverse(phiN);
					this.exponent1 = publicExponent.modInverse(prime1.subtract(BigInteger.ONE));
					this.exponent2 = publicExponent.modInverse(prime2.subtract(BigInteger.ONE));
					this.crtCoefficient = prime2.modInverse(prime1);
				}
				// A private exponent shorter than blockSize / 8 bytes sends the loop round again
				// for a fresh pair of primes.
				if ((this.privateExponent.bitLength() +  7) / 8 == blockSize / 8) {
					break;
				}
			}
		}
		CurveParams PKParms = new CurveParams();
		PKParms.modulus = modulus.toByteArray();
		PKParms.publicExponent = ByteArrays.toUnsignedBytes(publicExponent);
		PKParms.prime1 = ByteArrays.toUnsignedBytes(prime1);
		PKParms.prime2 = ByteArrays.toUnsignedBytes(prime2);
		PKParms.exponent1 = ByteArrays.toUnsignedBytes(exponent1);
		PKParms.exponent2 = ByteArrays.toUnsignedBytes(exponent2);
		PKParms.crtCoefficient = ByteArrays.toUnsignedBytes(crtCoefficient);
		if (CRT) {
			PKParms.privateExponent = ByteArrays.toUnsignedBytes(privateExponent);
		}
		return PKParms;
	}
	
	/**
	 * Loads a key from unsigned big-endian arrays. A modulus and at least one exponent are
	 * required and must be nonzero, and blockSize becomes the modulus bit length. CRT fields come
	 * from the key when non-empty; otherwise exponent1 and exponent2 are derived as
	 * privateExponent mod (p - 1) and mod (q - 1), and crtCoefficient as prime2's inverse modulo
	 * prime1. Fields the key lacks and that cannot be derived keep their previous values until
	 * clear() resets them.
	 */
	public void setKeyParameters(CurveParams key) throws CryptoException {
		BigInteger n = null;
		BigInteger e = null;
		BigInteger d = null;
		if (key.modulus != null) {
			n = new BigInteger(1, key.modulus);
			if (n.equals(BigInteger.ZERO)) {
				throw new CryptoException(StringDecoder.decode("", 15));
			}
			if (key.publicExponent == null && key.privateExponent == null) {
				throw new CryptoException(StringDecoder.decode("", 26));
			}
			if (key.publicExponent != null) {
				e = new BigInteger(1, key.publicExponent);
				if (e.equals(BigInteger.ZERO)) {
					throw new CryptoException(StringDecoder.decode("", 88));
				}
			}
			if (key.privateExponent != null) {
				d = new BigInteger(1, key.privateExponent);
				if (d.equals(BigInteger.ZERO)) {
					throw new CryptoException(StringDecoder.decode("", 60));
				}
			}
			if (strictKeySizes) {
				if (!ByteArrays.isAllowedLength(entries, n.bitLength())) {
					// throwRangeError is not expected to return
					ByteArrays.throwRangeError(entries);
					throw null;
				}
			}
			// Fields are assigned only after every check has passed, so a rejected key leaves the
			// previous key in place.
			modulus = n;
			publicExponent = e;
			privateExponent = d;
			blockSize = modulus.bitLength();
			if (key.prime1!= null && key.prime1.length > 0) {
				prime1 = new BigInteger(1, key.prime1);
			}
			if (key.prime2 != null && key.prime2.length > 0) {
				prime2 = new BigInteger(1, key.prime2);
			}
			if (key.exponent1 != null && key.exponent1.length > 0) {
				exponent1 = new BigInteger(1, key.exponent1);
			} else if (privateExponent != null && prime1 != null) {
				exponent1 = privateExponent.mod(prime1.subtract(BigInteger.ONE));
			}
			if (key.exponent2 != null && key.exponent2.length > 0) {
				exponent2 = new BigInteger(1, key.exponent2);
			} else if (privateExponent != null && prime2 != null) {
				exponent2 = privateExponent.mod(prime2.subtract(BigInteger.ONE));
			}
			if (key.crtCoefficient != null && key.crtCoefficient.length > 0) {
				crtCoefficient = new BigInteger(1, key.crtCoefficient);
			} else if (prime1 != null && prime2 != null) {
				crtCoefficient = prime2.modInverse(prime1);
			}
		} else {
			throw new CryptoException(StringDecoder.decode("", 7));
		}
	}

	
	/**
	 * On the oaep path, label is passed to verifyOaep as the key object, so a String is parsed by
	 * toKeyParameters; otherwise label is a hash name that hashPrefixFor resolves.
	 */
	public boolean verify(byte[] data, String label, byte[] signature, boolean oaep, String mgfHash, int saltLen, boolean appendMD) throws CryptoException {
		if (oaep) {
			return verifyOaep(data, label, mgfHash, signature, saltLen);
		}
		
		return verifyPkcs1Signature(data, hashPrefixFor(label), signature, appendMD);
	}
	
	/**
	 * Nulls every key field, so that create generates a new key and setKeyParameters starts
	 * without old CRT values; blockSize and strictKeySizes are left as they are.
	 */
	public void clear() {
		this.modulus = null;
		this.publicExponent = null;
		this.privateExponent = null;
		this.prime1 = null;
		this.prime2 = null;
		this.crtCoefficient = null;
		this.exponent1 = null;
		this.exponent2 = null;
	}
	
	/**
	 * Computes buffer^e mod n, reading buffer as an unsigned big-endian number, and left-pads the
	 * unsigned result to blockSize / 8 bytes without ever truncating it.
	 */
	public final byte[] rawPublicOperation(byte[] buffer) throws CryptoException {
		if (modulus == null || publicExponent == null) {
			throw new CryptoException(StringDecoder.lookup(3, ""));
		}
		BigInteger input = new BigInteger(1, buffer);
		input = input.modPow(publicExponent, modulus);
		byte[] buf = ByteArrays.toUnsignedBytes(input);
		if (buf.length < (blockSize / 8)) {
			byte[] tmp = new byte[blockSize / 8];
			System.arraycopy(buf, 0, tmp, tmp.length - buf.length,buf.length);
			buf = tmp;
		}
		return buf;
	}
	
	/**
	 * Raises buffer to the private exponent, using CRT when prime1, prime2, exponent1, exponent2
	 * and crtCoefficient are all set and privateExponent mod modulus otherwise. Only the single
	 * zero sign byte that toByteArray may add is dropped, so the result can be shorter than the
	 * modulus and callers left-pad it.
	 */
	public final byte[] rawPrivateOperation(byte[] buffer) throws CryptoException {
		if ((privateExponent == null || modulus == null) && (prime1 == null || prime2 == null || crtCoefficient == null)) {
			throw new CryptoException(StringDecoder.lookup(4, ""));
		}
		BigInteger input = new BigInteger(1, buffer);
		BigInteger res;
		if (exponent1 != null && exponent2 != null && prime1 != null && prime2 != null && crtCoefficient != null) {
			// Take p = 11, q = 3, exponent1 = 7, exponent2 = 1 and crtCoefficient = 4. Input 2
			// gives m1 = 128 mod 11 = 7, m2 = 2 mod 3 = 2 and h = (7 - 2) * 4 mod 11 = 9, so the
			// result is 2 + 3 * 9 = 29, equal to 2^7 mod 33.
			BigInteger m1 = input.modPow(exponent1, prime1);
			BigInteger m2 = input.modPow(exponent2, prime2);
			BigInteger h = m1.subtract(m2);
			h = h.multiply(crtCoefficient);
			// BigInteger.mod returns a value from 0 to prime1 - 1 even when m1 is less than m2, so
			// the sum stays between 0 and modulus - 1.
			h = h.mod(prime1);
			BigInteger res1 = prime2.multiply(h);
			res = m2.add(res1);
		} else if (privateExponent != null && modulus != null) {
			res = input.modPow(privateExponent, modulus);
		} else {
			throw new CryptoException(StringDecoder.lookup(-10, ""));
		}
		byte[] buf = res.toByteArray();
		if (buf[0] == 0) {
			byte[] tmp = new byte[buf.length - 1];
			System.arraycopy(buf, 1, tmp, 0, tmp.length);
			buf = tmp;
		}
		return buf;
	}
	
	/**
	 * Signs data by building 00 01, a 0xFF fill, a zero separator, the prefix and data over the
	 * modulus length, running the private operation, and left-padding the signature to that
	 * length.
	 */
	public final byte[] padSignature(byte[] data, byte[] prefix) throws CryptoException {
		if (data == null) {
			throw new EncodedArgumentException(StringDecoder.lookup(53, ""));
		}
		// A non-empty prefix must end in a byte equal to data.length.
		if (prefix.length > 0 && (prefix[prefix.length - 1] != data.length)) {
			throw new CryptoException(StringDecoder.lookup(126, ""));
		}
		if (modulus == null) {
			throw new CryptoException(StringDecoder.lookup(69, ""));
		}
		int PSlen = ((modulus.bitLength() + 7) / 8);
		// Requires at least 11 bytes beyond prefix and data, so the 0xFF fill is never shorter
		// than 8 bytes.
		if (PSlen < prefix.length + data.length + 11) {
			throw new CryptoException(StringDecoder.lookup(2135, ""));
		}
		byte[] PS = new byte[PSlen];
		PS[1] = 0x01;
		byte[] result = null;
		if (prefix != DOLLAR_PREFIX) {
			// tmp is where the prefix starts: 0xFF fills indices 2 to tmp - 2 and tmp - 1 stays
			// zero as the separator. PSlen 128 with a 19-byte prefix and 32 data bytes gives tmp
			// 77, 74 fill bytes, the prefix at 77 to 95 and the data at 96 to 127.
			int tmp = PSlen - prefix.length - data.length;
			for (int i = 2; i < tmp - 1; i++) {
				PS[i] = (byte) 0xff;
			}
			System.arraycopy(prefix, 0, PS, tmp, prefix.length);
			System.arraycopy(data, 0, PS, tmp + prefix.length, data.length);
		} else {
			// For DOLLAR_PREFIX the prefix byte itself is not written: 0xFF runs from 2 to PSlen -
			// data.length - 2, the separator sits at PSlen - data.length - 1 and the data fills
			// the tail.
			int i = PSlen - data.length - 3;
			for (int j = 2; j < i + 2; j++) {
				PS[j] = (byte) 0xff;
			}
			System.arraycopy(data, 0, PS, i + 3, data.length);
		}
		result = rawPrivateOperation(PS);
		result = leftPad(result, PSlen);
		return result;
	}
	
	/**
	 * Returns input itself when it already has size bytes or more, never truncating; otherwise it
	 * returns a new zero-filled array with input right-aligned.
	 */
	public final byte[] leftPad(byte[] input, int size) {
		byte[] temp = input;
		if ((input.length) < size) {
			temp = new byte[size];
			System.arraycopy(input, 0, temp, temp.length - input.length, input.length);
		}
		return temp;
	}
	
	/**
	 * Hashes eight zero bytes, M and a random salt through theKey, masks a block of zeros, 0x01
	 * and the salt with MGF of that hash, appends the hash and 0xbc, and runs the private
	 * operation. hLen holds the salt length: saltLen when it is zero or more, otherwise the key's
	 * getLength / 8.
	 */
	public final byte[] oaepEncode(byte[] M, Object parameters, String mgfHash, int saltLen, ByteSink rand_source) throws CryptoException {
		if (mgfHash == null || mgfHash.length() == 0) {
			throw new EncodedArgumentException(StringDecoder.decode("", -44));
		}
		if (M == null) {
			throw new EncodedArgumentException(StringDecoder.decode("", 6));
		}
		if (modulus == null) {
			throw new CryptoException(StringDecoder.decode("", 184));
		}
		// emLen is based on one bit less than the modulus, and the top bits of DB are cleared
		// later to match; 1024 bits give (1023 + 7) / 8 = 128.
		int modBits = modulus.bitLength() - 1;
		CipherBase theKey = toKeyParameters(parameters);

		int emLen = (modBits + 7) / 8;
		int hLen;
		if (saltLen >= 0) {
			hLen = saltLen;
		} else {
			hLen = ByteArrays.getLength(theKey) / 8;
		}
		if (emLen < M.length + hLen + 2) {
			throw new CryptoException(StringDecoder.decode("", 51));
		}
		byte[] salt = new byte[0];
		if (hLen > 0) {
			salt = ByteArrays.readBytes(rand_source, hLen);
		}
		byte[] digestOut = new byte[M.length];
		byte[] M2 = new byte[8];
		M2[0] = 0;
		M2[1] = 0;
		M2[2] = 0;
		M2[3] = 0;
		M2[4] = 0;
		M2[5] = 0;
		M2[6] = 0;
		M2[7] = 0;
		theKey.processBlock(M2, 0, M2.length, digestOut, 0);
		theKey.processBlock(M, 0, M.length, digestOut, 0);
		byte[] hash = theKey.doFinal(salt, 0, salt.length);
		hash = theKey.result;
		// The layout treats M as being as long as theKey's result. With emLen 128, a 32-byte M and
		// a 32-byte salt, DB has 95 bytes with 0x01 at 62 and the salt at 63 to 94, the hash sits
		// at 95 to 126 and 0xbc at 127.
		int dbLen = emLen - M.length - 1;
		CipherStream mgf = new CipherStream();
		// An exception from setValue is ignored and mgf is used as constructed.
		try {
			mgf.setValue(mgfHash);
		} catch (Exception e) {
		}
		byte[] dbMask = mgf.transform(hash, dbLen);
		byte[] DB = new byte[dbLen];
		DB[dbLen - hLen - 1] = 0x01;
		System.arraycopy(salt, 0, DB, dbLen - hLen, hLen);
		for (int i = 0; i < dbLen; i++) {
			DB[i] ^= dbMask[i];
		}
		// Clears the bits of DB[0] above emBits; with a 1024-bit modulus, ai = 1023 & 7 = 7 and
		// the mask is 0xff >> 1 = 0x7f.
		int ai = modulus.bitLength() - 1;
		ai &= 7;
		if (ai > 0) {
			DB[0] = (byte) (DB[0] & (0xff >> (8 - ai)));
		}
		byte[] C = new byte[DB.length + hash.length + 1];
		System.arraycopy(DB, 0, C, 0, DB.length);
		System.arraycopy(hash, 0, C, DB.length, hash.length);
		C[C.length - 1] = (byte) 0xbc;
		C = rawPrivateOperation(C);
		int modulusLen = ((modulus.bitLength() + 7) / 8);
		C = leftPad(C, modulusLen);
		return C;
	
	}
	
	/**
	 * Checks a signature from oaepEncode. sig must be exactly modulusLen bytes; after the public
	 * operation, the method returns false for too small a size, a missing 0xbc trailer, set top
	 * bits, a missing 0x01 marker, a salt of the wrong length or a hash mismatch. Bad arguments
	 * throw instead.
	 */
	public final boolean verifyOaep(byte[] M, Object key, String mgfHash, byte[] sig, int saltLen) throws CryptoException {
		if (M == null) {
			throw new EncodedArgumentException(StringDecoder.decode("", 23));
		}
		if (sig == null) {
			throw new EncodedArgumentException(StringDecoder.decode("", 116));
		}
		if (mgfHash == null || mgfHash.length() == 0) {
			throw new EncodedArgumentException(StringDecoder.decode("", 33));
		}
		if (modulus == null) {
			throw new CryptoException(StringDecoder.decode("", 5));
		}
		int modulusLen = ((modulus.bitLength() + 7) / 8);
		if (sig.length != modulusLen) {
			throw new CryptoException(StringDecoder.decode("", 95));
		}
		byte[] EMout = rawPublicOperation(sig);
		byte[] EM = leftPad(EMout, modulusLen);
		int emBits = modulus.bitLength() - 1;
		CipherBase theKey = toKeyParameters(key);
		int emLen = (emBits + 7) / 8;
		int hLen;
		if (saltLen >= 0) {
			hLen = saltLen;
		} else {
			hLen = ByteArrays.getLength(theKey) / 8;
		}
		if (emLen < M.length + hLen + 2) {
			return false;
		}
		if (EM[EM.length - 1] != (byte) 0xbc) {
			return false;
		}
		int ai = modulus.bitLength() - 1;
		ai &= 7;
		byte prefix;
		if (Integer.parseInt("0") != 0) {
			prefix =0;
		} else {
			prefix = EM[0];
		}
		// Rejects any set bit of EM[0] at position ai or above; for a 1024-bit modulus ai is 7, so
		// only the top bit must be clear.
		int finalbit = prefix & (0xff << ai);
		if (finalbit != 0) {
			return false;
		}
		byte[] H = new byte[M.length];
		// DB is the first emLen - M.length - 1 bytes and H is the M.length bytes after it,
		// mirroring oaepEncode.
		byte[] DB = new byte[emLen - M.length - 1];
		System.arraycopy(EM, 0, DB, 0, DB.length);
		System.arraycopy(EM, DB.length, H, 0, H.length);
		CipherStream mgf = new CipherStream();
		try {
			mgf.setValue(mgfHash);
		} catch (Exception e) {
		}
		byte[] dbMask = mgf.transform(H, DB.length);
		byte[] maskedDB = new byte[DB.length];
		for (int i = 0; i < DB.length; i++) {
			maskedDB[i] = (byte) (DB[i] ^ dbMask[i]);
		}
		if (ai > 0) {
			maskedDB[0] &= (0xff >> (8 - ai));
		}
		int index;
		// The scan stops at the last byte, so index stays in range, and the first nonzero byte
		// must be the 0x01 marker.
		for (index = 0; index < maskedDB.length - 1; index++) {
			if (maskedDB[index] != 0) {
				break;
			}
		}
		byte marker = maskedDB[index];
		if (marker != 1) {
			return false;
		}
		index++;
		// When hLen is above zero, the bytes after the marker must be exactly the salt; when hLen
		// is zero, the salt is empty.
		if (hLen > 0 && maskedDB.length - index != hLen) {
			return false;
		}
		byte[] salt = new byte[hLen];
		System.arraycopy(maskedDB, (maskedDB.length - hLen), salt, 0, hLen);
		byte[] M2 = new byte[8];
		M2[0] = 0;
		M2[1] = 0;
		M2[2] = 0;
		M2[3] = 0;
		M2[4] = 0;
		M2[5] = 0;
		M2[6] = 0;
		M2[7] = 0;
		byte[] digestOut = new byte[M.length];
		// theKey is reset and then fed eight zero bytes, M and the salt in the same order
		// oaepEncode used, and its result field is compared with H.
		theKey.reset();
		theKey.processBlock(M2, 0, M2.length, digestOut, 0);
		theKey.processBlock(M, 0, M.length, digestOut, 0);
		theKey.doFinal(salt, 0, salt.length);
		byte[] hash1 = theKey.result;
		for (int i = 0; i < H.length; i++) {
			if (H[i] != hash1[i]) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Recovers the padded block with the public key and checks it byte by byte against 00 01, the
	 * 0xFF fill, the separator, T and M, returning false at the first mismatch; bad arguments and
	 * too small a modulus throw.
	 */
	public final boolean verifyPkcs1Signature(byte[] M, byte[] T, byte[] S, boolean byteEncoded) throws CryptoException {
		if (M == null) {
			throw new EncodedArgumentException(StringDecoder.decode("", 90));
		}
		if (S == null) {
			throw new EncodedArgumentException(StringDecoder.decode("", 61));
		} 
		// As in padSignature, a non-empty T must end in a byte equal to M.length.
		if (T.length > 0 && M.length != T[T.length - 1]) {
			throw new CryptoException(StringDecoder.decode("", 6));
		}
		if (modulus == null) {
			throw new CryptoException(StringDecoder.decode("", 667));
		}

		int modulusLen = ((modulus.bitLength() + 7) / 8);
		int req = modulusLen >= (T.length + M.length + 11) ? 1 : 0;
		if (req != 1) {
			throw new CryptoException(StringDecoder.decode("", -21));
		}
		byte[] EM = rawPublicOperation(S);
		if (Integer.parseInt("0") == 0)
			EM = leftPad(EM, modulusLen);

		if ((EM[0] != 0x00) || (EM[1] != 0x01)) {
			return false;
		}

		// i is where padSignature put the separator when a real prefix is used. In both branches,
		// after T.length is added, k equals modulusLen - M.length, where M must start; modulusLen
		// 128 with a 19-byte T and a 32-byte M gives i 76 and k 96.
		int i = modulusLen - T.length - M.length - 1;
		for (int j = 2; j < i; j++) {
			if (EM[j] != (byte) 0xff) {
				return false;
			}
		}
		int k;
		if (T != DOLLAR_PREFIX) {
			if (EM[i] != 0x00) {
				return false;
			}
			k = i + 1;
			for (int j = 0; j < T.length; j++) {
				if (T[j] != EM[k + j]) {
					return false;
				}
			}
		} else {
			k = i + 1;
		}
		k += T.length;
		int j = 0;
		for (j = 0; j < M.length; j++) {
			if (EM[k++] != M[j]) {
				return false;
			}
		}
		return true;
	}
}
