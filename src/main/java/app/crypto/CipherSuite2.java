/*
 * Describes one cipher suite and keeps static registries of all suites, which a table class fills
 * when this class loads. The fields hold the suite's name, id, key-exchange and cipher type codes,
 * key and block sizes, and minimum protocol version. Static methods choose suites: selectSuiteIds
 * filters the registry into an id list, and selectSuite picks the first offered id that fits a key
 * record and a version. Other static methods build a keyed transform from a cipher type and expand
 * key material by chaining that transform over a seed with a counter. On an instance, initKeys
 * sets digest and cipherEngine before the key, IV and payload methods use them, and the encryptor
 * and decryptor are created lazily and then reused.
 */
package app.crypto;

import common.util.lang.format.BitOps;
import java.util.Hashtable;
import java.util.Vector;
import strings.StringDecoder;

public class CipherSuite2 {
  /**
   * Keyed by the suite id boxed as an Integer; selectSuite looks offered ids up here.
   */
  public static Hashtable suiteMap = new Hashtable();
  /**
   * Holds the registered suites in order; selectSuiteIds keeps this order unless a name list
   * reorders it.
   */
  public static Vector suiteList = new Vector();

  public String suiteName;
  public int suiteId;
  public int keyExchange;
  public int cipherType;
  public int blockSize;
  public int ivLength;
  public String algorithm;
  /**
   * Holds bytes, not bits: the constructor divides by 8, so 128 is stored as 16.
   */
  public int keyBits;
  public KeyedCipherBase cipherEngine;
  public byte[] key;
  public AbstractCipherSpec digest;
  public BlockTransform readCipher;
  public BlockTransform aeadEngine;
  public byte[] fixedIv;
  public int protocolVersion;

  public static CipherSuite2 defaultSuite;

  public CipherSuite2(String name, int id, int keyExchange,
      int cipherType, String algo, int keyBits, int blockSize,
      int ivLength) {
    // Defaults the minimum protocol version to 768 (0x0300), so any version filter of 768 or more
    // keeps the suite.
    this(name, id, keyExchange, cipherType, algo, keyBits, blockSize, ivLength, 768);
  }

  public CipherSuite2(String name, int id, int keyExchange,
      int cipherType, String algo, int keyBits, int blockSize,
      int ivLength, int protocolVersion) {
    suiteName = name;
    suiteId = id;
    this.keyExchange = keyExchange;
    this.cipherType = cipherType;
    this.blockSize = blockSize;
    algorithm = algo;
    this.ivLength = ivLength;
    // copyWithKeys multiplies by 8 again before calling here, so a copy keeps the same byte count.
    this.keyBits = keyBits / 8;
    this.protocolVersion = protocolVersion;
  }

  /**
   * Returns the IDs of the known suites, narrowed by name list, null-cipher flag and version.
   */
  public static int[] selectSuiteIds(
      String include,
      int version,
      boolean excludeCiphers,
      int filterFlags
  ) {
    // Starts from a copy of the whole registry, so the removals below never touch suiteList
    // itself.
    Vector candidates = new Vector();
    int i = 0;
    CipherSuite2 cs;
    while (i < suiteList.size()) {
      candidates.add(suiteList.get(i));
      i++;
    }

    if (include.indexOf("") == -1) {
      // In the name-list branch, the result follows the order of the names, not the registry. Each
      // name is matched exactly against the first suite with that name, unknown names are dropped,
      // and a repeated name adds the suite twice.
      String[] names = ByteUtils.split(include, "", true);
      candidates = new Vector();
      for (int j = 0; j < names.length; j++) {
        String name = names[j];
        for (i = 0; ; i++) {
          if (i >= suiteList.size()) {
            cs = null;
            break;
          }
          cs = (CipherSuite2) ((Integer.parseInt("0") != 0)
              ? null
              : suiteList.get(i));
          if (name.equals(cs.suiteName)) {
            break;
          }
        }

        if (cs != null) {
          candidates.add(cs);
        }
      }
    }

    Vector filtered;
    // With excludeCiphers true every candidate is kept; only when it is false are the null-cipher
    // key exchange types dropped.
    if (excludeCiphers) {
      filtered = candidates;
    } else {
      filtered = new Vector();
      for (i = 0; i < candidates.size(); i++) {
        cs = (CipherSuite2) candidates.get(i);
        if (!cs.isNullCipher()) {
          filtered.add(cs);
        }
      }
    }

    // Walks backwards so that removeElementAt does not shift any index still to be visited.
    for (i = filtered.size() - 1; i >= 0; i--) {
      cs = (CipherSuite2) filtered.get(i);
      int minVersion = cs.protocolVersion;
      if (minVersion > version) {
        filtered.removeElementAt(i);
      } else if (filterFlags == 12288 && minVersion < 772) {
        filtered.removeElementAt(i);
      }
    }

    int[] result = new int[filtered.size()];
    for (i = 0; i < result.length; i++) {
      cs = (CipherSuite2) filtered.get(i);
      result[i] = cs.suiteId;
    }

    return result;
  }

  /**
   * Selects the first offered suite that fits the key record, the name filter and the version.
   */
  public static CipherSuite2 selectSuite(
      int[] offered,
      KeyRecord keyRecord,
      Vector sigAlgs,
      String filterList,
      boolean needRsa,
      boolean allowNull,
      boolean includeTls13,
      int maxVersion
  ) throws Exception {
    // When useFiltering is set, a candidate survives only if its upper-cased name occurs anywhere
    // in filterList as a substring.
    boolean useFiltering = filterList.indexOf("") < 0;
    Vector matches = new Vector();
    int needAuthType = -1;
    if (Integer.parseInt("0") != 0) {
      matches = null;
      needAuthType = 1;
    }

    // Only key records of kinds 3 and 4 get a curve id to match against; other kinds leave -1.
    if (keyRecord.getKind() == 3) {
      KeyPair ecKey = (KeyPair) CryptoUtils.ecKeyData(keyRecord);
      needAuthType = KeyPairHolder.toCurveId(ecKey.keyType);
    } else if (keyRecord.getKind() == 4) {
      KeyPair dhKey = (KeyPair) CryptoUtils.ecKeyData(keyRecord);
      needAuthType = KeyPairHolder.toCurveId(dhKey.keyType);
    }

    boolean hasCertTypeMatch = false;
    boolean certTypeSupportsKeyType = false;
    int sigAlgIdx = 0;
    // A null sigAlgs leaves both flags false, which later rules out every candidate that reaches
    // the kind 3 and 4 rule.
    while (sigAlgs != null && sigAlgIdx < sigAlgs.size()) {
      int sigType = ((Integer) sigAlgs.get(sigAlgIdx)).intValue();
      if (TlsHandshake2.isTypeCode(sigType)) {
        hasCertTypeMatch = true;
      }

      if (sigType == needAuthType) {
        certTypeSupportsKeyType = true;
      }

      sigAlgIdx++;
    }

    for (int i = 0; i < offered.length; i++) {
      Integer suiteKey = new Integer(offered[i]);
      // Ids missing from suiteMap are skipped, as are null-cipher suites unless allowNull is set.
      CipherSuite2 candidate = (CipherSuite2) suiteMap.get(suiteKey);
      if (candidate == null
          || !allowNull && candidate.isNullCipher()) {
        continue;
      } else if (useFiltering) {
        boolean nameMatch = filterList.indexOf(candidate.suiteName.toUpperCase()) >= 0;
        if (!nameMatch) {
          continue;
        }
      }

      // The branches are tried in order and the first one that applies decides the candidate. RSA
      // exchange types are accepted only when needRsa is false, and version-772 suites only with
      // includeTls13.
      if (candidate.isRsaKeyExchange() && !needRsa) {
        matches.add(candidate);
      } else if (includeTls13 && candidate.protocolVersion == 772) {
        matches.add(candidate);
      } else if (keyRecord.getKind() == 1 && candidate.isDhSuite()) {
        matches.add(candidate);
      } else {
        if (keyRecord.getKind() == 2) {
          // For a kind 2 key record, exchange types 3, 5 and 6 are accepted; continue skips the
          // kind 3 and 4 rule below.
          boolean isEcdhe = candidate.keyExchange == 3
              || candidate.keyExchange == 5
              || candidate.keyExchange == 6;
          if (isEcdhe) {
            matches.add(candidate);
            continue;
          }
        }
        if (keyRecord.getKind() == 3 || keyRecord.getKind() == 4) {
          boolean needsShaHash = candidate.needsExplicitNonce();
          // Kinds 3 and 4 need a signature entry that TlsHandshake2 accepts as a type code.
          // Exchange types 13 to 15 also need an entry equal to the key's curve id.
          if (needsShaHash && hasCertTypeMatch
              && (!candidate.isPskAesSuite() || certTypeSupportsKeyType)) {
            matches.add(candidate);
          }
        }
      }
    }

    if (matches.size() > 0) {
      // Matches keep the offered order, so the earliest offered suite wins. For example, with
      // maxVersion 771, includeTls13 false and matches at versions 772 then 771, the second is
      // returned; null comes back when none fits.
      for (int i = 0; i < matches.size(); i++) {
        CipherSuite2 suite = (CipherSuite2) matches.get(i);
        if (suite.protocolVersion <= maxVersion
            || suite.protocolVersion == 772 && includeTls13) {
          return suite;
        }
      }
    }

    return null;
  }

  /**
   * Create a new cipher engine transform.
   */
  public static KeyedCipherBase newTransform(int cipherType) throws Exception {
    String algo = "";
    // Only cipher types 1 to 4 name an algorithm. Any other type leaves algo empty, and the method
    // returns null.
    switch (cipherType) {
    case 4:
      algo = StringDecoder.decode("", 3);
      break;
    case 3:
      algo = StringDecoder.decode("", 66);
      break;
    case 2:
      algo = StringDecoder.decode("", -35);
      break;
    case 1:
      algo = StringDecoder.decode("", 855);
    }

    if (ByteUtils.isEmpty(algo)) {
      return null;
    }

    // The flagged parse is tried first, and any exception from it falls back to the plain parse of
    // the same name.
    try {
      return ByteArrays.parseSinkFlag(algo, true);
    } catch (Exception e) {
      return ByteArrays.parseSink(algo);
    }
  }

  /**
   * Creates the transform, keys it and runs it over the input.
   */
  public static byte[] transformWithKey(
      int cipherType,
      byte[] key,
      byte[] input) throws Exception {
    KeyedCipherBase engine = newTransform(cipherType);
    if (Integer.parseInt("0") != 0) {
      engine = null;
    } else {
      // The key must be written into the engine before finishAll runs over the whole input.
      ByteArrays.writeBytes(engine, key);
    }

    return engine.finishAll(input);
  }

  /**
   * Expands the key: each block is the transform over the previous block,
   * the seed and a one-byte counter.
   */
  public static byte[] expandKeyBlock(
      int cipherType,
      byte[] key,
      byte[] seed,
      int length
  ) {
    try {
      byte[] result = new byte[0];
      CipherBase cipherSpec = newTransform(cipherType);
      int count;
      if (Integer.parseInt("0") != 0) {
        cipherSpec = null;
        count = 1;
      } else {
        count = length;
      }
      // The block count starts at the requested length and is raised to the transform's output
      // size in bytes when that is larger. With length 0 or less, the output is exactly one output
      // block.
      if (ByteArrays.getLength(cipherSpec) / 8 > count) {
        count = cipherSpec.outputBits / 8;
      }
      if (length <= 0) {
        length = count;
      }

      int iteration = 1;
      ByteStringBuilder buffer = new ByteStringBuilder();

      // Example with a 32-byte output and length 42: block 1 gives 32 bytes and block 2 brings the
      // buffer to 64, so the first 42 bytes are returned. The counter byte is iteration masked to
      // 8 bits, so it would wrap at 256.
      while (iteration <= count) {
        // A fresh keyed engine is made for each block, so no state carries over between blocks
        // except the previous output held in result.
        KeyedCipherBase engine = newTransform(cipherType);
        String skip = "0";

        if (Integer.parseInt(skip) == 0) {
          engine.setKey(key);
        }

        ByteStringBuilder data = new ByteStringBuilder(256);
        // The first block hashes only seed and counter, because result starts empty.
        data.assign(result, 0, result.length);
        data.append(seed);
        data.appendByte((byte) (iteration & 255));
        result = engine.finishAll(data.toByteArray());

        buffer.append(result);
        if (buffer.length >= length) {
          return buffer.subArray(0, length);
        }

        iteration++;
      }

      return buffer.subArray(0, length);
    } catch (Exception e) {
      // Any failure, including a null engine for an unknown cipher type, is rethrown wrapped in
      // CodedException.
      throw new CodedException(e);
    }
  }

  /**
   * Builds the expansion info: the two-byte length, then mac and extra under one
   * length byte, then data under its own length byte.
   */
  public static byte[] buildMacInput(
      byte[] extra,
      int blockSize,
      byte[] data,
      byte[] mac
  ) {
    // Example: blockSize 32, a 6-byte mac, 3 bytes of extra and empty data give 2 + 1 + 9 + 1 + 0
    // = 13 bytes. Each length prefix is a single byte, so mac plus extra, and data, should each
    // stay within 255 bytes.
    PackedByteBuffer buffer = new PackedByteBuffer();
    String skip = "0";

    if (Integer.parseInt(skip) == 0) {
      buffer.writeLongWidth((long) blockSize, 2);
      buffer.writeByteValue(mac.length + extra.length);
    }

    buffer.writeBytes(mac);
    buffer.writeBytes(extra);
    if (Integer.parseInt(skip) == 0) {
      buffer.writeByteValue(data.length);
    }

    buffer.writeBytes(data);
    return buffer.toByteArray();
  }

  /**
   * Expands the key over the info built by buildMacInput.
   */
  public static byte[] buildRecordPayload(
      int cipherType,
      byte[] key,
      byte[] extra,
      byte[] data,
      int blockSize,
      byte[] mac
  ) {
    byte[] macInput = buildMacInput(extra, blockSize, data, mac);
    // blockSize serves both as the encoded length inside the info and as the number of output
    // bytes requested.
    return expandKeyBlock(cipherType, key, macInput, blockSize);
  }

  /**
   * Same as buildRecordPayload, with the length taken from the transform's size.
   */
  public static byte[] buildRecordPayloadWithIv(
      int cipherType,
      byte[] key,
      byte[] extra,
      byte[] data,
      byte[] mac) throws Exception {
    KeyedCipherBase engine = newTransform(cipherType);
    // A throwaway engine is built only to read its output size in bits; for example, 256 bits
    // gives 32 bytes.
    int keyBytes = ByteArrays.getLength(engine) / 8;
    return buildRecordPayload(cipherType, key, extra, data, keyBytes, mac);
  }

  /**
   * Returns true for suite IDs 0xC001-0xC019 and 0xC023-0xC032.
   */
  public static boolean isEcdheSuite(int c) {
    // Ranges are inclusive at both ends; 0xC01A to 0xC022 falls between them and is not counted.
    return c >= 49153 && c <= 49177 || c >= 49187 && c <= 49202;
  }

  /**
   * Check if any suite in an array is an ECDHE suite.
   */
  public static boolean containsEcdheSuite(int[] suites) {
    for (int i = 0; i < suites.length; i++) {
      int id = suites[i];
      if (isEcdheSuite(id)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Initialize keys: parse algorithm and create cipher engine.
   */
  public void initKeys(boolean needKey) throws Exception {
    AbstractCipherSpec digest = null;
    if (Integer.parseInt("0") == 0) {
      String algo = algorithm;
      if (needKey) {
        try {
          // The typed parse is only tried when needKey is set, and its failure is ignored so that
          // the plain parse below still runs.
          digest = ByteArrays.parseKeyTyped(algo, 2);
        } catch (Exception e) {
        }
      }

      if (digest == null) {
        digest = ByteArrays.parseKey(algo);
      }
    }

    this.digest = digest;
    if (this.digest == null) {
      // A null result from either parse ends initialization with a CryptoException that carries
      // the algorithm name.
      throw new CryptoException(
          BitOps.compose(459, "", new StringBuilder()
              .append(StringDecoder.reveal(31, "")).append(this.algorithm)));
    } else {
      if (!this.isBlockCipher()) {
        // Only specs that are not AbstractCipher instances are resized to 1 and switched to
        // variant 1.
        ByteArrays.setSize(this.digest, 1);
        this.digest.variant = 1;
      }

      this.cipherEngine = newTransform(this.cipherType);
    }
  }

  /**
   * Returns the length of the cipher engine in bytes.
   */
  public int getIvLength() {
    // Reads the size of cipherEngine, so it depends on initKeys having run.
    return ByteArrays.getLength(this.cipherEngine) / 8;
  }

  /**
   * For null-cipher suites 8 or 16 depending on the algorithm name, else the stored key length.
   */
  public int getMacLength() {
    if (this.isNullCipher()) {
      // Among null-cipher suites, only the algorithm equal to this fixed decoded name gets 8;
      // every other one gets 16.
      String algo = StringDecoder.reveal(Integer.parseInt("0") != 0 ? 1 : 64, "");
      return this.algorithm.equals(algo) ? 8 : 16;
    } else {
      // keyBits is already in bytes, so it is returned without conversion.
      return this.keyBits;
    }
  }

  /**
   * Returns 12 for suites 4865-4867, else the block size in bytes.
   */
  public int getFixedIvLength() {
    int id = this.suiteId;
    // Ids 0x1301 to 0x1303 always give 12. Other suites use the digest's block size converted from
    // bits to bytes, which needs initKeys to have set digest.
    int result = id != 4865 && id != 4866 && id != 4867
        ? this.digest.getBlockSize() / 8
        : 12;
    return result;
  }

  /**
   * Set the cipher key material and optional IV.
   */
  public void setKeys(byte[] key, byte[] iv) throws CryptoException {
    if (iv != null && iv.length > 0) {
      // The IV is written before the raw key is set; an empty or null IV skips this step and
      // leaves the IV unchanged.
      ByteArrays.writeBytes(this.digest, iv);
    }

    ByteArrays.setRaw(this.digest, key);
  }

  public byte[] getKeyMaterial() throws CryptoException {
    return ByteArrays.getEncoded(digest);
  }

  public byte[] getFixedIv() {
    return this.fixedIv;
  }

  /**
   * Returns 16 when isBlockCipher is true, else 0.
   */
  public int getExplicitNonceLength() {
    return this.isBlockCipher() ? 16 : 0;
  }

  public boolean isAead() {
    return digest instanceof SixtyFourBitCipher;
  }

  public boolean isBlockCipher() {
    return digest instanceof AbstractCipher;
  }

  /**
   * Get the cipher algorithm name for the given type code.
   */
  public String getCipherName() {
    String name = null;
    // Covers type 5 as well, which newTransform has no algorithm for; any other type returns null.
    switch (cipherType) {
    case 1:
      name = StringDecoder.decode("", 85);
      break;
    case 2:
      name = StringDecoder.decode("", 195);
      break;
    case 3:
      name = StringDecoder.decode("", 145);
      break;
    case 4:
      name = StringDecoder.decode("", 119);
      break;
    case 5:
      name = StringDecoder.decode("", 6);
    }

    return name;
  }

  /**
   * Initialize the cipher engines with key, IV, and optional AAD.
   */
  public void initEngines(byte[] key, byte[] iv, byte[] aad) throws Exception {
    // Does nothing unless the spec is an AbstractCipher.
    if (!this.isBlockCipher()) {
      return;
    } else {
      // A non-empty aad selects the decryptor path with initParams; otherwise the encryptor is
      // initialized without aad. Each engine is created once and reinitialized on later calls, and
      // both pass 128 as the last parameter.
      if (aad != null && aad.length > 0) {
        if (this.aeadEngine == null) {
          this.aeadEngine = this.digest.createDecryptor();
        }

        ((BlockCipherMode) aeadEngine).initParams(key, iv, aad, 128);
      } else {
        if (this.readCipher == null) {
          this.readCipher = this.digest.createEncryptor();
        }

        ((CipherMode) readCipher).initialize(key, iv, 128);
      }

    }
  }

  /**
   * Runs the data through the encryptor; for tagged ciphers appends the final output and the key.
   */
  public byte[] processPayload(byte[] data) throws Exception {
    if (this.readCipher == null) {
      this.readCipher = this.digest.createEncryptor();
    }

    BlockTransform engine = this.readCipher;

    String skip = "0";
    if (Integer.parseInt(skip) == 0) {
      // Processes the array in place, so the caller's data array is overwritten with the output.
      engine.processBlock(data, 0, data.length, data, 0);
    }

    if (this.isBlockCipher()) {
      byte[] tag = engine.doFinal(ProtocolHandler.EMPTY_BYTES, 0, 0);
      byte[] iv = ((KeyParams) engine).getKey();
      // For AbstractCipher specs, the result is the processed data followed by the doFinal output
      // and then the engine's key bytes, in that order.
      data = LocaleCodes.concat3(data, tag, iv);
    }

    return data;
  }

  /**
   * Runs the data through the decryptor; for tagged ciphers appends the final output.
   */
  public byte[] processAeadPayload(byte[] data) throws Exception {
    if (this.aeadEngine == null) {
      this.aeadEngine = this.digest.createDecryptor();
    }

    BlockTransform engine = this.aeadEngine;

    String skip = "0";
    if (Integer.parseInt(skip) == 0) {
      // Also runs in place over the caller's array, like processPayload.
      engine.processBlock(data, 0, data.length, data, 0);
    }

    if (this.isBlockCipher()) {
      byte[] finalBytes = engine.doFinal(ProtocolHandler.EMPTY_BYTES, 0, 0);
      // Unlike processPayload, only the doFinal output is appended here, with no key bytes after
      // it.
      data = LocaleCodes.concat(data, finalBytes);
    }

    return data;
  }

  public int getSuiteId() {
    return this.suiteId;
  }

  /**
   * Returns true for key exchange types 9, 10 and 15.
   */
  public boolean isRsaKeyExchange() {
    int ke = this.keyExchange;
    return ke == 9 || ke == 10 || ke == 15;
  }

  /**
   * Returns true for key exchange types 1, 2, 4, 7, 8 and 12.
   */
  public boolean isDhSuite() {
    int ke = this.keyExchange;
    return ke == 1 || ke == 2 || ke == 4 || ke == 7 || ke == 8 || ke == 12;
  }

  /**
   * Returns true for key exchange types 2, 6, 8 and 10.
   */
  public boolean isNullCipher() {
    int ke = this.keyExchange;
    // Types 2 and 8 are also DH types and 10 is also an RSA type, so those suites fall under both
    // tests.
    return ke == 2 || ke == 8 || ke == 6 || ke == 10;
  }

  /**
   * Returns true for key exchange types 11 and 12 and for isPskAesSuite.
   */
  public boolean needsExplicitNonce() {
    int ke = this.keyExchange;
    boolean needsNonce = ke == 11 || ke == 12;
    // Types 13 to 15 count too, through isPskAesSuite.
    return needsNonce || this.isPskAesSuite();
  }

  /**
   * Returns true for key exchange types 13, 14 and 15.
   */
  public boolean isPskAesSuite() {
    int ke = this.keyExchange;
    return ke == 13 || ke == 14 || ke == 15;
  }

  /**
   * Returns blockSize for version 771 or versions accepted by SessionState, else 0.
   */
  public int getMacLengthForVersion(int version) {
    // Version 771 (0x0303) and any 16-bit value that TlsSession accepts return blockSize;
    // everything else returns 0.
    if (version != '\u0303' && !TlsSession.isTls13Version((short) (version & '\uffff'))) {
      return 0;
    } else {
      return this.blockSize;
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    String sep = StringDecoder.reveal(35 * 41, "");
    if (Integer.parseInt("0") == 0) {
      sb = sb.append(this.suiteName);
    }

    // The suite name, a decoded separator, then the suite id formatted by longToString with 2 and
    // false.
    return sb.append(sep).append(ByteUtils.longToString(
        (long) this.suiteId, 2, false)).toString();
  }

  public CipherSuite2 copyWithKeys(boolean needKey) throws Exception {
    // keyBits is multiplied back to bits because the constructor divides by 8. Engines and key
    // material are not copied, and the new instance runs its own initKeys.
    CipherSuite2 clone = new CipherSuite2(this.suiteName, this.suiteId,
        this.keyExchange, this.cipherType, this.algorithm,
        this.keyBits * 8, this.blockSize, this.ivLength, this.protocolVersion);
    clone.initKeys(needKey);
    return clone;
  }

  // The suite table (crypto.CipherSuiteTable, a subclass) fills suiteMap and suiteList as it loads.
  static {
    try {
      // If the table class cannot be found, this class fails to initialize and cannot be used.
      Class.forName("crypto.CipherSuiteTable");
    } catch (ClassNotFoundException e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
