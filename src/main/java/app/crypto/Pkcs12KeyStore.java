/*
 * Loads a password-protected container of certificates and private keys and answers lookups
 * against it. setKeyEntry keeps the passphrase and input, normalizes the bytes and calls
 * parseContentInfo. parseContentInfo walks the outer structure, decrypting encrypted sections, and
 * hands each bag list to parseSafeBags. parseSafeBags files certificate bags in the inherited
 * entries list and key bags, still encrypted, in entries3. Later calls search those lists and
 * decrypt key bags on demand through decryptIfNeeded and applyCipher, which read the shared
 * passphrase field, so setKeyEntry must run before any lookup.
 */
package app.crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

import app.strings.StringDecoder;

public class Pkcs12KeyStore extends KeyStoreImpl {
	/**
	 * Holds the key algorithm identifier of the last key payload decoded; getPrivateKey and size2
	 * both overwrite it.
	 */
	public String storeType = "";
	/**
	 * Key bag records (NameValuePair3) in the order they were parsed; certificate bags go to the
	 * inherited entries list instead.
	 */
	public Vector entries3 = new Vector<>();

	/**
	 * Sets passphrase, rawData and entryType before any early return, so they are updated even
	 * when nothing is parsed. Empty input returns silently with no entries added.
	 */
	@Override
	public void setKeyEntry(int entryType, byte[] rawData, String passphrase) {
		this.passphrase = passphrase;
		this.rawData = (Integer.parseInt("0") != 0) ? null : Base64Codec.copyBytes(rawData);
		this.entryType = entryType;
		byte[] der = rawData;
		// For entryType 2 the input is passed through Base64Codec.decodeTrimmed and
		// BufferUtil.readFileBytes, and those bytes are parsed instead; a null or empty result
		// also returns silently.
		if (entryType == 2) {
			der = BufferUtil.readFileBytes(Base64Codec.decodeTrimmed(rawData));
			if (der == null || der.length == 0)
				return;
		} else if (rawData.length == 0)
			return;
		// Bytes that fail isNormalized are converted across their whole length with transformRange
		// mode 1 before parsing.
		if (!Base64Codec.isNormalized(der))
			der = Base64Codec.transformRange(1, der, 0, der.length);
		try {
			// Parse failures are rethrown as a new CodedException that keeps the original as its
			// cause.
			parseContentInfo(der);
		} catch (CodedException pe) {
			throw new CodedException(pe, StringDecoder.decode(10, ""));
		}
	}

	/**
	 * Finds the key record by exact name and decrypts its payload with the algorithm identifier
	 * and parameters from record.tag2. The decrypted structure gives the key algorithm in serial
	 * and the key bytes in issuer. An unknown algorithm returns null, a missing alias throws code
	 * 289, and any exception while decoding or building is also turned into code 289.
	 */
	@Override
	public PrivateKey getPrivateKey(String alias) {
		NameValuePair3 nv = findEntry(alias);
		if (nv != null) {
			byte[] rawKey = null;
			try {
				RecordEncoder record = nv.record;
				if (record != null) {
					String encType = (Integer.parseInt("0") != 0) ? null : record.tag2.algorithm.oid;
					BerElement encSpec = (Integer.parseInt("0") != 0) ? null : nv.record.tag2.parameters;
					rawKey = decryptIfNeeded(nv.record.payload.content, encType, encSpec);
				}
				SequenceElement2 pb = new SequenceElement2();
				if (Integer.parseInt("0") == 0)
					pb.decode(rawKey);
				BufferedFilter keyAlgorithm = pb.serial;
				if (Integer.parseInt("0") == 0)
					storeType = keyAlgorithm.algorithm.oid;
				if (storeType.equals(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : -55 - 14,
						(Integer.parseInt("0") != 0) ? null : ""))) {
					// Builds a CRT private key from eight integers. Each is read with signum 1, so
					// bytes with the high bit set, such as 0x80, give 128 and never a negative
					// value.
					RsaCodecKeyBuilder rsak = new RsaCodecKeyBuilder();
					if (Integer.parseInt("0") == 0)
						rsak.decode(pb.issuer.content);
					BigInteger modulus = new BigInteger(1, rsak.modulus.content);
					BigInteger pubExp = (Integer.parseInt("0") != 0) ? null : new BigInteger(1, rsak.publicExponent.content);
					BigInteger privExp = new BigInteger(1, rsak.privateExponent.content);
					BigInteger p = (Integer.parseInt("0") != 0) ? null : new BigInteger(1, rsak.prime1.content);
					BigInteger q = new BigInteger(1, rsak.prime2.content);
					BigInteger exp1 = (Integer.parseInt("0") != 0) ? null : new BigInteger(1, rsak.exponent1.content);
					BigInteger exp2 = new BigInteger(1, rsak.exponent2.content);
					BigInteger coeff = (Integer.parseInt("0") != 0) ? null : new BigInteger(1, rsak.coefficient.content);
					RSAPrivateCrtKeySpec keySpec = new RSAPrivateCrtKeySpec(modulus, pubExp, privExp, p, q, exp1, exp2, coeff);
					KeyFactory factory = KeyFactory.getInstance(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : 374 / 99, ""));
					return factory.generatePrivate(keySpec);
				}
				if (storeType.equals(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : 27, ""))) {
					// The domain values p, q and g come from the algorithm parameters, re-encoded
					// and decoded as a sequence. The private value x is decoded separately from
					// the key bytes.
					SequenceDecoder dsak = new SequenceDecoder();
					if (Integer.parseInt("0") == 0)
						dsak.decode(pb.serial.parameters.encodeToBytes());
					BerElement privateValue = new FixedEncoder();
					if (Integer.parseInt("0") == 0)
						privateValue.decode(pb.issuer.content);
					BigInteger x = new BigInteger(1, privateValue.content);
					BigInteger p = (Integer.parseInt("0") != 0) ? null : new BigInteger(1, dsak.first.content);
					BigInteger q = new BigInteger(1, dsak.second.content);
					BigInteger g = (Integer.parseInt("0") != 0) ? null : new BigInteger(1, dsak.third.content);
					DSAPrivateKeySpec keySpec = new DSAPrivateKeySpec(x, p, q, g);
					KeyFactory factory = KeyFactory.getInstance(StringDecoder.decode((Integer.parseInt("0") != 0) ? 0 : -25 - 51, ""));
					return factory.generatePrivate(keySpec);
				}
				if (storeType.equals(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : 3, ""))) {
					// For this algorithm the whole decrypted payload, not only the issuer bytes,
					// goes to BufferUtil.loadKey in mode 3, and the key comes from createKey with
					// the alias.
					KeyExchangeState si = new KeyExchangeState();
					if (Integer.parseInt("0") != 0)
						si = null;
					else
						BufferUtil.loadKey(si, 3, rawKey);
					return BufferUtil.createKey(si, alias).privateKey;
				}
				// Two further identifiers share mode 4; any other identifier returns null.
				if (!storeType.equals(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : 4, ""))
						&& !storeType.equals(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : 6, "")))
					return null;
				KeyExchangeState si = new KeyExchangeState();
				if (Integer.parseInt("0") != 0)
					si = null;
				else
					BufferUtil.loadKey(si, 4, rawKey);
				return BufferUtil.createKey(si, alias).privateKey;
			} catch (Exception e) {
				throw new CodedException(289, StringDecoder.decode(31, ""));
			}
		}
		throw new CodedException(289, StringDecoder.decode(-32, ""));
	}

	/**
	 * Scans every certificate record without stopping. A record matches when alias is empty, when
	 * alias occurs anywhere in the certificate's alias, or when its encoding equals encoded, and
	 * the last match wins. With an empty alias the result is always the last certificate. Returns
	 * null when no record matches.
	 */
	@Override
	public PublicKey getPublicKey(String alias, byte[] encoded) {
		CertRecord matchedRecord = null;
		for (int i = 0; i < entries.size(); i++) {
			CertRecord record = (Integer.parseInt("0") != 0) ? null : (CertRecord) entries.get(i);
			if (alias.equals("") || aliasOf(record.certificate).indexOf(alias) > -1)
				matchedRecord = record;
			if (Base64Codec.bytesEqual(encoded, encodedOf(record.certificate)))
				matchedRecord = record;
		}
		return (matchedRecord == null) ? null : publicKeyOf(matchedRecord.certificate);
	}

	/**
	 * Uses the same last-match scan as getPublicKey but returns the normalized name text of the
	 * matched certificate, or an empty string when none matches.
	 */
	@Override
	public String decryptString(String alias, byte[] encoded) {
		CertRecord matchedRecord = null;
		for (int i = 0; i < entries.size(); i++) {
			CertRecord record = (Integer.parseInt("0") != 0) ? null : (CertRecord) entries.get(i);
			if (alias.equals("") || aliasOf(record.certificate).indexOf(alias) > -1)
				matchedRecord = record;
			if (Base64Codec.bytesEqual(encoded, encodedOf(record.certificate)))
				matchedRecord = record;
		}
		return (matchedRecord == null) ? "" : BufferUtil.normalizeDn(matchedRecord.certificate.sequence.firstField.clientKeyExchange);
	}

	/**
	 * Only an authSafe whose child is an OutputFilter is expanded; otherwise safeBags stays empty
	 * and nothing is loaded.
	 */
	public final void parseContentInfo(byte[] blob) throws CodedException {
		TriStage cs = new TriStage();
		if (Integer.parseInt("0") != 0)
			cs = null;
		else
			cs.decode(blob);
		SequenceOfElement safeBags = new SequenceOfElement();
		ChunkDecoder ci = (Integer.parseInt("0") != 0) ? null : cs.authSafe;
		if (ci.matchWindow.child instanceof OutputFilter)
			safeBags.decode(((OutputFilter) cs.authSafe.matchWindow.child).content);
		// OutputFilter children hold plain bag lists. SequenceElement3 children are decrypted
		// first with the algorithm and parameters in payload.certStore. Any other child type is
		// skipped.
		for (int i = 0; i < safeBags.size(); i++) {
			OptionalField blockSpec = ((ChunkDecoder) safeBags.elementAt(i)).matchWindow;
			BerElement child = blockSpec.child;
			if (child instanceof OutputFilter) {
				parseSafeBags(((OutputFilter) child).content);
			} else if (child instanceof SequenceElement3) {
				SequenceElement3 ef = (Integer.parseInt("0") != 0) ? null : (SequenceElement3) blockSpec.child;
				BufferedFilter algorithm = ef.payload.certStore;
				String encType = (Integer.parseInt("0") != 0) ? null : algorithm.algorithm.oid;
				BerElement encSpec = (Integer.parseInt("0") != 0) ? null : ef.payload.certStore.parameters;
				byte[] decryptedSafeBags = decryptIfNeeded(ef.payload.filter.content, encType, encSpec);
				parseSafeBags(decryptedSafeBags);
			}
		}
	}

	/**
	 * Bags are appended without checking for duplicates. Key bags are stored still encrypted and
	 * are decrypted only when getPrivateKey or size2 reads them.
	 */
	public final void parseSafeBags(byte[] blob) {
		ConstructedElement safeBags = new ItemList();
		safeBags.decode(blob);
		for (int i = 0; i < safeBags.size(); i++) {
			BufferedDecoder bag = (BufferedDecoder) safeBags.elementAt(i);
			OptionalField bagId = bag.body;
			if (bagId.child instanceof RecordCodec) {
				RecordCodec bagIdValue = (Integer.parseInt("0") != 0) ? null : (RecordCodec) bagId.child;
				String bagType = bagIdValue.buffer.oid;
				// Only RecordCodec bags of this one bag type become certificate records; others of
				// that class are ignored.
				if (bagType.equals(StringDecoder.unscramble((Integer.parseInt("0") != 0) ? null : "",
						(Integer.parseInt("0") != 0) ? 0 : -56 - -16))) {
					ChoiceElement contentInfo = new ChoiceElement();
					if (Integer.parseInt("0") != 0)
						contentInfo = null;
					else
						contentInfo.decode(((ByteArrayChunk) bagIdValue.decoder.child).content);
					CertRecord rec = new CertRecord();
					if (Integer.parseInt("0") == 0)
						rec.alias = getAttributeValue(bag.trailer.elements, StringDecoder.unscramble("", -31));
					rec.label = getAttributeValue(bag.trailer.elements, StringDecoder.unscramble("", -84));
					if (Integer.parseInt("0") == 0)
						rec.certificate = contentInfo;
					entries.add(rec);
				}
			} else if (bagId.child instanceof RecordEncoder) {
				NameValuePair3 nv = new NameValuePair3();
				if (Integer.parseInt("0") == 0)
					nv.name = getAttributeValue(bag.trailer.elements, StringDecoder.unscramble("", -90));
				nv.value = getAttributeValue(bag.trailer.elements, StringDecoder.unscramble("", -36));
				if (Integer.parseInt("0") == 0)
					nv.record = (RecordEncoder) bag.body.child;
				entries3.add(nv);
			}
		}
	}

	/**
	 * Linear search with exact equality; the first of any duplicates wins. Names default to ""
	 * when the attribute is missing, so an empty alias can match such entries.
	 */
	public final NameValuePair3 findEntry(String alias) {
		for (int i = 0; i < entries3.size(); i++) {
			NameValuePair3 nv = (Integer.parseInt("0") != 0) ? null : (NameValuePair3) entries3.get(i);
			if (nv.name.equals(alias))
				return nv;
		}
		return null;
	}

	@Override
	public boolean containsAlias(String alias) {
		NameValuePair3 nv = findEntry(alias);
		return (nv != null);
	}

	/**
	 * Returns the second stored attribute of the matching key record, or an empty string.
	 */
	@Override
	public String findAlias(String alias) {
		NameValuePair3 nv = findEntry(alias);
		return (nv == null) ? "" : nv.value;
	}

	/**
	 * Examines only the first key record. It decrypts the record, stores its algorithm in
	 * storeType and maps it to 1, 2, 3 or 4. It returns -1 when there are no key records or the
	 * identifier is unknown, and decryption failures propagate.
	 */
	@Override
	public int size2() {
		if (entries3.size() > 0) {
			NameValuePair3 e0 = (Integer.parseInt("0") != 0) ? null : (NameValuePair3) entries3.get(0);
			RecordEncoder record = e0.record;
			BufferedFilter algorithm = (Integer.parseInt("0") != 0) ? null : record.tag2;
			String ownerKey = algorithm.algorithm.oid;
			BerElement masterKey = (Integer.parseInt("0") != 0) ? null : record.tag2.parameters;
			BerElement protectBlock = record.payload;
			byte[] pkContent = (Integer.parseInt("0") != 0) ? null : decryptIfNeeded(protectBlock.content, ownerKey, masterKey);
			SequenceElement2 pk = new SequenceElement2();
			if (Integer.parseInt("0") == 0)
				pk.decode(pkContent);
			BufferedFilter keyAlgorithm = pk.serial;
			if (Integer.parseInt("0") == 0)
				storeType = keyAlgorithm.algorithm.oid;
			if (storeType.equals(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : 447 / 121,
					(Integer.parseInt("0") != 0) ? null : "")))
				return 1;
			if (storeType.equals(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : 5, "")))
				return 2;
			if (storeType.equals(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : -85, "")))
				return 3;
			if (storeType.equals(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : 100, ""))
					|| storeType.equals(StringDecoder.decode((Integer.parseInt("0") != 0) ? 1 : 73, "")))
				return 4;
		}
		return -1;
	}

	/**
	 * Reports each certificate to the session with its encoded text, alias, issuer and
	 * fingerprint. The last argument tells whether a key record is named exactly like the
	 * certificate's alias attribute.
	 */
	@Override
	public void loadEntries(ProtocolSession session) throws Exception {
		for (int i = 0; i < entries.size(); i++) {
			CertRecord record = (Integer.parseInt("0") != 0) ? null : (CertRecord) entries.get(i);
			ChoiceElement f = record.certificate;
			session.logEntry(Base64Codec.encodeWith(encodedOf(f), StringDecoder.unscramble("", 51)),
					aliasOf(f), issuerOf(f), fingerprintOf(f),
					containsAlias(((CertRecord) entries.get(i)).alias));
		}
	}

	/**
	 * Only the first value of the first attribute whose identifier equals attributeId is used. A
	 * matching attribute without the expected tag falls through and the search continues, and the
	 * method returns an empty string if nothing qualifies.
	 */
	public final String getAttributeValue(Vector bagAttrs, String attributeId) {
		for (int i = 0; i < bagAttrs.size(); i++) {
			Object item = bagAttrs.get(i);
			FallbackWriter tv = (Integer.parseInt("0") != 0) ? null : (FallbackWriter) item;
			ObjectIdentifier ot = (tv == null) ? null : tv.first;
			if (ot.oid.equals(attributeId)) {
				ConstructedElement attrValues = tv.second;
				BerElement attrValue = (Integer.parseInt("0") != 0) ? null : attrValues.elementAt(0);
				byte[] valueContent = attrValue.content;
				// With tag 4 the bytes are read as an unsigned number and returned as decimal
				// text.
				if (attributeId.equals(StringDecoder.unscramble("", 57)) && attrValue.tag == 4) {
					StringBuilder builder = new StringBuilder();
					if (Integer.parseInt("0") == 0)
						builder = builder.append("");
					return builder.append(Base64Codec.readUnsigned(valueContent, 0, valueContent.length)).toString();
				}
				// With tag 30 the bytes are decoded with a named charset and trailing NULs are
				// removed, so "abc\0\0" becomes "abc".
				if (attributeId.equals(StringDecoder.unscramble("", 80)) && attrValue.tag == 30) {
					String text = Base64Codec.decodeWith(valueContent, StringDecoder.unscramble("", 104));
					// strip trailing NUL characters
					while (text.length() > 0 && text.charAt(text.length() - 1) == '\0')
						text = text.substring(0, text.length() - 1);
					return text;
				}
			}
		}
		return "";
	}

	/**
	 * Decrypts once and, if the passphrase is empty and the result is not well formed, decrypts
	 * again. The passphrase field is swapped during the retry because applyCipher reads it from
	 * the field, and it is restored on every exit.
	 */
	public final byte[] decryptIfNeeded(byte[] dn, String encryptionType, BerElement encryptionSpec) {
		byte[] pkcs7Content = applyCipher(dn, encryptionType, encryptionSpec);
		String current = (Integer.parseInt("0") != 0) ? null : passphrase;
		// when the result does not parse, retry once with the alternate passphrase form
		if ((current.equals("") || passphrase.equals("")) && !BufferWriter.isWellFormed(pkcs7Content)) {
			String savedPassphrase = passphrase;
			byte[] retried;
			boolean valid;
			try {
				passphrase = savedPassphrase.equals("") ? "" : "";
				retried = (Integer.parseInt("0") != 0) ? null : applyCipher(dn, encryptionType, encryptionSpec);
				valid = BufferWriter.isWellFormed(retried);
			} catch (Exception e) {
				passphrase = savedPassphrase;
				return pkcs7Content;
			} catch (Throwable e) {
				passphrase = savedPassphrase;
				throw e;
			}
			// A retry that is still not well formed falls back to the first result.
			if (!valid)
				retried = pkcs7Content;
			passphrase = savedPassphrase;
			return retried;
		}
		return pkcs7Content;
	}

	/**
	 * Handles two families of encryption. The first identifier carries explicit derivation
	 * parameters; every other identifier derives key and IV from the passphrase and salt.
	 */
	public final byte[] applyCipher(byte[] payload, String encryptionType, BerElement encryptionSpec) {
		if (encryptionType.equals(StringDecoder.decode(2623, ""))) {
			// Node 0 holds the derivation settings, with salt, iteration count and PRF identifier
			// under its node 1. Node 1 holds the scheme identifier and IV.
			BufferWriter cipherSpec = new BufferWriter(encryptionSpec.content);
			BufferWriter kdfSpec = (Integer.parseInt("0") != 0) ? null : cipherSpec.readNodeAt(0);
			BufferWriter kdfParams = kdfSpec.readNodeAt(1);
			byte[] salt = (Integer.parseInt("0") != 0) ? null : kdfParams.readValue();
			int iterationCount = kdfParams.readInt();
			String prfOid = (Integer.parseInt("0") != 0) ? null : kdfParams.readNextNode().getOidString();
			BufferWriter schemeSpec = cipherSpec.readNodeAt(1);
			String schemeOid = (Integer.parseInt("0") != 0) ? null : schemeSpec.getOidString();
			byte[] iv = schemeSpec.readValue();
			// Only one PRF is accepted, and three scheme identifiers map to cipher names. Any
			// other PRF or scheme throws code 271 with the identifier appended, outside the later
			// try block.
			if (prfOid.equals(StringDecoder.decode(627, ""))) {
				String keyAlg = StringDecoder.decode(-114, "");
				String cipherName;
				if (schemeOid.equals(StringDecoder.decode(-12, "")))
					cipherName = StringDecoder.decode(119, "");
				else if (schemeOid.equals(StringDecoder.decode(-22, "")))
					cipherName = StringDecoder.decode(1353, "");
				else {
					if (!schemeOid.equals(StringDecoder.decode(148, "")))
						throw new CodedException(271, StringDecoder.decode(44, "") + schemeOid);
					cipherName = StringDecoder.decode(6, "");
				}
				return BufferUtil.transform(payload, passphrase, cipherName, salt, false, keyAlg, iterationCount, iv);
			}
			throw new CodedException(271, StringDecoder.decode(51, "") + prfOid);
		}
		// Unrecognized identifiers leave the size at 0, which yields an empty derived key.
		int keySizeBits = 0;
		if (encryptionType.equals(StringDecoder.decode(3, "")))
			keySizeBits = 128;
		else if (encryptionType.equals(StringDecoder.decode(6, "")))
			keySizeBits = 40;
		else if (encryptionType.equals(StringDecoder.decode(152, "")))
			keySizeBits = 192;
		else if (encryptionType.equals(StringDecoder.decode(31, ""))
				|| encryptionType.equals(StringDecoder.decode(6, "")))
			keySizeBits = 128;
		else if (encryptionType.equals(StringDecoder.decode(4, "")))
			keySizeBits = 40;
		byte[] encodedParams = encryptionSpec.encodeToBytes();
		StageChain cp = (Integer.parseInt("0") != 0) ? null : new StageChain();
		cp.decode(encodedParams);
		MacEngine cipher = (Integer.parseInt("0") != 0) ? null : new MacEngine();
		cipher.seed = cp.firstStage.content;
		cipher.cipherName = StringDecoder.decode(114, "");
		cipher.label = passphrase;
		try {
			// The key length is keySizeBits / 8, so 192 gives 24 bytes and 40 gives 5. The IV is
			// always 8 bytes, both from the salt, the passphrase and the iteration value in
			// cp.secondStage.
			byte[] key = cipher.runWithOnes(cp.secondStage.value, keySizeBits / 8);
			byte[] iv = (Integer.parseInt("0") != 0) ? null : cipher.runWithTwos(cp.secondStage.value, 8);
			// This stream branch is refused with a CryptoException when ProtocolHandler.verbose is
			// set.
			if (encryptionType.equals(StringDecoder.decode(1505, ""))
					|| encryptionType.equals(StringDecoder.decode(-33, ""))) {
				if (ProtocolHandler.verbose)
					throw new CryptoException(StringDecoder.decode(4, ""));
				return BufferUtil.rc4(payload, key);
			}
			if (encryptionType.equals(StringDecoder.decode(6, ""))
					|| encryptionType.equals(StringDecoder.decode(74, ""))) {
				AbstractCipherSpec cc = CipherFactory.parseKey((Integer.parseInt("0") != 0) ? null : StringDecoder.decode(5, ""));
				CipherFactory.setBits(cc, 2);
				CipherFactory.setSize(cc, 1);
				return cc.createDecryptor(key, iv).doFinal(payload, 0, payload.length);
			}
			// Unlike the previous branch, this cipher also gets its key size set explicitly from
			// keySizeBits.
			if (encryptionType.equals(StringDecoder.decode(158, ""))
					|| encryptionType.equals(StringDecoder.decode(50, ""))) {
				AbstractCipherSpec cc = CipherFactory.parseKey((Integer.parseInt("0") != 0) ? null : StringDecoder.decode(16, ""));
				CipherFactory.setBits(cc, 2);
				CipherFactory.setSize(cc, 1);
				CipherFactory.setKeySize(cc, keySizeBits);
				return cc.createDecryptor(key, iv).doFinal(payload, 0, payload.length);
			}
			// Types with no matching cipher branch yield ProtocolHandler.EMPTY_BYTES instead of an
			// exception.
			return ProtocolHandler.EMPTY_BYTES;
		} catch (Exception e) {
			throw new CodedException(e, 271, StringDecoder.decode(1711, ""));
		}
	}
}
