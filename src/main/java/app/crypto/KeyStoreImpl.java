package app.crypto;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class KeyStoreImpl extends BaseCodec implements KeyStoreAccess {
	public AsymmetricKeyBase currentEntry = null;
	public String alias = "";
	public Vector entries = new Vector();
	public String subjectName = "";
	public int entryType = 0;
	public byte[] rawData;
	public String passphrase;
	public byte[] encodedCert;
	public byte[] certData;
	public Hashtable attributes;

	public KeyStoreImpl() {
		super(new Object());
		byte[] bytes = BaseCodec.EMPTY_BYTES;
		passphrase = "";
		encodedCert = bytes;
		certData = bytes;
		attributes = new Hashtable();
	}

	public static ChoiceElement newCertEntry(byte[] data) {
		ChoiceElement holder = new ChoiceElement();
		holder.decode(data);
		return holder;
	}

	public static void collectEntries(PathNode node, String keyAlias, Vector certificates, Vector keys) {
		if (node == null) {
			return;
		}
		if (node.matches(StringDecoder.decode("", 1443))) {
			PathNode child;
			if ((child = node.findChild(StringDecoder.decode("", 4))) != null) {
				CertRecord record = new CertRecord();
				int step;
				if (Integer.parseInt("0") != 0) {
					step = 5;
					record = null;
				} else {
					record.certificate = newCertEntry(ByteUtils.encodeString(child.getText()));
					step = 6;
				}
				if (step != 0) {
					record.alias = aliasOf(record.certificate);
				}
				certificates.add(record);
			}
		} else if (node.matches(StringDecoder.decode("", 201))) {
			KeyExchangeState keyState;
			(keyState = new KeyExchangeState()).state = 1;
			for (int index = 0; index < node.childCount; index++) {
				PathNode child;
				if ((child = node.childAt(index)).matches(StringDecoder.decode("", -89))) {
					keyState.privateKeyParams.publicExponent = ByteUtils.encodeString(child.getText());
				} else if (child.matches(StringDecoder.decode("", 6))) {
					keyState.privateKeyParams.modulus = ByteUtils.encodeString(child.getText());
				} else if (child.matches("")) {
					keyState.privateKeyParams.privateExponent = ByteUtils.encodeString(child.getText());
				} else if (child.matches("")) {
					keyState.privateKeyParams.prime1 = ByteUtils.encodeString(child.getText());
				} else if (child.matches("")) {
					keyState.privateKeyParams.prime2 = ByteUtils.encodeString(child.getText());
				} else if (child.matches(StringDecoder.decode("", 89))) {
					keyState.privateKeyParams.crtCoefficient = ByteUtils.encodeString(child.getText());
				}
			}
			keys.add(BufferUtil.createKey(keyState, keyAlias));
		} else if (node.matches(StringDecoder.decode("", 18))) {
			KeyExchangeState keyState;
			(keyState = new KeyExchangeState()).state = 2;
			for (int index = 0; index < node.childCount; index++) {
				PathNode child;
				if ((child = node.childAt(index)).matches("")) {
					keyState.publicKeyParams.modulus = ByteUtils.encodeString(child.getText());
				} else if (child.matches("")) {
					keyState.publicKeyParams.order = ByteUtils.encodeString(child.getText());
				} else if (child.matches("")) {
					keyState.publicKeyParams.generator = ByteUtils.encodeString(child.getText());
				} else if (child.matches("")) {
					keyState.publicKeyParams.publicValue = ByteUtils.encodeString(child.getText());
				} else if (child.matches("")) {
					keyState.publicKeyParams.seed = ByteUtils.encodeString(child.getText());
				}
			}
			keys.add(BufferUtil.createKey(keyState, keyAlias));
		} else {
			for (int index = 0; index < node.childCount; index++) {
				collectEntries(node.childAt(index), keyAlias, certificates, keys);
			}
		}
	}

	public static AsymmetricKeyBase parseEntry(byte[] data, String password, String headers, String encoding, String keyType, String keyAlias) {
		byte[] ivBytes = null;
		String cipherName = null;
		int binary;
		if (encoding != null && encoding.equalsIgnoreCase(StringDecoder.decodeAt(759, ""))) {
			binary = 1;
		} else {
			binary = 0;
		}
		KeyExchangeState keyState = new KeyExchangeState();
		if (headers != null && headers.length() > 0) {
			int pos = 0;
			headerLoop: while (headers.indexOf(58, pos) > 0) {
				String name = "";
				String value = "";
				for (; headers.charAt(pos) != ':'; pos++) {
					StringBuilder builder = new StringBuilder();
					char ch;
					if (Integer.parseInt("0") != 0) {
						ch = '\u0001';
					} else {
						builder = builder.append(name);
						ch = headers.charAt(pos);
					}
					name = builder.append(ch).toString();
				}
				while (true) {
					if (headers.charAt(pos) != ':' && headers.charAt(pos) != ' ') {
						String text = value;
						while (headers.charAt(pos) != '\r' && headers.charAt(pos) != '\n') {
							int next;
							// a backslash before a line break continues the value on the next line
							if (headers.charAt(pos) == '\\' && headers.length() > (next = pos + 1)
									&& (headers.charAt(next) == '\n' || headers.charAt(next) == '\r')) {
								for (; headers.charAt(pos) != '\n'; pos++) {}
								pos++;
							}
							StringBuilder builder = new StringBuilder();
							char ch;
							if (Integer.parseInt("0") != 0) {
								ch = '\u0001';
							} else {
								builder = builder.append(text);
								ch = headers.charAt(pos);
							}
							String appended = builder.append(ch).toString();
							pos++;
							text = appended;
						}
						while (true) {
							if (headers.charAt(pos) != ' ' && headers.charAt(pos) != '\r' && headers.charAt(pos) == '\n') {
								pos++;
								name = name.trim();
								if (Integer.parseInt("0") == 0) {
									text = text.trim();
								}
								if (name.equalsIgnoreCase(StringDecoder.decodeAt(33, ""))) {
									String[] parts;
									cipherName = (parts = ByteUtils.split(text, ",", true))[0];
									ivBytes = ByteUtils.transform(8, parts[1].getBytes());
								}
								continue headerLoop;
							}
							pos++;
						}
					}
					pos++;
				}
			}
		}
		AsymmetricKeyBase key;
		if (keyType.equalsIgnoreCase(StringDecoder.decodeAt(-62, ""))) {
			BufferUtil.decodeBlock(keyState, data, password);
			key = BufferUtil.createKey(keyState, keyAlias);
		} else if (keyType.equalsIgnoreCase(StringDecoder.decodeAt(1189, ""))) {
			BufferUtil.decodeBody(keyState, data);
			key = BufferUtil.createKey(keyState, keyAlias);
		} else if (binary != 0) {
			byte[] decoded = BufferUtil.normalizeBytes(data);
			if (cipherName == null && ivBytes == null && (keyType.equalsIgnoreCase(StringDecoder.decodeAt(3, ""))
					|| keyType.equalsIgnoreCase(StringDecoder.decodeAt(5, "")))) {
				BufferUtil.loadKeyBlob(keyState, decoded, false, keyType.equalsIgnoreCase(StringDecoder.decodeAt(87, "")), password);
				key = BufferUtil.createKey(keyState, keyAlias);
			} else if (keyType.equalsIgnoreCase(StringDecoder.decodeAt(93, ""))) {
				KeyExchangeState messageState = new KeyExchangeState();
				if (Integer.parseInt("0") != 0) {
					messageState = null;
				} else {
					BufferUtil.parseMessage(messageState, decoded, password);
				}
				key = BufferUtil.createKey(messageState, keyAlias);
			} else {
				byte[] plain = BufferUtil.transform(decoded, password, cipherName, ivBytes, false);
				int kind;
				if (Integer.parseInt("0") != 0) {
					plain = null;
					kind = 1;
				} else {
					kind = 0;
				}
				if (keyType.equalsIgnoreCase(StringDecoder.decodeAt(1071, ""))) {
					kind = 1;
				} else if (keyType.equalsIgnoreCase(StringDecoder.decodeAt(115, ""))) {
					kind = 2;
				} else if (keyType.equalsIgnoreCase(StringDecoder.decodeAt(-15, ""))) {
					kind = 3;
				}
				try {
					BufferUtil.loadKey(keyState, kind, plain);
				} catch (CodedException e) {
					throw new CodedException(280, StringDecoder.decodeAt(5, ""));
				}
				key = BufferUtil.createKey(keyState, keyAlias);
			}
		} else {
			String text = "";
			if (keyType.equalsIgnoreCase(StringDecoder.decodeAt(1829, ""))) {
				text = ByteUtils.decodeUtf8(ByteUtils.signWith(data, StringDecoder.decodeAt(55, "")));
			} else if (keyType.equalsIgnoreCase(StringDecoder.decodeAt(11, ""))) {
				text = ByteUtils.decodeUtf8(ByteUtils.signWith(data, StringDecoder.decodeAt(-37, "")));
			} else if (keyType.equalsIgnoreCase(StringDecoder.decodeAt(413, ""))) {
				text = ByteUtils.decodeUtf8(ByteUtils.signWith(data, StringDecoder.decodeAt(75, "")));
			} else if (keyType.equalsIgnoreCase(StringDecoder.decodeAt(237, ""))) {
				text = ByteUtils.decodeUtf8(ByteUtils.signWith(data, StringDecoder.decodeAt(-25, "")));
			}
			BufferUtil.loadConfig(keyState, text);
			key = BufferUtil.createKey(keyState, keyAlias);
		}
		if (key == null) {
			String message;
			if (Integer.parseInt("0") != 0) {
				message = null;
			} else {
				message = StringDecoder.decodeAt(26, "");
			}
			throw new CodedException(271, message);
		}
		return key;
	}

	// Stretches the password and salt into 48 bytes and fills key and iv from them.
	public static void deriveKeyIv(String password, String algorithm, byte[] salt, int rounds, byte[] key, byte[] iv) throws CryptoException {
		if (!BaseCodec.verbose) {
			if (algorithm.equalsIgnoreCase(StringDecoder.decodeAt(589, ""))) {
				byte[] derived = new byte[48];
				String blank = "0";
				int step;
				String marker;
				byte[] temp;
				if (Integer.parseInt("0") != 0) {
					step = 4;
					byte[] none = null;
					byte[] saved = derived;
					derived = none;
					marker = blank;
					temp = saved;
				} else {
					temp = new byte[32];
					step = 2;
					marker = "0";
				}
				String marker2;
				byte[] output;
				if (step != 0) {
					byte[] buffer = new byte[32];
					int reset = 0;
					marker2 = "0";
					output = temp;
					temp = buffer;
					step = reset;
				} else {
					step += 14;
					output = null;
					marker2 = marker;
				}
				int remaining;
				if (Integer.parseInt(marker2) != 0) {
					int nextStep = step + 6;
					byte[] none = null;
					remaining = 1;
					temp = none;
					step = nextStep;
				} else {
					remaining = 48;
					step += 12;
					marker2 = "0";
				}
				String marker3;
				int amount;
				if (step != 0) {
					int total = remaining + 32;
					int reset = 0;
					marker3 = "0";
					amount = total;
					step = reset;
				} else {
					step += 10;
					amount = 1;
					marker3 = marker2;
				}
				int divisor;
				if (Integer.parseInt(marker3) != 0) {
					step += 13;
					divisor = 0;
				} else {
					amount--;
					divisor = 32;
					step += 15;
					marker3 = "0";
				}
				int stride;
				if (step != 0) {
					int quotient = amount / divisor;
					int reset = 0;
					marker3 = "0";
					amount = remaining;
					stride = quotient;
					step = reset;
				} else {
					step += 12;
					stride = 1;
				}
				int one;
				if (Integer.parseInt(marker3) != 0) {
					step += 7;
					one = 0;
				} else {
					amount += stride;
					one = 1;
					step += 6;
					marker3 = "0";
				}
				if (step != 0) {
					amount = (amount - one) / stride;
					step = 0;
					marker3 = "0";
				} else {
					step += 15;
				}
				int keyLength;
				if (Integer.parseInt(marker3) != 0) {
					step += 8;
					amount = 1;
					keyLength = 1;
				} else {
					step += 2;
					marker3 = "0";
					keyLength = remaining;
				}
				String marker4;
				int digestIndex;
				if (step != 0) {
					int index = 6;
					int reset = 0;
					marker4 = "0";
					digestIndex = index;
					step = reset;
				} else {
					step += 8;
					digestIndex = 1;
					marker4 = marker3;
				}
				String digestName;
				if (Integer.parseInt(marker4) != 0) {
					step += 15;
					digestName = null;
				} else {
					digestName = StringDecoder.decodeAt(digestIndex, "");
					step += 15;
					marker4 = "0";
				}
				CipherBase digest;
				int step2;
				if (step != 0) {
					(digest = ByteArrays.parseBlock(digestName)).initialize();
					step2 = 0;
					marker4 = "0";
				} else {
					step2 = step + 9;
					digest = null;
				}
				byte[] passwordBytes;
				if (Integer.parseInt(marker4) != 0) {
					int nextStep = step2 + 14;
					passwordBytes = null;
					step2 = nextStep;
				} else {
					passwordBytes = password.getBytes();
					step2 += 4;
					marker4 = "0";
				}
				byte[] passwordHash;
				if (step2 != 0) {
					passwordHash = digest.doFinal(passwordBytes, 0, passwordBytes.length);
					step2 = 0;
					marker4 = "0";
				} else {
					step2 += 15;
					passwordHash = null;
				}
				if (Integer.parseInt(marker4) != 0) {
					step2 += 5;
				} else {
					passwordHash = ByteArrays.getData(digest);
					step2 += 15;
					marker4 = "0";
				}
				int saltLength;
				if (step2 != 0) {
					saltLength = salt.length;
					marker4 = "0";
				} else {
					saltLength = 1;
					passwordHash = null;
				}
				byte[] countSalt;
				if (Integer.parseInt(marker4) != 0) {
					countSalt = null;
				} else {
					countSalt = new byte[saltLength + 4];
				}
				System.arraycopy(salt, 0, countSalt, 0, salt.length);
				int count = 1;
				while (remaining > 0) {
					// the block counter is appended big-endian after the salt
					countSalt[salt.length] = (byte) ((count & ~0xffffff) >> 24);
					String marker5 = "0";
					int loopStep;
					if (Integer.parseInt("0") != 0) {
						loopStep = 14;
					} else {
						countSalt[salt.length + 1] = (byte) ((count & 0xff0000) >> 16);
						loopStep = 11;
						marker5 = "0";
					}
					int loopStep2;
					String marker6;
					if (loopStep != 0) {
						countSalt[salt.length + 2] = (byte) ((count & 0xff00) >> 8);
						loopStep2 = 0;
						marker6 = "0";
					} else {
						loopStep += 13;
						loopStep2 = loopStep;
						marker6 = marker5;
					}
					if (Integer.parseInt(marker6) != 0) {
						loopStep2 += 15;
					} else {
						countSalt[salt.length + 3] = (byte) (count & 0xff);
						loopStep2 += 15;
						marker6 = "0";
					}
					String marker7;
					byte[] saltHash;
					if (loopStep2 != 0) {
						digest.initialize();
						byte[] hashed = digest.doFinal(countSalt, 0, countSalt.length);
						int reset = 0;
						marker7 = "0";
						saltHash = hashed;
						loopStep2 = reset;
					} else {
						loopStep2 += 10;
						saltHash = null;
						marker7 = marker6;
					}
					int loopStep3;
					if (Integer.parseInt(marker7) != 0) {
						loopStep3 = loopStep2 + 10;
					} else {
						saltHash = ByteArrays.getData(digest);
						loopStep3 = loopStep2 + 3;
					}
					if (loopStep3 != 0) {
						BlowfishCore.hash(passwordHash, saltHash, output);
					}
					System.arraycopy(output, 0, temp, 0, temp.length);
					for (int round = 1; round < rounds; round++) {
						digest.initialize();
						int roundStep;
						byte[] roundHash;
						if (Integer.parseInt("0") != 0) {
							roundStep = 6;
							roundHash = null;
						} else {
							roundHash = digest.doFinal(temp, 0, temp.length);
							roundStep = 11;
						}
						if (roundStep != 0) {
							roundHash = ByteArrays.getData(digest);
						}
						BlowfishCore.hash(passwordHash, roundHash, temp);
						for (int index = 0; index < 32; index++) {
							output[index] ^= temp[index];
						}
					}
					int limit;
					if (amount > remaining) {
						limit = remaining;
					} else {
						limit = amount;
					}
					int written = 0;
					// output bytes are spread over the result with the computed stride
					while (true) {
						if (written >= limit) {
							written = amount;
							break;
						}
						int scaled;
						int offset;
						int base;
						if (Integer.parseInt("0") != 0) {
							int zero = 0;
							scaled = written;
							offset = zero;
							base = stride;
						} else {
							int product = written * stride;
							offset = 1;
							scaled = product;
							base = count;
						}
						int dest;
						if ((dest = base - offset + scaled) >= keyLength) {
							break;
						}
						derived[dest] = output[written];
						written++;
					}
					remaining -= written;
					count++;
					amount = limit;
				}
				System.arraycopy(derived, 0, key, 0, key.length);
				System.arraycopy(derived, 32, iv, 0, iv.length);
			}
			return;
		}
		throw new CryptoException(StringDecoder.decodeAt(3, ""));
	}

	public static String aliasOf(ChoiceElement certificate) {
		return BufferUtil.normalizeDn(certificate.sequence.firstField.clientKeyExchange);
	}

	@Override
	public void setKeyEntry(int type, byte[] data, String password) {
		this.passphrase = password;
		int step;
		if (Integer.parseInt("0") != 0) {
			step = 14;
		} else {
			this.entryType = type;
			step = 15;
		}
		byte[] copy;
		KeyStoreImpl target;
		if (step != 0) {
			copy = ByteUtils.copyBytes(data);
			target = this;
		} else {
			target = null;
			copy = null;
		}
		target.rawData = copy;
		String text = ByteUtils.decodeTrimmed(data);
		if (type == 6 || type == 8 || type == 13 || type == 14 || type == 16 || type == 18) {
			text = ByteUtils.decodeUtf8(data = BufferUtil.readFileBytes(text));
		}
		if (!ByteUtils.isEmpty(text)) {
			Vector list = this.entries;
			PatternMatcher codec;
			int initialCount;
			if (Integer.parseInt("0") != 0) {
				codec = null;
				initialCount = 1;
			} else {
				initialCount = list.size();
				codec = BufferUtil.tokenCodec;
			}
			PatternCursor cursor;
			if ((cursor = codec.matcher(text)).found) {
				do {
					String whole = cursor.group(0);
					String blank = "0";
					int step2;
					String marker;
					String keyType;
					if (Integer.parseInt("0") != 0) {
						step2 = 9;
						String none = null;
						String saved = whole;
						whole = none;
						marker = blank;
						keyType = saved;
					} else {
						keyType = cursor.group(3);
						step2 = 10;
						marker = "0";
					}
					String marker2;
					String label;
					if (step2 != 0) {
						String fifth = cursor.group(5);
						int reset = 0;
						marker2 = "0";
						label = keyType;
						keyType = fifth;
						step2 = reset;
					} else {
						step2 += 15;
						label = null;
						marker2 = marker;
					}
					String headers;
					if (Integer.parseInt(marker2) != 0) {
						step2 += 13;
						String none = null;
						String saved = keyType;
						keyType = none;
						headers = saved;
					} else {
						headers = cursor.group(7);
						step2 += 13;
					}
					String encoding;
					if (step2 != 0) {
						String eighth = cursor.group(8);
						String seventh = headers;
						headers = eighth;
						encoding = seventh;
					} else {
						encoding = null;
					}
					String body = cursor.group(9);
					if (label == null || label.length() == 0) {
						switch (type) {
							case 6:
							case 7:
							case 8:
							case 9:
								throw new CodedException(271, StringDecoder.decodeAt(1681, ""));
							case 10:
							case 13:
								keyType = StringDecoder.decodeAt(Integer.parseInt("0") != 0 ? 1 : -8, "") + encoding;
								break;
							default:
								break;
						}
						String currentPassphrase;
						if ((currentPassphrase = this.passphrase) != null && currentPassphrase.length() > 0) {
							encoding = StringDecoder.decodeAt(-48, "");
						} else {
							encoding = StringDecoder.decodeAt(663, "");
						}
					}
					if (label != null && label.equalsIgnoreCase(StringDecoder.decodeAt(3, ""))) {
						CertRecord record = new CertRecord();
						int step3;
						if (Integer.parseInt("0") != 0) {
							int skip = 5;
							record = null;
							step3 = skip;
						} else {
							record.certificate = newCertEntry(BufferUtil.normalizeBytes(body.getBytes()));
							step3 = 11;
						}
						if (step3 != 0) {
							record.alias = aliasOf(record.certificate);
						}
						this.entries.add(record);
					} else {
						if (encoding.equalsIgnoreCase(StringDecoder.decodeAt(98, ""))) {
							this.encodedCert = whole.getBytes();
						}
						String currentPassphrase = this.passphrase;
						String currentAlias = this.alias;
						this.currentEntry = parseEntry(ByteUtils.getBytes(body), currentPassphrase, headers, encoding, keyType, currentAlias);
					}
				} while (cursor.advance());
			} else if (type != 8 && type != 9) {
				if (type != 13 && type != 10) {
					if (type != 14 && type != 15) {
						if (type != 16 && type != 17) {
							if (type != 19 && type != 18) {
								if (type != 7 && type != 6) {
									if (type != 20) {
										String message;
										if (Integer.parseInt("0") != 0) {
											message = null;
										} else {
											message = StringDecoder.decodeAt(-29, "");
										}
										throw new CodedException(271, message);
									}
									throw new CodedException(702, StringDecoder.decodeAt(19, ""));
								}
								try {
									CertRecord record = new CertRecord();
									int step2;
									if (Integer.parseInt("0") != 0) {
										int skip = 14;
										record = null;
										step2 = skip;
									} else {
										record.certificate = newCertEntry(BufferUtil.normalizeBytes(data));
										step2 = 7;
									}
									if (step2 != 0) {
										record.alias = aliasOf(record.certificate);
									}
									this.entries.add(record);
								} catch (CodedException e) {
									int step2;
									int messageIndex;
									String blank;
									if (Integer.parseInt("0") != 0) {
										step2 = 11;
										messageIndex = 1;
										blank = null;
									} else {
										messageIndex = 108;
										blank = "0";
										step2 = 9;
									}
									String message;
									if (step2 != 0) {
										message = StringDecoder.decodeAt(messageIndex, blank);
									} else {
										message = null;
									}
									throw new CodedException(271, message);
								}
							} else {
								KeyExchangeState keyState = new KeyExchangeState();
								int step2;
								if (Integer.parseInt("0") != 0) {
									int skip = 14;
									keyState = null;
									step2 = skip;
								} else {
									BufferUtil.parseAttributes(keyState, text);
									step2 = 5;
								}
								Hashtable table;
								KeyStoreImpl owner;
								if (step2 != 0) {
									table = keyState.attributes;
									owner = this;
								} else {
									owner = null;
									table = null;
								}
								owner.attributes = table;
								if (!keyState.hasRequiredData()) {
									String exported = BufferUtil.exportKey(keyState);
									int step3;
									byte[] exportedBytes;
									int factor;
									int base;
									if (Integer.parseInt("0") != 0) {
										step3 = 4;
										exportedBytes = null;
										factor = 1;
										base = 0;
									} else {
										exportedBytes = ByteUtils.getBytesUtf8(exported);
										factor = 5;
										base = 57;
										step3 = 6;
									}
									String blank;
									if (step3 != 0) {
										factor = base * factor;
										blank = "0";
									} else {
										blank = null;
									}
									this.encodedCert = ByteUtils.wrapBytes(exportedBytes, StringDecoder.decodeAt(factor, blank));
								}
								this.currentEntry = BufferUtil.createKey(keyState, this.alias);
							}
						} else {
							if (text.indexOf(StringDecoder.decodeAt(1073, "")) < 0 && text.indexOf(StringDecoder.decodeAt(6, "")) < 0
									&& text.indexOf(StringDecoder.decodeAt(4, "")) < 0) {
								throw new CodedException(271, StringDecoder.decodeAt(2623, ""));
							}
							XmlDocument document = new XmlDocument(null, new Object());
							String blank = "0";
							XmlDocument parser;
							String marker;
							int step2;
							if (Integer.parseInt("0") != 0) {
								int skip = 8;
								parser = null;
								marker = blank;
								step2 = skip;
							} else {
								document.setLenient(true);
								step2 = 11;
								marker = "0";
								parser = document;
							}
							int step3;
							String marker2;
							if (step2 != 0) {
								parser.parse(text);
								step3 = 0;
								marker2 = "0";
							} else {
								step2 += 8;
								step3 = step2;
								marker2 = marker;
							}
							Vector keys;
							if (Integer.parseInt(marker2) != 0) {
								step3 += 6;
								keys = null;
							} else {
								keys = new Vector();
								step3 += 11;
								marker2 = "0";
							}
							String marker3;
							Vector collected;
							PathNode root;
							if (step3 != 0) {
								PathNode rootNode = parser.rootContext;
								int reset = 0;
								marker3 = "0";
								collected = keys;
								root = rootNode;
								step3 = reset;
							} else {
								step3 += 10;
								root = null;
								collected = null;
								marker3 = marker2;
							}
							String keyAlias;
							KeyStoreImpl owner;
							if (Integer.parseInt(marker3) != 0) {
								step3 += 5;
								keyAlias = null;
								owner = null;
							} else {
								keyAlias = this.alias;
								step3 += 12;
								owner = this;
							}
							if (step3 != 0) {
								collectEntries(root, keyAlias, owner.entries, collected);
							}
							if (this.entries.size() <= 0 && collected.size() <= 0) {
								throw new CodedException(271, StringDecoder.decodeAt(66, ""));
							}
							if (collected.size() > 0) {
								this.currentEntry = (AsymmetricKeyBase) collected.get(0);
							}
						}
					} else {
						KeyExchangeState keyState = new KeyExchangeState();
						if (Integer.parseInt("0") != 0) {
							keyState = null;
						} else {
							BufferUtil.parseProtected(keyState, text, this.passphrase);
						}
						this.currentEntry = BufferUtil.createKey(keyState, this.alias);
					}
				} else {
					PatternCursor spec;
					if ((spec = BufferUtil.cipherSpec.matcher(text)).found) {
						data = ByteUtils.decodeLatin(spec.group(6));
					}
					this.encodedCert = data;
					this.currentEntry = parseEntry(data, "", "", StringDecoder.decodeAt(1395, ""),
							StringDecoder.decodeAt(22, ""), this.alias);
				}
			} else {
				try {
					CertRecord record = new CertRecord();
					int step2;
					if (Integer.parseInt("0") != 0) {
						int skip = 9;
						record = null;
						step2 = skip;
					} else {
						record.certificate = newCertEntry(BufferUtil.normalizeBytes(data));
						step2 = 2;
					}
					if (step2 != 0) {
						record.alias = aliasOf(record.certificate);
					}
					this.entries.add(record);
				} catch (CodedException e) {
					throw new CodedException(e, 271, StringDecoder.decodeAt(6, ""));
				}
			}
			AsymmetricKeyBase entry;
			// a private key without any certificate gets a generated self-signed one
			if (this.entries.size() == initialCount && (entry = this.currentEntry) != null && entry.privateKey != null) {
				CertRecord record = new CertRecord();
				String blank = "0";
				CertRecord generatedRecord;
				String marker;
				int step2;
				if (Integer.parseInt("0") != 0) {
					int skip = 13;
					generatedRecord = null;
					marker = blank;
					step2 = skip;
				} else {
					AsymmetricKeyBase source = this.currentEntry;
					ChoiceElement holder = new ChoiceElement();
					KeyExchangeState keyState = new KeyExchangeState();
					BufferUtil.copyParams(keyState, source);
					try {
						holder.sequence = BufferUtil.createCertificate(keyState, StringDecoder.decodeAt(94, "") + ByteUtils.randomUuid(), 1, 0, 365, null, null,
								StringDecoder.decodeAt(2491, ""));
					} catch (CryptoException e) {
						throw new CodedException(e);
					}
					record.certificate = holder;
					step2 = 7;
					marker = "0";
					generatedRecord = record;
				}
				String marker2;
				ChoiceElement certificate;
				KeyStoreImpl owner;
				if (step2 != 0) {
					ChoiceElement recordCertificate = generatedRecord.certificate;
					step2 = 0;
					marker2 = "0";
					certificate = recordCertificate;
					owner = this;
				} else {
					step2 += 4;
					KeyStoreImpl none = null;
					certificate = null;
					owner = none;
					marker2 = marker;
				}
				int step3;
				if (Integer.parseInt(marker2) != 0) {
					step3 = step2 + 9;
				} else {
					ByteUtils.inspect(owner.encodedOf(certificate));
					step3 = step2 + 5;
					marker2 = "0";
				}
				if (step3 != 0) {
					generatedRecord.alias = aliasOf(generatedRecord.certificate);
					marker2 = "0";
				}
				if (Integer.parseInt(marker2) == 0) {
					generatedRecord.generated = true;
				}
				this.entries.add(generatedRecord);
			}
		}
	}

	public CertificateDetails getEntry(String fingerprint) {
		String blank = "";
		String marker;
		if (Integer.parseInt("0") != 0) {
			marker = null;
		} else {
			marker = "";
		}
		return lookupEntry(blank, marker, "", null, fingerprint);
	}

	@Override
	public CertificateDetails getSecretKey(String name, byte[] encoded) {
		String blank = "";
		String marker;
		if (Integer.parseInt("0") != 0) {
			marker = null;
		} else {
			marker = "";
		}
		return lookupEntry(blank, marker, name, encoded, null);
	}

	public CertificateDetails lookupEntry(String issuer, String serial, String name, byte[] encoded, String fingerprint) {
		CertRecord match = null;
		if (fingerprint != null) {
			fingerprint = fingerprint.toLowerCase();
		}
		int index = 0;
		CertRecord found;
		while (true) {
			if (index >= entries.size()) {
				found = match;
				break;
			}
			found = (CertRecord) entries.get(index);
			if (fingerprint != null && fingerprint.length() > 0) {
				String hash;
				// the fingerprint length tells which digest to compare
				if (fingerprint.length() == 32) {
					if (found.hash128.length() == 0 && found.certificate != null) {
						int step;
						int algorithmIndex;
						String blank;
						if (Integer.parseInt("0") != 0) {
							step = 11;
							algorithmIndex = 1;
							blank = null;
						} else {
							algorithmIndex = 4;
							blank = "0";
							step = 9;
						}
						String algorithmName;
						CertRecord source;
						if (step != 0) {
							algorithmName = StringDecoder.decodeAt(algorithmIndex, blank);
							source = found;
						} else {
							algorithmName = null;
							source = null;
						}
						found.hash128 = BufferUtil.encryptToText(algorithmName, source.certificate.encodeToBytes());
					}
					hash = found.hash128;
				} else if (fingerprint.length() == 40) {
					if (found.hash160.length() == 0 && found.certificate != null) {
						int step;
						int algorithmIndex;
						if (Integer.parseInt("0") != 0) {
							step = 11;
							algorithmIndex = 1;
						} else {
							algorithmIndex = 231;
							step = 4;
						}
						String algorithmName;
						if (step != 0) {
							algorithmName = StringDecoder.decodeAt(algorithmIndex, "");
						} else {
							algorithmName = null;
						}
						found.hash160 = BufferUtil.encryptToText(algorithmName, found.certificate.encodeToBytes());
					}
					hash = found.hash160;
				} else {
					if (fingerprint.length() != 64) {
						throw new CodedException(272, StringDecoder.decodeAt(925, ""));
					}
					if (found.hash256.length() == 0 && found.certificate != null) {
						int step;
						int algorithmIndex;
						String blank;
						if (Integer.parseInt("0") != 0) {
							step = 6;
							algorithmIndex = 1;
							blank = null;
						} else {
							algorithmIndex = 14;
							blank = "0";
							step = 5;
						}
						String algorithmName;
						CertRecord source;
						if (step != 0) {
							algorithmName = StringDecoder.decodeAt(algorithmIndex, blank);
							source = found;
						} else {
							algorithmName = null;
							source = null;
						}
						found.hash256 = BufferUtil.encryptToText(algorithmName, source.certificate.encodeToBytes());
					}
					hash = found.hash256;
				}
				if (hash.equals(fingerprint)) {
					break;
				}
			} else if (issuer.length() > 0 && serial.length() > 0) {
				ChoiceElement certificate = found.certificate;
				int step;
				String certIssuer;
				if (Integer.parseInt("0") != 0) {
					step = 15;
					certIssuer = null;
				} else {
					certIssuer = issuerOf(certificate);
					step = 14;
				}
				String certSerial;
				if (step != 0) {
					certSerial = fingerprintOf(found.certificate);
				} else {
					certSerial = null;
				}
				if (certIssuer.equals(issuer) && certSerial.toUpperCase().equals(serial.toUpperCase())) {
					match = found;
				}
			} else {
				String certAlias = aliasOf(found.certificate);
				if (name.equals("") || ByteUtils.matches(certAlias, name) || BufferUtil.normalizeDn(certAlias).equalsIgnoreCase(BufferUtil.normalizeDn(name))) {
					break;
				}
				if (match == null) {
					if (certAlias.toLowerCase().indexOf(name.toLowerCase()) <= -1) {
						String normalized = BufferUtil.normalizeDn(certAlias);
						String lowerName;
						if (Integer.parseInt("0") != 0) {
							lowerName = null;
						} else {
							normalized = normalized.toLowerCase();
							lowerName = name.toLowerCase();
						}
						if (normalized.indexOf(BufferUtil.normalizeDn(lowerName)) > -1) {
							match = found;
						}
					} else {
						match = found;
					}
				}
				if (ByteUtils.bytesEqual(encoded, encodedOf(found.certificate))) {
					match = found;
				}
			}
			index++;
		}
		CertificateDetails details = new CertificateDetails();
		byte[] cert;
		if ((cert = this.encodedCert) != null && cert.length > 0) {
			details.setEncoded(cert);
			int keyType;
			if ((keyType = this.currentEntry.keySize) == 1) {
				details.algorithm = StringDecoder.decodeAt(1357, "");
			} else if (keyType == 2) {
				details.algorithm = StringDecoder.decodeAt(6, "");
			} else if (keyType == 3) {
				details.algorithm = StringDecoder.decodeAt(120, "");
			} else if (keyType == 4) {
				details.algorithm = StringDecoder.decodeAt(1519, "");
			}
			PatternMatcher codec;
			byte[] certBytes;
			if (Integer.parseInt("0") != 0) {
				codec = null;
				certBytes = null;
			} else {
				codec = BufferUtil.tokenCodec;
				certBytes = this.encodedCert;
			}
			String certText = ByteUtils.bytesToString(certBytes);
			byte[] normalized;
			if (!new PatternCursor(certText, codec.pattern.matcher(certText)).found) {
				normalized = BufferUtil.normalizeBytes(this.encodedCert);
			} else {
				byte[] original = normalized = this.encodedCert;
				PatternMatcher tokenCodec = BufferUtil.tokenCodec;
				String originalText = ByteUtils.bytesToString(original);
				PatternCursor cursor;
				if ((cursor = new PatternCursor(originalText, tokenCodec.pattern.matcher(originalText))).found) {
					normalized = BufferUtil.normalizeBytes(ByteUtils.getBytesUtf8(cursor.group(9)));
				}
			}
			BufferUtil.encryptToText(StringDecoder.decodeAt(477, ""), normalized);
			if (Integer.parseInt("0") == 0) {
				details.fingerprint = BufferUtil.encryptToText(StringDecoder.decodeAt(45, ""), normalized);
			}
			details.extraFingerprint = BufferUtil.encryptToText(StringDecoder.decodeAt(-14, ""), normalized);
			AsymmetricKeyBase entry;
			if ((entry = this.currentEntry) != null) {
				entry.getKeySize();
			}
		} else if (found != null) {
			ChoiceElement certificate = found.certificate;
			String blank = "0";
			int step;
			if (Integer.parseInt("0") != 0) {
				step = 12;
			} else {
				subjectName = aliasOf(certificate);
				step = 10;
				blank = "0";
			}
			String marker;
			byte[] certBytes;
			if (step != 0) {
				byte[] bytes = encodedOf(found.certificate);
				int reset = 0;
				marker = "0";
				certBytes = bytes;
				step = reset;
			} else {
				step += 7;
				certBytes = null;
				marker = blank;
			}
			if (Integer.parseInt(marker) != 0) {
				step += 12;
				certBytes = null;
			} else {
				details.setEncoded(certBytes);
				step += 15;
				marker = "0";
			}
			if (step != 0) {
				details.notBefore = notBeforeOf(found.certificate);
				step = 0;
				marker = "0";
			} else {
				step += 10;
			}
			if (Integer.parseInt(marker) != 0) {
				step += 14;
			} else {
				details.notAfter = notAfterOf(found.certificate);
				step += 5;
				marker = "0";
			}
			if (step != 0) {
				details.keyUsage = keyUsageOf(found.certificate);
				step = 0;
				marker = "0";
			} else {
				step += 9;
			}
			if (Integer.parseInt(marker) != 0) {
				step += 14;
			} else {
				details.issuer = issuerOf(found.certificate);
				step += 10;
				marker = "0";
			}
			if (step != 0) {
				details.issuerName = BufferUtil.formatName(found.certificate.sequence.firstField.certificate, true);
				step = 0;
				marker = "0";
			} else {
				step += 4;
			}
			if (Integer.parseInt(marker) != 0) {
				step += 13;
			} else {
				details.alias = found.alias;
				step += 12;
				marker = "0";
			}
			if (step != 0) {
				details.algorithm = serialOf(found.certificate);
				step = 0;
				marker = "0";
			} else {
				step += 4;
			}
			if (Integer.parseInt(marker) != 0) {
				step += 13;
			} else {
				BufferUtil.keySize(found.certificate.sequence.firstField.finished);
				step += 6;
				marker = "0";
			}
			if (step != 0) {
				details.serial = fingerprintOf(found.certificate);
				step = 0;
				marker = "0";
			} else {
				step += 5;
			}
			if (Integer.parseInt(marker) != 0) {
				step += 12;
			} else {
				details.signatureAlgorithm = subjectOf(found.certificate);
				step += 6;
				marker = "0";
			}
			if (step != 0) {
				details.subject = subjectName;
				step = 0;
				marker = "0";
			} else {
				step += 6;
			}
			if (Integer.parseInt(marker) != 0) {
				step += 9;
			} else {
				details.subjectName = BufferUtil.formatName(found.certificate.sequence.firstField.clientKeyExchange, true);
				step += 4;
				marker = "0";
			}
			if (step != 0) {
				BufferUtil.encryptToText(StringDecoder.decodeAt(3, ""), certBytes);
				step = 0;
				marker = "0";
			} else {
				step += 13;
			}
			if (Integer.parseInt(marker) != 0) {
				step += 8;
			} else {
				details.fingerprint = BufferUtil.encryptToText(StringDecoder.decodeAt(399, ""), certBytes);
				step += 3;
				marker = "0";
			}
			if (step != 0) {
				details.extraFingerprint = BufferUtil.encryptToText(StringDecoder.decodeAt(325, ""), certBytes);
				step = 0;
				marker = "0";
			} else {
				step += 4;
			}
			int step2;
			if (Integer.parseInt(marker) != 0) {
				step2 = step + 14;
			} else {
				signatureAlgOf(found.certificate);
				step2 = step + 14;
			}
			if (step2 != 0) {
				details.note = found.note;
			}
			details.generated = found.generated;
		} else if (this.currentEntry == null) {
			throw new CodedException(272, StringDecoder.decodeAt(987, ""));
		}
		certData = details.encoded;
		return details;
	}

	public byte[] encodedOf(ChoiceElement certificate) {
		return ByteUtils.copyBytes(certificate.encodeToBytes());
	}

	public String notBeforeOf(ChoiceElement certificate) {
		AsnSequence content = certificate.sequence;
		TimeValue start;
		if (Integer.parseInt("0") != 0) {
			start = null;
		} else {
			start = content.firstField.serverKeyExchange.firstStage;
		}
		int timeType = start.tag;
		AsnSequence otherContent = certificate.sequence;
		int step;
		TimeObject time;
		if (Integer.parseInt("0") != 0) {
			step = 7;
			time = null;
		} else {
			time = otherContent.firstField.serverKeyExchange.firstStage;
			step = 10;
		}
		Date date;
		if (step != 0) {
			date = BufferUtil.parseDate(timeType, time.text);
		} else {
			date = null;
		}
		return DateParser.format2(date, StringDecoder.decode("", 6));
	}

	public String notAfterOf(ChoiceElement certificate) {
		AsnSequence content = certificate.sequence;
		String blank = "0";
		int step;
		TimeValue end;
		if (Integer.parseInt("0") != 0) {
			step = 14;
			end = null;
		} else {
			end = content.firstField.serverKeyExchange.secondStage;
			step = 9;
			blank = "0";
		}
		AsnSequence otherContent;
		String marker;
		int timeType;
		if (step != 0) {
			int type = end.tag;
			otherContent = certificate.sequence;
			int reset = 0;
			marker = "0";
			timeType = type;
			step = reset;
		} else {
			step += 7;
			int fallback = 1;
			AsnSequence none = null;
			timeType = fallback;
			otherContent = none;
			marker = blank;
		}
		TimeObject time;
		if (Integer.parseInt(marker) != 0) {
			step += 7;
			time = null;
		} else {
			time = otherContent.firstField.serverKeyExchange.secondStage;
			step += 3;
		}
		return DateParser.format2(step != 0 ? BufferUtil.parseDate(timeType, time.text) : null, StringDecoder.decodeAt(58, ""));
	}

	public Vector keyUsageOf(ChoiceElement certificate) {
		if (certificate.sequence.firstField.handshakeMessage.lengthEnabled) {
			DerSequence sequence = new DerSequence();
			sequence.decode(certificate.sequence.firstField.handshakeMessage.content);
			return BufferUtil.parseKeyValues(sequence);
		}
		return new Vector();
	}

	public String issuerOf(ChoiceElement certificate) {
		return BufferUtil.normalizeDn(certificate.sequence.firstField.certificate);
	}

	public String serialOf(ChoiceElement certificate) {
		return BufferUtil.formatFlags(certificate.sequence.firstField.finished);
	}

	public String fingerprintOf(ChoiceElement certificate) {
		AsnSequence content = certificate.sequence;
		byte[] bytes;
		if (Integer.parseInt("0") != 0) {
			bytes = null;
		} else {
			bytes = content.firstField.clientHello.content;
		}
		BigInteger number = new BigInteger(1, bytes);
		String text;
		if (Integer.parseInt("0") != 0) {
			text = null;
		} else {
			text = number.toString(16).toUpperCase();
		}
		for (int length = text.length(); length < bytes.length * 2; length++) {
			StringBuilder builder = new StringBuilder();
			if (Integer.parseInt("0") == 0) {
				builder = builder.append("0");
			}
			text = builder.append(text).toString();
		}
		return text;
	}

	public String subjectOf(ChoiceElement certificate) {
		AsnSequence content = certificate.sequence;
		String algorithmId;
		if (Integer.parseInt("0") != 0) {
			algorithmId = null;
		} else {
			algorithmId = content.secondField.algorithm.oid;
		}
		return BufferUtil.mapAlgorithmName(algorithmId);
	}

	public String signatureAlgOf(ChoiceElement certificate) {
		int version;
		if ((version = ((IntegerValue) certificate.sequence.firstField.extensions.child).value) != 0) {
			if (version != 1) {
				if (version != 2) {
					return "";
				}
				return StringDecoder.decodeAt(46, "");
			}
			return StringDecoder.decodeAt(79, "");
		}
		return StringDecoder.decodeAt(42, "");
	}

	@Override
	public PrivateKey getPrivateKey(String name) {
		if (this.currentEntry != null) {
			return this.currentEntry.privateKey;
		}
		return null;
	}

	@Override
	public PublicKey getPublicKey(String name, byte[] encoded) {
		AsymmetricKeyBase entry;
		if ((entry = this.currentEntry) != null) {
			return entry.publicKey;
		}
		CertRecord match = null;
		for (int index = 0; index < this.entries.size(); index++) {
			Vector list = this.entries;
			CertRecord record;
			if (Integer.parseInt("0") != 0) {
				record = null;
			} else {
				record = (CertRecord) list.get(index);
			}
			if (name.equals("") || aliasOf(record.certificate).equals(name) || match == null && aliasOf(record.certificate).indexOf(name) > -1) {
				match = record;
			}
			if (ByteUtils.bytesEqual(encoded, encodedOf(record.certificate))) {
				match = record;
			}
		}
		return publicKeyOf(match != null ? match.certificate : null);
	}

	public PublicKey publicKeyOf(ChoiceElement certificate) {
		if (certificate == null) {
			return null;
		}
		return BufferUtil.toPublicKey(certificate.sequence.firstField.finished);
	}

	@Override
	public String decryptString(String name, byte[] encoded) {
		CertRecord match = null;
		for (int index = 0; index < this.entries.size(); index++) {
			Vector list = this.entries;
			CertRecord record;
			if (Integer.parseInt("0") != 0) {
				record = null;
			} else {
				record = (CertRecord) list.get(index);
			}
			if (name.equals("") || aliasOf(record.certificate).equals(name) || match == null && aliasOf(record.certificate).indexOf(name) > -1) {
				match = record;
			}
			if (ByteUtils.bytesEqual(encoded, encodedOf(record.certificate))) {
				match = record;
			}
		}
		byte[] keyBytes = BaseCodec.EMPTY_BYTES;
		PublicKey none = null;
		ChoiceElement certificate;
		PublicKey publicKey;
		if (match != null && (certificate = match.certificate) != null) {
			PublicKey found;
			if (Integer.parseInt("0") != 0) {
				found = null;
			} else {
				found = publicKeyOf(certificate);
			}
			serialOf(match.certificate);
			publicKey = found;
		} else {
			AsymmetricKeyBase entry;
			if ((entry = this.currentEntry) != null) {
				KeyStoreImpl owner;
				if (Integer.parseInt("0") != 0) {
					owner = null;
					publicKey = null;
				} else {
					publicKey = entry.publicKey;
					owner = this;
				}
				if (owner.currentEntry.keySize == 1) {
					StringDecoder.decodeAt(19, "");
				} else {
					int keyType;
					if ((keyType = this.currentEntry.keySize) == 2) {
						StringDecoder.decodeAt(64, "");
					} else if (keyType == 3) {
						StringDecoder.decodeAt(18, "");
					} else if (keyType == 4) {
						StringDecoder.decodeAt(5, "");
					}
				}
			} else {
				publicKey = none;
			}
		}
		if (publicKey != null) {
			keyBytes = publicKey.getEncoded();
		}
		return ByteUtils.decodeUtf8(ByteUtils.signWith(keyBytes, StringDecoder.decodeAt(6, "")));
	}

	@Override
	public boolean containsAlias(String name) {
		try {
			if (this.currentEntry == null) {
				return false;
			}
			return this.currentEntry.privateKey != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public String findAlias(String name) {
		return "";
	}

	@Override
	public int size2() {
		AsymmetricKeyBase entry;
		if ((entry = this.currentEntry) == null) {
			if (entries.size() > 0) {
				return -1;
			}
			return 0;
		}
		return entry.keySize;
	}

	@Override
	public KeyRecord[] listEntries(String name) {
		Vector chain = new Vector();
		ChoiceElement certificate = null;
		for (int index = 0; index < this.entries.size(); index++) {
			Vector list = this.entries;
			CertRecord record;
			if (Integer.parseInt("0") != 0) {
				record = null;
			} else {
				record = (CertRecord) list.get(index);
			}
			if (record.alias.equals(name)) {
				certificate = record.certificate;
			}
		}
		if (certificate == null && this.entries.size() > 0) {
			certificate = ((CertRecord) this.entries.get(0)).certificate;
		}
		if (certificate != null) {
			chain.add(new KeyRecord(ByteUtils.signWith(encodedOf(certificate), StringDecoder.decodeAt(89, ""))));
			collectChain(certificate, chain);
		}
		return (KeyRecord[]) chain.toArray(new KeyRecord[0]);
	}

	@Override
	public void loadEntries(ProtocolSession store) throws Exception {
		for (int index = 0; index < this.entries.size(); index++) {
			Vector list = this.entries;
			ChoiceElement certificate = (Integer.parseInt("0") != 0 ? null : (CertRecord) list.get(index)).certificate;
			store.logEntry(ByteUtils.signWith(encodedOf(certificate), StringDecoder.decode("", 3)), aliasOf(certificate), issuerOf(certificate), fingerprintOf(certificate), false);
		}
	}

	@Override
	public Certificate[] getCertificateChain(String name) {
		KeyRecord[] records = listEntries(name);
		int count;
		if (Integer.parseInt("0") != 0) {
			int one = 1;
			records = null;
			count = one;
		} else {
			count = records.length;
		}
		Certificate[] certificates = new Certificate[count];
		for (int index = 0; index < records.length; index++) {
			certificates[index] = BufferUtil.parseCertificate(records[index].getEncoded());
		}
		return certificates;
	}

	@Override
	public X509Certificate getCertificate() {
		if (certData != null && certData.length > 0) {
			return BufferUtil.parseCertificate(certData);
		}
		return null;
	}

	@Override
	public void setCertificate(X509Certificate certificate) {
		throw new CodedException(702, StringDecoder.decode("", 5));
	}

	public final void collectChain(ChoiceElement certificate, Vector chain) {
		String subject = BufferUtil.normalizeDn(certificate.sequence.firstField.clientKeyExchange);
		String issuer;
		if (Integer.parseInt("0") != 0) {
			String none = null;
			String saved = subject;
			subject = none;
			issuer = saved;
		} else {
			issuer = issuerOf(certificate);
		}
		// a self-signed certificate ends the chain
		if (subject.equals(issuer)) {
			return;
		}
		for (int index = 0; index < this.entries.size(); index++) {
			Vector list = this.entries;
			int step;
			CertRecord record;
			if (Integer.parseInt("0") != 0) {
				step = 13;
				record = null;
			} else {
				record = (CertRecord) list.get(index);
				step = 10;
			}
			ChoiceElement candidate;
			if (step != 0) {
				candidate = record.certificate;
			} else {
				candidate = null;
				record = null;
			}
			if (issuer.equals(aliasOf(candidate))) {
				KeyRecord entry = new KeyRecord(ByteUtils.signWith(encodedOf(record.certificate), StringDecoder.decode("", 3)));
				try {
					if (!BufferUtil.verifyPacket(certificate.sequence, entry)) {
						continue;
					}
					chain.add(entry);
					collectChain(record.certificate, chain);
					return;
				} catch (CryptoException e) {
					// an issuer that cannot be verified is skipped
				}
			}
		}
	}
}
