/*
 * Static helpers for a crypto layer. They read and write fields of cipher specs, look up ciphers,
 * digests, random sources, cert stores and signers in CodecRegistry by name, and build or check
 * signatures. Signing and checking dispatch on the key's runtime type. CurveParams goes to an
 * RsaCipher, ByteParams to a DsaVerifier and KeyPair to a Signer, each fetched fresh through
 * parseSpec. For ByteParams keys, encryptFull computes the two signature values itself with
 * BigInteger and emits them either concatenated or as a DER SEQUENCE, the same layout parseDer
 * reads and encodeDer writes. The remaining helpers size byte arrays: they strip or add a sign
 * byte, left-pad or trim to fixed widths, and check sizes against KeySizeRange tables.
 */
package app.crypto;

import java.math.BigInteger;

public class ByteArrays {
	/**
	 * Shared pattern used by both parseKey and parseKeyTyped; capture group 1 of a match is the
	 * name handed to the registry. It is public and static, so replacing it changes both lookups.
	 */
	public static PatternMatcher parser = new PatternMatcher(StringCodec.instance.decode(-52, ""), 4);

	/**
	 * The plain field writes here do no checking. The accessors that go through a spec method
	 * (setIv, setKey, setKeySize) declare CryptoException and leave any checking to that method.
	 */
	public static void setSize(final AbstractCipherSpec cipherSpec, final int rounds) {
		cipherSpec.rounds = rounds;
	}

	public static void setBits(final AbstractCipherSpec cipherSpec, final int variant) {
		cipherSpec.variant = variant;
	}

	public static void writeBytes(final AbstractCipherSpec cipherSpec, final byte[] bytes) throws CryptoException {
		cipherSpec.setIv(bytes);
	}

	public static void setRaw(final AbstractCipherSpec cipherSpec, final byte[] bytes) throws CryptoException {
		cipherSpec.setKey(bytes);
	}

	/**
	 * Returns the spec's key field itself rather than a new array, so writes to the result reach
	 * the spec.
	 */
	public static byte[] getEncoded(final AbstractCipherSpec cipherSpec) throws CryptoException {
		return cipherSpec.key;
	}

	public static void setKeySize(final AbstractCipherSpec cipherSpec, final int keySize) throws CryptoException {
		cipherSpec.setKeySize(keySize);
	}

	public static int getSize(final AbstractCipherSpec cipherSpec) throws CryptoException {
		return cipherSpec.keySize;
	}

	public static int getBits(final AbstractCipherSpec cipherSpec) {
		return cipherSpec.blockSize;
	}

	/**
	 * Accepts blockSize only when isAllowedLength finds an entry in tableSpec.entries that admits
	 * it. Otherwise throwRangeError throws and blockSize keeps its old value.
	 */
	public static void setIndex(final TableSpec tableSpec, final int blockSize) throws CryptoException {
		if(isAllowedLength(tableSpec.entries, blockSize)) {
			tableSpec.blockSize = blockSize;
		} else {
			throwRangeError(tableSpec.entries);
		}
	}

	public static int getIndex(final TableSpec tableSpec) throws CryptoException {
		return tableSpec.blockSize;
	}

	public static int getLength(final CipherBase cipherBase) {
		return cipherBase.outputBits;
	}

	public static byte[] getData(final CipherBase cipherBase) {
		return cipherBase.result;
	}

	public static void writeBytes(final KeyedCipherBase keyedCipherBase, final byte[] bytes) throws CryptoException {
		keyedCipherBase.setKey(bytes);
	}

	/**
	 * Runs parser's pattern on the input and resolves group 1 through the shared
	 * CodecRegistry.instance. A string that does not match raises CryptoException with the input
	 * embedded between two decoded message parts.
	 */
	public static AbstractCipherSpec parseKey(final String string) throws CryptoException {
		final PatternCursor cursor;
		if((cursor = new PatternCursor(string, parser.pattern.matcher(string))).found) {
			return CodecRegistry.instance.getCipher(cursor.group(1));
		} else {
			throw new CryptoException(StringCodec.instance.decode(6, "") + string + StringCodec.instance.decode(119, ""));
		}
	}

	/**
	 * Same lookup as parseKey, but against a registry from CodecRegistry.createDefault() rather
	 * than the shared instance.
	 */
	public static AbstractCipherSpec parseKeyTyped(final String string, final int mode) throws CryptoException {
		final PatternCursor cursor;
		if((cursor = new PatternCursor(string, parser.pattern.matcher(string))).found) {
			return CodecRegistry.createDefault().getCipher(cursor.group(1));
		} else {
			throw new CryptoException(StringCodec.instance.unscramble("", 189) + string + StringCodec.instance.unscramble("", 26));
		}
	}

	/**
	 * These lookups go straight to CodecRegistry.instance. Go by the registry call, not the method
	 * name: parseCertificate returns a random source, parseBlock a key-factory entry,
	 * parseBlockFormat a digest, parseSink a cert store and parseSpec a signer.
	 */
	public static ByteSink parseCertificate(final String string) throws CryptoException {
		return CodecRegistry.instance.getRandomSource(string);
	}

	public static CipherBase parseBlock(final String string) throws CryptoException {
		return CodecRegistry.instance.getKeyFactory(string);
	}

	public static CipherBase parseBlockFormat(final String string) throws CryptoException {
		return CodecRegistry.instance.getDigest(string);
	}

	public static KeyedCipherBase parseSink(final String string) throws CryptoException {
		return CodecRegistry.instance.getCertStore(string);
	}

	/**
	 * Uses a registry from createDefault() instead of the shared instance.
	 */
	public static KeyedCipherBase parseSinkFlag(final String string, final boolean flag) throws CryptoException {
		return CodecRegistry.createDefault().getCertStore(string);
	}

	public static TableSpec parseSpec(final String string) throws CryptoException {
		return CodecRegistry.instance.getSigner(string);
	}

	/**
	 * Allocates length bytes and fills all of them from the registry's random source via
	 * fillRandomRange. A length of 0 gives an empty array; a negative length throws
	 * NegativeArraySizeException.
	 */
	public static byte[] randomBytes(final int length) {
		final byte[] buffer = new byte[length];
		fillRandomRange(buffer, 0, length);
		return buffer;
	}

	/**
	 * Same as randomBytes, but pulls from the caller's source instead of the registry.
	 */
	public static byte[] readBytes(final ByteSink source, final int length) {
		final byte[] buffer = new byte[length];
		readIntoRange(source, buffer, 0, length);
		return buffer;
	}

	public static void fillRandom(final byte[] buffer) {
		fillRandomRange(buffer, 0, buffer.length);
	}

	public static void readInto(final ByteSink source, final byte[] buffer) {
		readIntoRange(source, buffer, 0, buffer.length);
	}

	/**
	 * Resolves the random source by a fixed decoded name on every call, then delegates.
	 * Integer.parseInt("0") is zero, so the name is always decoded before the lookup.
	 */
	public static void fillRandomRange(final byte[] buffer, final int offset, final int length) {
		String sourceName = "";
		if(Integer.parseInt("0") == 0) {
			sourceName = StringCodec.instance.unscramble(sourceName, 459);
		}
		ByteSink source = null;

		try {
			source = CodecRegistry.instance.getRandomSource(sourceName);
		} catch (CryptoException e) {
			// the source stays null when the lookup fails
		}

		readIntoRange(source, buffer, offset, length);
	}

	/**
	 * Writes at most buffer.length - offset bytes. The length is clamped, a temporary chunk of
	 * that size is filled by source.consume and then copied into buffer at offset. Example: a
	 * buffer of 10, offset 4 and length 8 give a 6-byte chunk written to indices 4 to 9. An offset
	 * past the end makes the clamped length negative, and the allocation throws
	 * NegativeArraySizeException.
	 */
	public static void readIntoRange(final ByteSink source, final byte[] buffer, final int offset, int length) {
		final int capacity = buffer.length;
		String guard = "0";
		int state;
		// Integer.parseInt("0") is always 0. Here and in the methods below, every test on a "0"
		// guard, or on a state counter set in the branch that runs, takes the path that does the
		// work.
		if(Integer.parseInt("0") != 0) {
			state = 9;
		} else {
			// Clamping keeps the final arraycopy inside buffer.
			length = Math.min(length, capacity - offset);
			state = 15;
			guard = "0";
		}

		byte[] chunk;
		if(state != 0) {
			chunk = new byte[length];
			guard = "0";
		} else {
			chunk = null;
			length = 1;
		}

		if(Integer.parseInt(guard) != 0) {
			chunk = null;
		} else {
			source.consume(chunk);
		}

		System.arraycopy(chunk, 0, buffer, offset, length);
	}

	/**
	 * Signs data with key. A KeyPair of type 3 or 4 with an empty algorithm goes through a Signer
	 * directly. Every other case hashes first and then hands the hash to encryptDefault.
	 */
	public static byte[] encrypt(final Object key, final byte[] data, final String algorithm) throws CryptoException {
		KeyPair keyPair;
		// Base64Codec.isEmpty decides whether algorithm counts as empty. Only then is the Signer
		// path taken, so a KeyPair with a named algorithm falls through to the hashing path below.
		if(key instanceof KeyPair && (keyPair = (KeyPair) key).isType3Or4() && Base64Codec.isEmpty(algorithm)) {
			String specName = "";
			String guard = "0";
			int state;
			if(Integer.parseInt("0") != 0) {
				state = 11;
			} else {
				specName = StringCodec.instance.unscramble(specName, 50);
				state = 7;
				guard = "0";
			}

			String nextGuard;
			Signer signer;
			int step;
			if(state != 0) {
				signer = (Signer) parseSpec(specName);
				nextGuard = "0";
				step = 0;
			} else {
				step = state + 12;
				signer = null;
				nextGuard = guard;
			}

			if(Integer.parseInt(nextGuard) != 0) {
				step += 13;
				signer = null;
			} else {
				// verifyOnly is cleared before the key is adopted. step ends at 11 here, so
				// adoptKey always runs.
				signer.verifyOnly = false;
				step += 11;
			}

			if(step != 0) {
				signer.adoptKey(keyPair);
			}

			// The signer's keyState after adoptKey picks the path: signMessage receives the raw
			// data, while transform receives its SHA-1 digest.
			return signer.keyState.isType3Or4() ? signer.signMessage(data) : signer.transform(new Sha1Digest().digest(data));
		}

		// Hashes data with the entry parseBlock returns for algorithm, then signs that hash under
		// the same algorithm name.
		final CipherBase digest = parseBlock(algorithm);
		byte[] hashed;
		if(Integer.parseInt("0") != 0) {
			hashed = null;
		} else {
			hashed = digest.finishAll(data);
		}

		return encryptDefault(key, hashed, algorithm);
	}

	/**
	 * Fixes encryptFull's options. No OAEP encoding is used, the hash algorithm equals the mode
	 * algorithm and the bit length is -1. The RSA path passes the hash prefix for algorithm, and
	 * the DsaVerifier keeps whatever encoding setSignature left.
	 */
	public static byte[] encryptDefault(final Object key, final byte[] data, final String algorithm) throws CryptoException {
		return encryptFull(key, data, algorithm, false, algorithm, -1, false, true);
	}

	/**
	 * Dispatches on the runtime type of keyParams. Each branch builds a fresh engine through
	 * parseSpec with a fixed decoded name and casts it, so a registry entry of another class ends
	 * in ClassCastException. validateTrailingZeroSign selects oaepEncode over padSignature for
	 * RSA. preserveTrailingZeroSign decides whether modeAlgorithm and its hash prefix are passed
	 * or RsaCipher.EMPTY_BYTES. verifyTrailingZeroSign switches the ByteParams output to DER and
	 * the KeyPair signer to mode 1.
	 */
	public static byte[] encryptFull(final Object keyParams, final byte[] msgBytes, final String modeAlgorithm, final boolean validateTrailingZeroSign, final String hashAlgorithm, final int dsaBitLength, final boolean verifyTrailingZeroSign, final boolean preserveTrailingZeroSign) throws CryptoException {
		if(keyParams instanceof CurveParams) {
			String specName = "";
			String guard = "0";
			int state;
			if(Integer.parseInt("0") != 0) {
				state = 6;
			} else {
				specName = StringCodec.instance.unscramble(specName, 74);
				state = 5;
				guard = "0";
			}

			TableSpec spec;
			if(state != 0) {
				spec = parseSpec(specName);
				guard = "0";
			} else {
				spec = null;
			}

			RsaCipher cipher;
			if(Integer.parseInt(guard) != 0) {
				cipher = null;
			} else {
				cipher = (RsaCipher) spec;
			}

			cipher.setKeyParameters((CurveParams) keyParams);
			if(preserveTrailingZeroSign) {
				// Each OAEP call gets a new SecureRandomSource. padSignature needs no randomness.
				return validateTrailingZeroSign ? cipher.oaepEncode(msgBytes, modeAlgorithm, hashAlgorithm, dsaBitLength, new SecureRandomSource()) : cipher.padSignature(msgBytes, RsaCipher.hashPrefixFor(modeAlgorithm));
			}
			return validateTrailingZeroSign ? cipher.oaepEncode(msgBytes, RsaCipher.EMPTY_BYTES, hashAlgorithm, dsaBitLength, new SecureRandomSource()) : cipher.padSignature(msgBytes, RsaCipher.EMPTY_BYTES);
		}

		if(keyParams instanceof ByteParams) {
			String specName = "";
			String guard = "0";
			int state;
			if(Integer.parseInt("0") != 0) {
				state = 5;
			} else {
				specName = StringCodec.instance.unscramble(specName, 5);
				state = 14;
				guard = "0";
			}

			TableSpec spec;
			if(state != 0) {
				spec = parseSpec(specName);
				guard = "0";
			} else {
				spec = null;
			}

			DsaVerifier verifier;
			if(Integer.parseInt(guard) != 0) {
				verifier = null;
			} else {
				verifier = (DsaVerifier) spec;
			}

			verifier.setSignature((ByteParams) keyParams);
			// bitLength 1 selects the DER form below. Otherwise the value setSignature left
			// decides, and any value other than 0 or 1 throws once a valid pair is found.
			if(verifyTrailingZeroSign) {
				verifier.bitLength = 1;
			}

			// Checks run from the outside in: null msgBytes, then a modeAlgorithm outside the
			// accepted list, then a missing publicValue, then a missing zValue. Each has its own
			// exception at the bottom of this branch.
			if(msgBytes != null) {
				if(modeAlgorithm != null && (modeAlgorithm.equals(StringCodec.instance.unscramble("", 30)) || modeAlgorithm.equals(StringCodec.instance.unscramble("", 5))
						|| modeAlgorithm.equals(StringCodec.instance.unscramble("", 5)) || modeAlgorithm.equals(StringCodec.instance.unscramble("", 1881))
						|| modeAlgorithm.equals(StringCodec.instance.unscramble("", 52)) || modeAlgorithm.equals(StringCodec.instance.unscramble("", 5))
						|| modeAlgorithm.equals(StringCodec.instance.unscramble("", 3)) || modeAlgorithm.equals(StringCodec.instance.unscramble("", 31))
						|| modeAlgorithm.equals(StringCodec.instance.unscramble("", 118))
						|| modeAlgorithm.equals(StringCodec.instance.unscramble("", 8)) || modeAlgorithm.equals(StringCodec.instance.unscramble("", 18)))) {
					if(verifier.publicValue != null) {
						if(verifier.zValue != null) {
							// Each signature value must fill exactly length bytes, which is the
							// modulus bit length divided by 8. A 160-bit modulus gives 20.
							final int length = verifier.modulus.bitLength() / 8;

							// draws nonces until both signature components have the full length
							while(true) {
								final byte[] nonceBytes = randomBytes(length);
								BigInteger nonce;
								if(Integer.parseInt("0") != 0) {
									nonce = null;
								} else {
									nonce = new BigInteger(1, nonceBytes);
								}

								// Only nonces from 1 to modulus - 1 are used; any other draw is
								// discarded. The message is read as an unsigned big-endian
								// integer. When it has more bits than the modulus, it is shifted
								// right to keep its top bits; a 32-byte message against a 160-bit
								// modulus loses its 96 low bits.
								if(!nonce.equals(BigInteger.ZERO) && nonce.compareTo(verifier.modulus) < 0) {
									BigInteger hash = new BigInteger(1, msgBytes);
									if(msgBytes.length * 8 > verifier.modulus.bitLength()) {
										hash = hash.shiftRight(msgBytes.length * 8 - verifier.modulus.bitLength());
									}
									int step;
									String valueGuard;
									BigInteger value;
									if(Integer.parseInt("0") != 0) {
										step = 15;
										value = hash;
										hash = null;
										valueGuard = "0";
									} else {
										// Starts r = (publicValue ^ nonce mod signatureR) mod
										// modulus. The step counters stay nonzero and the guards
										// stay "0", so each computing branch below runs.
										value = verifier.publicValue;
										step = 5;
										valueGuard = "0";
									}

									if(step != 0) {
										value = value.modPow(nonce, verifier.signatureR);
										step = 0;
										valueGuard = "0";
									} else {
										step += 12;
									}

									if(Integer.parseInt(valueGuard) != 0) {
										step += 10;
									} else {
										value = value.mod(verifier.modulus);
										step += 5;
										valueGuard = "0";
									}

									BigInteger r;
									if(step != 0) {
										// Continues with s = nonce⁻¹ · (hash + zValue · r) mod
										// modulus. The inverse and the sum are passed through
										// value and nonceInverse before the final multiply and
										// reduction.
										final BigInteger inverse = nonce.modInverse(verifier.modulus);
										step = 0;
										valueGuard = "0";
										r = value;
										value = inverse;
									} else {
										step += 9;
										r = null;
									}

									BigInteger nonceInverse;
									if(Integer.parseInt(valueGuard) != 0) {
										step += 12;
										nonceInverse = null;
									} else {
										final BigInteger sum = hash.add(verifier.zValue.multiply(r));
										step += 12;
										valueGuard = "0";
										nonceInverse = value;
										value = sum;
									}

									int phase;
									if(step != 0) {
										value = nonceInverse.multiply(value);
										phase = 0;
										valueGuard = "0";
									} else {
										phase = step + 7;
									}

									if(Integer.parseInt(valueGuard) != 0) {
										phase += 4;
									} else {
										value = value.mod(verifier.modulus);
										phase += 12;
										valueGuard = "0";
									}

									// first ends up holding r's bytes and second holds s's.
									// toUnsignedBytes drops only a sign byte, so a value with a
									// leading zero byte comes out short, fails the length test and
									// sends the loop back for a fresh nonce.
									byte[] second;
									if(phase != 0) {
										second = toUnsignedBytes(r);
										valueGuard = "0";
									} else {
										second = null;
										value = null;
									}

									byte[] first;
									if(Integer.parseInt(valueGuard) != 0) {
										first = null;
									} else {
										final byte[] encodedValue = toUnsignedBytes(value);
										first = second;
										second = encodedValue;
									}

									if(first.length == length && second.length == length) {
										int encoding;
										byte[] result;
										// Encoding 0 returns r followed by s, 2 × length bytes.
										if((encoding = verifier.bitLength) == 0) {
											int total = first.length;
											int stage;
											if(Integer.parseInt("0") != 0) {
												stage = 11;
											} else {
												total += second.length;
												stage = 4;
											}

											byte[] joined;
											if(stage != 0) {
												joined = new byte[total];
												System.arraycopy(first, 0, joined, 0, first.length);
											} else {
												joined = null;
											}

											System.arraycopy(second, 0, joined, first.length, second.length);
											result = joined;
										} else {
											// Encoding 1 writes a DER SEQUENCE of two INTEGERs
											// with one-byte lengths: 30, r.length+s.length+4, 02,
											// r.length, r, 02, s.length, s. With length 20 this is
											// 46 bytes starting 30 2C 02 14.
											if(encoding != 1) {
												throw new CryptoException(StringCodec.instance.unscramble("", -27));
											}

											int total = first.length;
											String totalGuard = "0";
											int stage;
											if(Integer.parseInt("0") != 0) {
												stage = 14;
											} else {
												total += second.length;
												stage = 2;
												totalGuard = "0";
											}

											String encodeGuard;
											int counter;
											if(stage != 0) {
												result = new byte[total + 6];
												encodeGuard = "0";
												counter = 0;
											} else {
												counter = stage + 12;
												result = null;
												encodeGuard = totalGuard;
											}

											int pos;
											if(Integer.parseInt(encodeGuard) != 0) {
												counter += 4;
												result = null;
												pos = 1;
											} else {
												pos = 0;
												counter += 6;
												encodeGuard = "0";
											}

											if(counter != 0) {
												result[pos++] = 48;
												counter = 0;
												encodeGuard = "0";
											} else {
												counter += 6;
											}

											if(Integer.parseInt(encodeGuard) != 0) {
												counter += 5;
											} else {
												result[pos++] = (byte) (first.length + second.length + 4 & 0xff);
												counter += 4;
												encodeGuard = "0";
											}

											if(counter != 0) {
												result[pos++] = 2;
												counter = 0;
												encodeGuard = "0";
											} else {
												counter += 12;
											}

											if(Integer.parseInt(encodeGuard) != 0) {
												counter += 13;
											} else {
												result[pos++] = (byte) (first.length & 0xff);
												counter += 12;
												encodeGuard = "0";
											}

											if(counter != 0) {
												System.arraycopy(first, 0, result, pos, first.length);
												counter = 0;
												encodeGuard = "0";
											} else {
												counter += 15;
											}

											int base;
											int skip;
											if(Integer.parseInt(encodeGuard) != 0) {
												counter += 9;
												base = 1;
												skip = 1;
											} else {
												skip = first.length;
												counter += 3;
												encodeGuard = "0";
												base = pos;
											}

											if(counter != 0) {
												// at lands just past r's bytes, where the second
												// INTEGER tag goes.
												final int at = base + skip;
												pos = at + 1;
												result[at] = 2;
												encodeGuard = "0";
											}

											if(Integer.parseInt(encodeGuard) == 0) {
												result[pos++] = (byte) (second.length & 0xff);
											}

											System.arraycopy(second, 0, result, pos, second.length);
										}

										return result;
									}
								}
							}
						}
						// Reached when zValue is null.
						throw new CryptoException(StringCodec.instance.unscramble("", 207));
					}
					// Reached when publicValue is null.
					throw new CryptoException(StringCodec.instance.unscramble("", 66));
				}
				// Reached when modeAlgorithm is null or not in the accepted list.
				throw new CryptoException(StringCodec.instance.unscramble("", 64));
			}
			// Reached when msgBytes is null.
			throw new EncodedArgumentException(StringCodec.instance.unscramble("", 1419));
		}

		// KeyPair keys use one of two signer spec names, chosen by isType3Or4.
		// verifyTrailingZeroSign sets the signer's mode to 1 before transform runs on msgBytes as
		// given.
		if(keyParams instanceof KeyPair) {
			final KeyPair keyPair;
			Signer signer;
			if((keyPair = (KeyPair) keyParams).isType3Or4()) {
				String specName = "";
				if(Integer.parseInt("0") == 0) {
					specName = StringCodec.instance.unscramble(specName, 167);
				}
				signer = (Signer) parseSpec(specName);
			} else {
				String specName = "";
				if(Integer.parseInt("0") == 0) {
					specName = StringCodec.instance.unscramble(specName, 141);
				}
				signer = (Signer) parseSpec(specName);
			}

			signer.adoptKey(keyPair);
			if(verifyTrailingZeroSign) {
				signer.mode = 1;
			}

			return signer.transform(msgBytes);
		}

		// Every other key type ends here. A null keyParams matches no instanceof test and throws
		// NullPointerException while the message is built.
		throw new CryptoException(storage.BitOps.instance.build("", 1705,
				new StringBuilder().append(StringCodec.instance.unscramble("", 30)).append(keyParams.toString())));
	}

	/**
	 * Checking counterpart of encrypt. It takes the same special KeyPair path, and otherwise
	 * hashes with parseBlock(algorithm) and passes the hash to verify. Any CryptoException becomes
	 * false, while other runtime exceptions such as ClassCastException still propagate.
	 */
	public static boolean verifyQuiet(final Object key, final byte[] signature, final byte[] data, final String algorithm) {
		try {
			KeyPair keyPair;
			if(key instanceof KeyPair && ((keyPair = (KeyPair) key).isType3Or4() && Base64Codec.isEmpty(algorithm))) {
				String specName = "";
				String guard = "0";
				int state;
				if(Integer.parseInt("0") != 0) {
					state = 4;
				} else {
					specName = StringCodec.instance.unscramble(specName, 64);
					state = 8;
					guard = "0";
				}

				Signer signer;
				if(state != 0) {
					signer = (Signer) parseSpec(specName);
					guard = "0";
				} else {
					signer = null;
				}

				if(Integer.parseInt(guard) != 0) {
					signer = null;
				} else {
					signer.verifyOnly = false;
				}

				signer.adoptKey(keyPair);
				// As in encrypt, keyState after adoptKey picks the check: verifyMessage on the raw
				// data, or checkSignature on its SHA-1 digest.
				return signer.keyState.isType3Or4() ? signer.verifyMessage(data, signature) : signer.checkSignature(new Sha1Digest().digest(data), signature);
			}

			return verify(key, signature, parseBlock(algorithm).finishAll(data), algorithm);
		} catch (CryptoException e) {
			return false;
		}
	}

	/**
	 * Defaults mirror encryptDefault: the PKCS#1 check uses algorithm's hash prefix, and strict is
	 * set.
	 */
	public static boolean verify(final Object key, final byte[] signature, final byte[] data, final String algorithm) {
		return verifyFull(key, signature, data, algorithm, false, algorithm, -1, true);
	}

	/**
	 * RSA keys use verifyOaep when withOptions is set, and verifyPkcs1Signature otherwise. KeyPair
	 * keys use checkSignature on data as given. Any other key is cast to ByteParams; a non-null
	 * key of an unrelated class throws ClassCastException, which the catch below does not turn
	 * into false.
	 */
	public static boolean verifyFull(final Object key, final byte[] signature, final byte[] data, final String algorithm, final boolean withOptions, final String hashAlgorithm, final int parameter, final boolean strict) {
		try {
			if(key instanceof CurveParams) {
				String specName = "";
				String guard = "0";
				int state;
				if(Integer.parseInt("0") != 0) {
					state = 9;
				} else {
					specName = StringCodec.instance.unscramble(specName, -23);
					state = 4;
					guard = "0";
				}

				TableSpec spec;
				if(state != 0) {
					spec = parseSpec(specName);
					guard = "0";
				} else {
					spec = null;
				}

				RsaCipher cipher;
				if(Integer.parseInt(guard) != 0) {
					cipher = null;
				} else {
					cipher = (RsaCipher) spec;
				}

				cipher.setKeyParameters((CurveParams) key);
				return withOptions ? cipher.verifyOaep(data, algorithm, hashAlgorithm, signature, parameter) : cipher.verifyPkcs1Signature(data, RsaCipher.hashPrefixFor(algorithm), signature, strict);
			}

			if(key instanceof KeyPair) {
				String specName = "";
				String guard = "0";
				int state;
				if(Integer.parseInt("0") != 0) {
					state = 13;
				} else {
					specName = StringCodec.instance.unscramble(specName, 341);
					state = 6;
					guard = "0";
				}

				TableSpec spec;
				if(state != 0) {
					spec = parseSpec(specName);
					guard = "0";
				} else {
					spec = null;
				}

				Signer signer;
				if(Integer.parseInt(guard) != 0) {
					signer = null;
				} else {
					signer = (Signer) spec;
				}

				signer.adoptKey((KeyPair) key);
				return signer.checkSignature(data, signature);
			}

			String specName = "";
			String guard = "0";
			int state;
			if(Integer.parseInt("0") != 0) {
				state = 14;
			} else {
				specName = StringCodec.instance.unscramble(specName, 5);
				state = 15;
				guard = "0";
			}

			TableSpec spec;
			if(state != 0) {
				spec = parseSpec(specName);
				guard = "0";
			} else {
				spec = null;
			}

			DsaVerifier verifier;
			if(Integer.parseInt(guard) != 0) {
				verifier = null;
			} else {
				verifier = (DsaVerifier) spec;
			}

			verifier.setSignature((ByteParams) key);
			return verifier.verify(data, algorithm, signature);
		} catch (CryptoException e) {
			return false;
		}
	}

	/**
	 * Handles only CurveParams keys: a fresh RsaCipher takes the key, and its encrypt method
	 * receives every other argument unchanged. Other keys throw CryptoException whose message
	 * includes keyType, a decoded default that is replaced by a second decoded name for ByteParams
	 * keys.
	 */
	public static byte[] signDefault(final Object key, final byte[] data, final boolean flag, final byte[] label, final Object parameters, final String algorithm) throws CryptoException {
		String keyType;
		if(Integer.parseInt("0") != 0) {
			keyType = null;
		} else {
			keyType = StringCodec.instance.decode(-58, "");
		}

		if(key instanceof CurveParams) {
			String guard = "0";
			int state;
			String specName;
			if(Integer.parseInt("0") != 0) {
				state = 15;
				specName = null;
			} else {
				specName = StringCodec.instance.decode(1591, "");
				state = 12;
				guard = "0";
			}

			TableSpec spec;
			String nextGuard;
			if(state != 0) {
				spec = parseSpec(specName);
				state = 0;
				nextGuard = "0";
			} else {
				state += 10;
				spec = null;
				nextGuard = guard;
			}

			RsaCipher cipher;
			if(Integer.parseInt(nextGuard) != 0) {
				state += 12;
				cipher = null;
			} else {
				cipher = (RsaCipher) spec;
				state += 13;
			}

			// state is 13 by here, so the key is always set on the cipher before use.
			if(state != 0) {
				cipher.setKeyParameters((CurveParams) key);
			} else {
				cipher = null;
			}

			return cipher.encrypt(data, flag, label, parameters, algorithm);
		}

		if(key instanceof ByteParams) {
			keyType = StringCodec.instance.decode(5, "");
		}

		throw new CryptoException(storage.BitOps.instance.buildDecoded(3843, "",
				storage.BitOps.instance.appendDecoded(99, "", new StringBuilder(), keyType)));
	}

	/**
	 * Same shape as signDefault, but the RsaCipher decrypts. It uses OAEP with label, parameters
	 * and algorithm when flag is set, and plain PKCS#1 otherwise. Non-RSA keys throw with their
	 * own decoded keyType.
	 */
	public static byte[] sign(final Object key, final byte[] data, final boolean flag, final byte[] label, final Object parameters, final String algorithm) throws CryptoException {
		String keyType;
		if(Integer.parseInt("0") != 0) {
			keyType = null;
		} else {
			keyType = StringCodec.instance.decode(10, "");
		}

		if(key instanceof CurveParams) {
			String guard = "0";
			int state;
			String specName;
			if(Integer.parseInt("0") != 0) {
				state = 13;
				specName = null;
			} else {
				specName = StringCodec.instance.decode(2091, "");
				state = 4;
				guard = "0";
			}

			TableSpec spec;
			String nextGuard;
			if(state != 0) {
				spec = parseSpec(specName);
				state = 0;
				nextGuard = "0";
			} else {
				state += 8;
				spec = null;
				nextGuard = guard;
			}

			RsaCipher cipher;
			if(Integer.parseInt(nextGuard) != 0) {
				state += 4;
				cipher = null;
			} else {
				cipher = (RsaCipher) spec;
				state += 12;
			}

			if(state != 0) {
				cipher.setKeyParameters((CurveParams) key);
			} else {
				cipher = null;
			}

			return flag ? cipher.decryptOaep(data, label, parameters, algorithm) : cipher.decryptPkcs1(data);
		}

		if(key instanceof ByteParams) {
			keyType = StringCodec.instance.decode(817, "");
		}

		throw new CryptoException(storage.BitOps.instance.buildDecoded(15, "",
				storage.BitOps.instance.appendDecoded(-4, "", new StringBuilder(), keyType)));
	}

	/**
	 * BigInteger.toByteArray is two's complement, so a positive value with its top bit set gains a
	 * leading 0x00, and that byte is removed. Example: 255 gives 00 FF, returned as FF. Zero gives
	 * 00, returned as an empty array.
	 */
	public static byte[] toUnsignedBytes(final BigInteger value) {
		return stripLeadingZero(value.toByteArray());
	}

	/**
	 * Removes exactly one leading zero byte, so a second zero stays. An empty input throws
	 * ArrayIndexOutOfBoundsException. When nothing is removed, the same array is returned.
	 */
	public static byte[] stripLeadingZero(final byte[] bytes) {
		byte[] result;
		if(bytes[0] == 0) {
			final int length = bytes.length;
			if(Integer.parseInt("0") != 0) {
				result = null;
			} else {
				result = new byte[length - 1];
			}

			System.arraycopy(bytes, 1, result, 0, result.length);
		} else {
			result = bytes;
		}

		return result;
	}

	/**
	 * Fits the ByteParams fields to fixed widths. The width is the modulus byte length × 8 + 8,
	 * floored to a multiple of 64. A one-byte sign prefix and a one-byte shortfall therefore
	 * resolve to the same size: 127, 128 and 129 bytes all give 1024 bits, or 128 bytes. A null
	 * modulus throws NullPointerException at the first line.
	 */
	public static void fillKeyFields(final ByteParams keyParams) {
		final byte[] prime = keyParams.modulus;
		String guard = "0";
		int state;
		int bits;
		if(Integer.parseInt("0") != 0) {
			state = 9;
			bits = 1;
		} else {
			bits = prime.length * 8;
			state = 12;
			guard = "0";
		}

		String nextGuard;
		int alignment;
		if(state != 0) {
			bits += 8;
			alignment = 64;
			state = 0;
			nextGuard = "0";
		} else {
			state += 4;
			alignment = 0;
			nextGuard = guard;
		}

		if(Integer.parseInt(nextGuard) != 0) {
			state += 11;
		} else {
			// Integer division does the flooring: 1040 / 64 = 16, times 64 gives 1024.
			bits = bits / alignment * 64;
			state += 15;
			nextGuard = "0";
		}

		if(state != 0) {
			keyParams.publicValue = padTo(bits / 8, keyParams.publicValue);
			nextGuard = "0";
		} else {
			bits = 1;
		}

		if(Integer.parseInt(nextGuard) == 0) {
			keyParams.generator = padTo(bits / 8, keyParams.generator);
		}

		keyParams.modulus = padTo(bits / 8, keyParams.modulus);
		int subprimeBits;
		// The order width follows the modulus size. Below 2048 bits it is 160. From 2048 to below
		// 3072 it is 224, unless order already has 31 to 33 bytes, which gives 256. From 3072 up
		// it is 256. order and privateValue are then padded or trimmed to 20, 28 or 32 bytes.
		if(bits < 2048) {
			subprimeBits = 160;
		} else {
			byte[] subprime;
			if(bits < 3072 && ((subprime = keyParams.order).length > 33 || subprime.length < 31)) {
				subprimeBits = 224;
			} else {
				subprimeBits = 256;
			}
		}

		final int subprimeLength = subprimeBits / 8;
		keyParams.order = padTo(subprimeLength, keyParams.order);
		keyParams.privateValue = padTo(subprimeLength, keyParams.privateValue);
	}

	/**
	 * Rounds the modulus byte length to the nearest multiple of 8: a remainder below 4 rounds
	 * down, and 4 or more rounds up. Example: 257, 255 and 252 bytes all give 256. The modulus and
	 * privateExponent are fitted to that width. prime1, prime2, exponent1, exponent2 and
	 * crtCoefficient are fitted to half of it, 128 bytes in the example. A null modulus leaves
	 * every field untouched.
	 */
	public static void fillKeyFieldsCrt(final CurveParams keyParams) {
		final byte[] modulus;
		if((modulus = keyParams.modulus) == null) {
			return;
		}

		String guard = "0";
		int state;
		int length;
		byte[] current;
		if(Integer.parseInt("0") != 0) {
			state = 6;
			length = 1;
			current = null;
		} else {
			length = modulus.length;
			current = keyParams.modulus;
			state = 3;
			guard = "0";
		}

		int remainder;
		if(state != 0) {
			remainder = current.length % 8;
			guard = "0";
		} else {
			remainder = 1;
		}

		byte[] reference;
		if(Integer.parseInt(guard) != 0) {
			reference = null;
		} else {
			length -= remainder;
			reference = keyParams.modulus;
		}

		int roundUp;
		if(reference.length % 8 < 4) {
			roundUp = 0;
		} else {
			roundUp = 8;
		}

		final int byteLength = length + roundUp;
		final int bitsPerByte = 8;
		String nextGuard = "0";
		int stage;
		int bits;
		if(Integer.parseInt("0") != 0) {
			stage = 6;
			bits = 1;
		} else {
			keyParams.modulus = padTo((bits = byteLength * bitsPerByte) / 8, keyParams.modulus);
			stage = 13;
			nextGuard = "0";
		}

		if(stage != 0) {
			keyParams.privateExponent = padTo(bits / 8, keyParams.privateExponent);
			stage = 0;
			nextGuard = "0";
		} else {
			stage += 11;
		}

		if(Integer.parseInt(nextGuard) != 0) {
			stage += 9;
		} else {
			keyParams.prime1 = padTo(bits / 16, keyParams.prime1);
			stage += 7;
			nextGuard = "0";
		}

		if(stage != 0) {
			keyParams.prime2 = padTo(bits / 16, keyParams.prime2);
			stage = 0;
			nextGuard = "0";
		} else {
			stage += 14;
		}

		int finalStage;
		if(Integer.parseInt(nextGuard) != 0) {
			finalStage = stage + 13;
		} else {
			keyParams.exponent1 = padTo(bits / 16, keyParams.exponent1);
			finalStage = stage + 6;
		}

		if(finalStage != 0) {
			keyParams.exponent2 = padTo(bits / 16, keyParams.exponent2);
		}

		keyParams.crtCoefficient = padTo(bits / 16, keyParams.crtCoefficient);
	}

	/**
	 * Returns an array of exactly length bytes. A shorter input is left-padded with zeros, and a
	 * longer one keeps its last length bytes. Examples for length 4: [1,2] becomes [0,0,1,2], and
	 * [9,1,2,3,4] becomes [1,2,3,4]. An equal length returns the same array, and null stays null.
	 */
	public static byte[] padTo(final int length, final byte[] bytes) {
		if(bytes == null) {
			return null;
		} else {
			int difference;
			if((difference = length - bytes.length) != 0) {
				final byte[] padded = new byte[bytes.length + difference];
				if(difference > 0) {
					System.arraycopy(bytes, 0, padded, difference, bytes.length);
				} else {
					System.arraycopy(bytes, -difference, padded, 0, padded.length);
				}

				return padded;
			} else {
				return bytes;
			}
		}
	}

	/**
	 * True when size lies within some range's keyBits to blockBits and sits a whole number of
	 * extraBits steps above keyBits. Example: with 128, 256 and step 64, size 192 passes and 160
	 * fails. A range with extraBits 0 that contains size throws ArithmeticException.
	 */
	public static boolean isAllowedLength(final KeySizeRange[] ranges, final int size) {
		for(int index = 0; index < ranges.length; ++index) {
			final KeySizeRange range;
			int minimum;
			if(size >= (minimum = (range = ranges[index]).keyBits) && size <= range.blockBits) {
				int offset;
				if(Integer.parseInt("0") != 0) {
					offset = size;
				} else {
					offset = size - minimum;
				}

				if(offset % range.extraBits == 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Always throws. The message reports the first nonzero extraBits, the smallest keyBits and the
	 * largest blockBits across all ranges. Example: ranges 128–256 step 64 and 512–1024 step 128
	 * report step 64, minimum 128 and maximum 1024. An empty array reports zeros.
	 */
	public static void throwRangeError(final KeySizeRange[] ranges) throws CryptoException {
		int minimum = 0;
		int maximum = 0;
		int step = 0;

		for(int index = 0; index < ranges.length; ++index) {
			final KeySizeRange range = ranges[index];
			if(minimum == 0 || range.keyBits < minimum) {
				minimum = range.keyBits;
			}

			if(maximum == 0 || range.blockBits > maximum) {
				maximum = range.blockBits;
			}

			if(step == 0) {
				step = range.extraBits;
			}
		}

		throw new CryptoException(StringCodec.instance.decode(3, "") + step + StringCodec.instance.decode(6, "") + minimum
				+ StringCodec.instance.decode(2, "") + maximum + "");
	}

	/**
	 * Reads a DER SEQUENCE of two INTEGERs into pair.r and pair.s and returns true, or returns
	 * false on a layout it cannot follow. Null input or input under 6 bytes fails. The sequence
	 * length may be short form or long form with up to 4 length bytes, but each INTEGER length
	 * must be a single short-form byte. Integer contents are copied as-is, sign bytes included.
	 * pair.r is written before s is examined, so a false result can still leave r changed.
	 */
	public static boolean parseDer(final byte[] encoded, final ByteBlockPair pair) {
		int total;
		if(encoded == null) {
			total = 0;
		} else {
			total = encoded.length;
		}

		if(total < 6) {
			return false;
		}

		int sequenceLength = 0;
		final int headerPos = 1;
		if(encoded[0] != 48) {
			return false;
		}

		int pos = 2;
		final byte lengthByte = encoded[headerPos];
		int lengthValue;
		if(Integer.parseInt("0") != 0) {
			lengthValue = 1;
		} else {
			lengthValue = lengthByte & 0xff;
		}

		// In long form, the low 7 bits give the count of length bytes, which are read big-endian.
		// Example: 30 81 90 gives a count of 1, a sequenceLength of 144 and pos 3.
		if((lengthValue & 0x80) > 0) {
			int lengthBytes;
			if((lengthBytes = lengthValue & ~0x80) > 4) {
				return false;
			}

			for(int index = 0; index < lengthBytes; index++) {
				if(pos >= total) {
					return false;
				}

				// next starts at 8 only to serve as the shift amount; it is then overwritten with
				// the length byte that gets ORed in.
				byte next = 8;
				if(Integer.parseInt("0") == 0) {
					final int at = pos;
					sequenceLength <<= next;
					pos++;
					next = encoded[at];
				}

				sequenceLength |= next & 0xff;
			}
		} else {
			sequenceLength = lengthValue;
		}

		// The declared content must fit in the input. Shorter content than the input is accepted.
		if(pos + sequenceLength > total) {
			return false;
		}

		final int firstLengthPos = pos + 1;
		if(encoded[pos] != 2) {
			return false;
		}

		final int firstStart = firstLengthPos + 1;
		final byte firstLengthByte = encoded[firstLengthPos];
		int firstLength;
		if(Integer.parseInt("0") != 0) {
			firstLength = 1;
		} else {
			firstLength = firstLengthByte & 0xff;
		}

		int secondPos;
		if((secondPos = firstStart + firstLength) > total) {
			return false;
		}

		pair.r = new byte[firstLength];
		int stage;
		if(Integer.parseInt("0") != 0) {
			stage = 10;
		} else {
			System.arraycopy(encoded, firstStart, pair.r, 0, firstLength);
			stage = 7;
		}

		if(stage == 0) {
			secondPos = 1;
		}

		if(secondPos >= total) {
			return false;
		}

		final int secondLengthPos = secondPos + 1;
		if(encoded[secondPos] != 2) {
			return false;
		}

		final int secondStart = secondLengthPos + 1;
		final byte secondLengthByte = encoded[secondLengthPos];
		int secondLength;
		if(Integer.parseInt("0") != 0) {
			secondLength = 1;
		} else {
			secondLength = secondLengthByte & 0xff;
		}

		if(secondStart + secondLength > total) {
			return false;
		}

		pair.s = new byte[secondLength];
		System.arraycopy(encoded, secondStart, pair.s, 0, secondLength);
		return true;
	}

	/**
	 * Shapes an unsigned magnitude into minimal DER INTEGER content. A first byte with its top bit
	 * set gets a 0x00 prepended, as in 80 01 becoming 00 80 01. A leading 00 followed by a byte
	 * below 0x80 is dropped once, as in 00 05 06 becoming 05 06. That drop happens only when the
	 * array is longer than 2 bytes, and single-byte inputs pass through unchanged.
	 */
	public static byte[] trimSign(final byte[] value) {
		final int length = value.length;
		if(length > 1 && (value[0] & 0xff) >= 128) {
			final int extra = 1;
			byte[] padded;
			if(Integer.parseInt("0") != 0) {
				padded = null;
			} else {
				padded = new byte[length + extra];
			}

			System.arraycopy(value, 0, padded, 1, length);
			return padded;
		}

		byte[] result = value;
		if(length > 2 && value[0] == 0 && (value[1] & 0xff) < 128) {
			result = new byte[length - 1];
			System.arraycopy(value, 1, result, 0, result.length);
		}

		return result;
	}

	/**
	 * Builds a SEQUENCE of two INTEGERs from the trimmed inputs. The content length is both
	 * lengths plus 4, covering two tag bytes and two length bytes. Example: a 20-byte r and a
	 * 21-byte s give content 45 and a 47-byte result starting 30 2D 02 14.
	 */
	public static byte[] encodeDer(final byte[] first, final byte[] second) {
		int start = 0;
		String guard = "0";
		int state;
		byte[] firstValue;
		if(Integer.parseInt("0") != 0) {
			state = 8;
			firstValue = null;
		} else {
			firstValue = trimSign(first);
			state = 15;
			guard = "0";
		}

		byte[] secondValue;
		int step;
		if(state != 0) {
			secondValue = trimSign(second);
			step = 0;
			guard = "0";
		} else {
			step = state + 9;
			secondValue = null;
		}

		int contentLength;
		int secondLength;
		if(Integer.parseInt(guard) != 0) {
			step += 8;
			contentLength = 1;
			secondLength = 1;
		} else {
			contentLength = firstValue.length;
			secondLength = secondValue.length;
			step += 4;
		}

		if(step != 0) {
			contentLength = contentLength + secondLength + 4;
		}

		byte[] encoded;
		int pos;
		// When bit 0x80 of contentLength is set, the header uses the long form 30 81 len, one byte
		// longer. Example: two 65-byte values give content 134 and a 137-byte result starting 30
		// 81 86.
		if((contentLength & 0x80) > 0) {
			final int header = 3;
			int headerStage;
			if(Integer.parseInt("0") != 0) {
				headerStage = 6;
				encoded = null;
			} else {
				encoded = new byte[contentLength + header];
				headerStage = 13;
			}

			if(headerStage != 0) {
				final int at = start;
				start = 1;
				encoded[at] = 48;
			}

			pos = start + 1;
			encoded[start] = -127;
		} else {
			encoded = new byte[contentLength + 2];
			pos = 1;
			encoded[start] = 48;
		}

		// Only the low 8 bits of contentLength are written, and each INTEGER length below is
		// likewise a single byte.
		encoded[pos++] = (byte) (contentLength & 0xff);
		String lengthGuard = "0";
		int stage;
		if(Integer.parseInt("0") != 0) {
			stage = 8;
		} else {
			encoded[pos++] = 2;
			stage = 7;
			lengthGuard = "0";
		}

		String copyGuard;
		int copyPos;
		int counter;
		if(stage != 0) {
			encoded[pos++] = (byte) (firstValue.length & 0xff);
			copyGuard = "0";
			copyPos = pos;
			counter = 0;
		} else {
			stage += 7;
			copyPos = pos;
			counter = stage;
			copyGuard = lengthGuard;
		}

		if(Integer.parseInt(copyGuard) != 0) {
			counter += 10;
		} else {
			System.arraycopy(firstValue, 0, encoded, copyPos, firstValue.length);
			counter += 9;
			copyGuard = "0";
		}

		String tailGuard;
		int skip;
		if(counter != 0) {
			skip = firstValue.length;
			tailGuard = "0";
			counter = 0;
		} else {
			counter += 13;
			copyPos = 1;
			skip = 1;
			tailGuard = copyGuard;
		}

		int tailPos;
		if(Integer.parseInt(tailGuard) != 0) {
			counter += 5;
			tailPos = 1;
		} else {
			// at lands just past the first value's bytes, where the second INTEGER tag goes.
			final int at = copyPos + skip;
			tailPos = at + 1;
			encoded[at] = 2;
			counter += 15;
		}

		if(counter != 0) {
			encoded[tailPos++] = (byte) (secondValue.length & 0xff);
		}

		System.arraycopy(secondValue, 0, encoded, tailPos, secondValue.length);
		return encoded;
	}

	/**
	 * Delegates to ByteUtils.slice with the same arguments.
	 */
	public static byte[] subArray(final byte[] data, final int offset, final int length) {
		return ByteUtils.slice(data, offset, length);
	}
}
