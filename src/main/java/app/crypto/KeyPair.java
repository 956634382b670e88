package app.crypto;

public class KeyPair
{
  /**
   * Fixed 32-byte input whose first byte is 9 and all others zero; encodeLongPoint passes it to
   * FieldMath.montgomeryLadder as the point argument with the private key.
   */
  public static final byte[] basePoint = {9, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  /**
   * Fixed input whose first byte is 5 and all others zero; deriveFromEmpty passes it to
   * FieldMath.montgomeryLadderAlt with the private key.
   */
  public static final byte[] emptyBytes = {5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  /**
   * Scalar bytes for types 0 to 2: createRaw fills it, and deriveSecrets and verifyKeys read it.
   * hasPrivate checks it instead of privateKey for every type outside groups one and two.
   */
  public byte[] curveKeyA = null;
  /**
   * First point coordinate, written by PointOps.encodeCoordinate in createRaw and deriveSecrets,
   * or taken from decodeRange; paired with curveKeyC.
   */
  public byte[] curveKeyB = null;
  public byte[] curveKeyC = null;

  /**
   * Cached result of getCurve; it is replaced whenever its loadFromCache value no longer matches
   * curveIndex.
   */
  public PageLayout curve = null;
  public byte[] publicKey = null;
  public byte[] privateKey = null;
  /**
   * Index 0 to 6 into the tables of indexOfName, nameOf and sizeOf; setAlgorithm stores -1 for an
   * unknown name, which isValid rejects.
   */
  public int keyType = 0;


  /**
   * Left-pads with zero bytes or strips leading zero bytes toward the required length; for example
   * [7] with required 3 becomes [0,0,7], and [0,0,7] with required 2 becomes [0,7]. A null array,
   * or one of exactly the required length, comes back as it is.
   */
  public static byte[] fitToLength(byte[] bytes, int required)
  {
    if(bytes == null || bytes.length == required)
    {
      return bytes;
    }
    else if(bytes.length < required)
    {
      final ByteStringBuilder buffer = new ByteStringBuilder();

      // Zeros go in front of the value, so a big-endian number keeps its value; the loop ends once
      // padding plus bytes reaches required.
      while(buffer.length + bytes.length < required)
      {
        buffer.appendByte((byte)0);
      }

      buffer.append(bytes);
      return buffer.toByteArray();
    }
    else
    {
      // Stripping stops at the first nonzero byte, so [1,2,3] with required 2 is returned
      // unchanged and can still be longer than required.
      while(bytes.length > 0 && bytes[0] == 0 && bytes.length > required)
      {
        bytes = ByteArrays.stripLeadingZero(bytes);
      }

      return bytes;
    }
  }

  /**
   * Maps a name to its type index by comparing it against decoded strings, returning -1 when
   * nothing matches; a null name throws NullPointerException from equals.
   */
  public static int indexOfName(String type)
  {
    if(type.equals(StringDecoder.decoder.decode(42, "")))
    {
      return 0;
    }
    else if(type.equals(StringDecoder.decoder.decode(2115, "")))
    {
      return 1;
    }
    else if(type.equals(StringDecoder.decoder.decode(202, "")))
    {
      return 2;
    }
    else if(type.equals(StringDecoder.decoder.decode(6, "")))
    {
      return 3;
    }
    else if(type.equals(StringDecoder.decoder.decode(75, "")))
    {
      return 4;
    }
    else if(type.equals(StringDecoder.decoder.decode(67, "")))
    {
      return 5;
    }
    else if(type.equals(StringDecoder.decoder.decode(703, "")))
    {
      return 6;
    }
    else
    {
      return -1;
    }
  }

  /**
   * Inverse of indexOfName for indices 0 to 6; any other index gives an empty string.
   */
  public static String nameOf(int type)
  {
    if(type == 0)
    {
      return StringDecoder.decoder.decode("", 4);
    }
    else if(type == 1)
    {
      return StringDecoder.decoder.decode("", 3);
    }
    else if(type == 2)
    {
      return StringDecoder.decoder.decode("", -29);
    }
    else if(type == 3)
    {
      return StringDecoder.decoder.decode("", 5);
    }
    else if(type == 4)
    {
      return StringDecoder.decoder.decode("", 79);
    }
    else if(type == 5)
    {
      return StringDecoder.decoder.decode("", 1953);
    }
    else if(type == 6)
    {
      return StringDecoder.decoder.decode("", 333);
    }
    else
    {
      return "";
    }
  }

  /**
   * Raw key length in bytes for each type, and -1 for an unknown type; getKeyLength and
   * publicKeyLength both return this value.
   */
  public static int sizeOf(int type)
  {
    if(type == 0)
    {
      return 32;
    }
    else if(type == 1)
    {
      return 48;
    }
    else if(type == 2)
    {
      return 66;
    }
    else if(type == 3)
    {
      return 32;
    }
    else if(type == 4)
    {
      return 57;
    }
    else if(type == 5)
    {
      return 32;
    }
    else if(type == 6)
    {
      return 56;
    }
    else
    {
      return -1;
    }
  }

  /**
   * Builds a type 0 to 2 pair from curve parameters: draws a nonzero scalar, derives the point
   * through PointOps, and stores scalar, x and y as fixed-width byte arrays. A mode other than the
   * two handled ones throws CryptoException.
   */
  public static KeyPair createRaw(int type) throws CryptoException
  {
    final KeyPair kp = new KeyPair();
    kp.keyType = type;
    final PageLayout spec = kp.getCurve();

    final BigNum header = new BigNum();
    final BigNum aux1 = new BigNum();
    final BigNum footer = new BigNum();
    final BigNum step = new BigNum();
    final BigNum aux2 = new BigNum();
    final BigNum temp = new BigNum();
    final BigNum scalar = new BigNum();
    final BigNum tempC = new BigNum();
    final BigNum pointY = new BigNum();
    final BigNum tempB = new BigNum();

    final byte[] prime;
    final int keySize;

    prime = spec.modulus;
    // temp holds the modulus, and every copyPadded call below uses it as the reference width for
    // the parameter it loads.
    BigNum.loadBigEndian(prime, 0, spec.modulus.length, temp);

    BigNum.loadBigEndian(spec.auxData3, 0, spec.auxData3.length, aux2);
    PageLayout.copyPadded(spec.auxData1, temp, header);
    PageLayout.copyPadded(spec.auxData2, temp, aux1);
    PageLayout.copyPadded(spec.header, temp, footer);
    PageLayout.copyPadded(spec.footer, temp, step);

    //
    //  draw scalars until a non-zero one is found
    //
    do
    {
      // A random value sized by aux2.length is passed to BigNum.divide with aux2; the loop repeats
      // until the value written to scalar is nonzero.
      BigNum.readFromStream(tempB, aux2.length);
      BigNum.divide(tempB, aux2, scalar);
    }
    while(BigNum.isZero(scalar));

    // Operator precedence makes this (bits + 7) >>> 3, the byte count rounded up; a 255-bit value
    // gives 262 >>> 3 = 32.
    keySize = PageLayout.bitLength(spec.auxData3) + 7 >>> 3;

    final int pointSize;
    // The two modes call different PointOps routines, and each uses its own coordinate width.
    if(spec.mode == 24577)
    {
      pointSize = PageLayout.bitLength(prime) + 7 >>> 3;
      PointOps.multiplyPoint(header, aux1, temp, footer, scalar, spec.maxBlockSize, tempC, pointY);
    }
    else if(spec.mode == 24578)
    {
      // Subtracting 1 drops one byte only when the bit length is one more than a multiple of 8;
      // for 521 bits, 527 >>> 3 = 65, whereas the other mode gives 528 >>> 3 = 66.
      pointSize = PageLayout.bitLength(prime) + 7 - 1 >>> 3;
      PointOps.addPoints(header, aux1, footer, step, temp, scalar, spec.maxBlockSize, tempC, pointY);
    }
    else
    {
      throw new CryptoException(StringDecoder.decoder.decode("", 70));
    }

    kp.curveKeyA = PointOps.encodeCoordinate(scalar, keySize);
    kp.curveKeyB = PointOps.encodeCoordinate(tempC, pointSize);
    kp.curveKeyC = PointOps.encodeCoordinate(pointY, pointSize);

    return kp;
  }

  /**
   * Fills a random private key of getKeyLength bytes and derives the public key with the routine
   * for types 3 to 6; any other type throws CodedException after the random fill.
   */
  public static KeyPair createKeyPair(int type) throws CryptoException
  {
    final KeyPair kp = new KeyPair();
    kp.keyType = type;

    final int data = kp.getKeyLength();

    kp.privateKey = new byte[data];
    kp.publicKey = new byte[data];

    ByteArrays.fillRandom(kp.privateKey);

    //
    //  clamp the random private key
    //
    if(kp.isType5())
    {
      // Types 5 and 6 adjust the stored private key itself, because their ladder routines take it
      // without changing it; types 3 and 4 adjust only a work copy inside their encoders. Here
      // byte 0 = 0xFF becomes 0xF8, and byte 31 = 0xFF becomes 0x7F while 0x00 becomes 0x40.
      final byte[] key = kp.privateKey;
      key[0] &= 248;
      key[31] &= 127;
      key[31] |= 64;
    }
    else if(kp.isType6())
    {
      // Clears the two low bits of the first byte and sets the top bit of byte 55, the last byte
      // of the 56-byte key.
      final byte[] key = kp.privateKey;
      key[0] &= 252;
      key[55] |= 128;
    }

    if(kp.isType3())
    {
      encodeShortPoint(kp.privateKey, kp.publicKey);
    }
    else if(kp.isType4())
    {
      copyOutDummy(kp.privateKey, kp.publicKey);
    }
    else if(kp.isType5())
    {
      encodeLongPoint(kp.privateKey, kp.publicKey);
    }
    else if(kp.isType6())
    {
      deriveFromEmpty(kp.privateKey, kp.publicKey);
    }
    else
    {
      throw new CodedException(StringDecoder.decoder.decode("", -32));
    }


    return kp;
  }

  /**
   * Checks a scalar/point pair for types 0 to 2. With full false it only requires either a scalar
   * or both coordinates. With full true it checks that coordinates lie below the modulus and pass
   * the curve check, that the scalar is below aux2, and that the scalar reproduces the point when
   * both are present. Any exception yields false.
   */
  public static boolean verifyKeys(KeyPair keys, boolean full)
  {
    final int sizeB = keys.curveKeyB == null? 0:keys.curveKeyB.length;
    final int sizeC = keys.curveKeyC == null? 0:keys.curveKeyC.length;
    final int sizeA = keys.curveKeyA == null? 0:keys.curveKeyA.length;

    // Fails only when there is no scalar and the point lacks one of its coordinates; a point with
    // no scalar passes.
    if(sizeA == 0 && (sizeB == 0 || sizeC == 0))
    {
      return false;
    }
    else if(!full)
    {
      return true;
    }

    boolean result = false;
    final PageLayout spec = keys.getCurve();

    final BigNum footer = new BigNum();
    final BigNum temp = new BigNum();
    final BigNum step = new BigNum();
    final BigNum aux1 = new BigNum();
    final BigNum header = new BigNum();
    final BigNum ptY = new BigNum();
    final BigNum ptX = new BigNum();
    final BigNum aux2 = new BigNum();
    final BigNum scalarA = new BigNum();
    final BigNum ptCx = new BigNum();
    final BigNum ptCy = new BigNum();

    try
    {
      BigNum.loadBigEndian(spec.modulus, 0, spec.modulus.length, temp);

      BigNum.loadBigEndian(spec.auxData3, 0, spec.auxData3.length, aux2);
      PageLayout.copyPadded(spec.header, temp, footer);
      PageLayout.copyPadded(spec.footer, temp, step);
      PageLayout.copyPadded(spec.auxData1, temp, header);
      PageLayout.copyPadded(spec.auxData2, temp, aux1);

      if(sizeB > 0)
      {
        PageLayout.copyPadded(keys.curveKeyB, temp, ptCx);
      }

      if(sizeC > 0)
      {
        PageLayout.copyPadded(keys.curveKeyC, temp, ptCy);
      }

      if(sizeA > 0)
      {
        BigNum.loadBigEndian(keys.curveKeyA, 0, keys.curveKeyA.length, scalarA);
      }

      //
      //  check the public point where one was provided
      //
      if(sizeB > 0 && sizeC > 0)
      {
        // Each coordinate must compare as -1 against the modulus, that is, strictly below it.
        if(PointOps.comparePoints(ptCx, temp, temp) != -1 || PointOps.comparePoints(ptCy, temp, temp) != -1)
        {
          return false;
        }

        // When only a point is present, the result of this check is the final answer, returned
        // below.
        result = spec.mode == 24577? PointOps.checkPointAlt(ptCx, ptCy, footer, step, temp, spec.maxBlockSize)
          :PointOps.checkPoint(ptCx, ptCy, footer, step, temp, spec.maxBlockSize);

        if(!result)
        {
          return false;
        }
      }

      if(sizeA <= 0)
      {
        return result;
      }

      //
      //  check the private scalar
      //
      result = BigNum.isGreaterMagnitude(aux2, scalarA);

      // aux2 must exceed the scalar in magnitude; with no point to compare, the method ends here.
      if(!result)
      {
        return false;
      }

      if(sizeB <= 0 || sizeC <= 0)
      {
        return result;
      }

      //
      //  recompute the public point from the private scalar and compare
      //
      if(spec.mode == 24577)
      {
        PointOps.multiplyPoint(header, aux1, temp, footer, scalarA, spec.maxBlockSize, ptX, ptY);
      }
      else
      {
        PointOps.addPoints(header, aux1, footer, step, temp, scalarA, spec.maxBlockSize, ptX, ptY);
      }

      // The point is regenerated with the same mode-dependent routine that createRaw and
      // deriveSecrets use, so both coordinates must match exactly.
      return PointOps.comparePoints(ptCx, ptX, temp) == 0 && PointOps.comparePoints(ptCy, ptY, temp) == 0;
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  /**
   * Validation for types 3 to 6. It requires at least one of the two keys, and each present key
   * must be exactly getKeyLength bytes. With full true and both keys present, the public key is
   * recomputed from the private key and compared byte for byte.
   */
  public static boolean verifyEncoding(KeyPair keys, boolean full)
  {
    boolean result = true;
    final byte[] publicKey = keys.publicKey;
    final byte[] privateKey = keys.privateKey;
    final Boolean hasPublic = publicKey != null && publicKey.length > 0? true:false;
    final Boolean hasPrivate = privateKey != null && privateKey.length > 0? true:false;

    if(!hasPublic && !hasPrivate)
    {
      return false;
    }

    final int keyLength = keys.getKeyLength();

    // The public length is checked first, and the private length is checked only while result is
    // still true, so one wrong length fixes result at false.
    result = hasPublic && result == true? publicKey.length == keyLength:result;
    result = hasPrivate && result == true? privateKey.length == keyLength:result;

    if(result && full)
    {
      try
      {
        if(hasPublic && hasPrivate)
        {
          final byte[] calculated = new byte[keys.getKeyLength()];

          if(keys.isType3())
          {
            encodeShortPoint(privateKey, calculated);
          }
          else if(keys.isType4())
          {
            copyOutDummy(privateKey, calculated);
          }
          else if(keys.isType5())
          {
            encodeLongPoint(privateKey, calculated);
          }
          else if(keys.isType6())
          {
            deriveFromEmpty(privateKey, calculated);
          }
          else
          {
            return false;
          }

          // If only one key is present, result keeps the length check alone, even in full mode.
          result = ByteUtils.bytesEqual(keys.publicKey, calculated);
        }
      }
      catch(Exception e)
      {
        result = false;
      }
    }

    return result;
  }

  /**
   * Recomputes curveKeyB and curveKeyC from curveKeyA, overwriting any existing point; it throws
   * CryptoException if hasPrivate is false.
   */
  public static void deriveSecrets(KeyPair keys) throws CryptoException
  {
    if(!keys.hasPrivate())
    {
      throw new CryptoException(StringDecoder.decoder.decode(122, ""));
    }

    PageLayout spec = keys.getCurve();

    final BigNum footer = new BigNum();
    final BigNum step = new BigNum();
    final BigNum scalar = new BigNum();
    final BigNum temp = new BigNum();
    final BigNum header = new BigNum();
    final BigNum aux1 = new BigNum();
    final BigNum ptX = new BigNum();
    final BigNum ptY = new BigNum();

    BigNum.loadBigEndian(spec.modulus, 0, spec.modulus.length, temp);

    PageLayout.copyPadded(spec.header, temp, footer);
    PageLayout.copyPadded(spec.footer, temp, step);
    PageLayout.copyPadded(spec.auxData1, temp, header);
    PageLayout.copyPadded(spec.auxData2, temp, aux1);

    BigNum.loadBigEndian(keys.curveKeyA, 0, keys.curveKeyA.length, scalar);

    final int keyLength;
    if(spec.mode == 24577)
    {
      keyLength = PageLayout.bitLength(spec.modulus) + 7 >>> 3;
      PointOps.multiplyPoint(header, aux1, temp, footer, scalar, spec.maxBlockSize, ptX, ptY);
    }
    else
    {
      // Uses the same one-byte-shorter width rule as createRaw for this mode; both coordinates are
      // encoded at this width.
      keyLength = PageLayout.bitLength(spec.modulus) + 7 - 1 >>> 3;
      PointOps.addPoints(header, aux1, footer, step, temp, scalar, spec.maxBlockSize, ptX, ptY);
    }

    keys.curveKeyB = PointOps.encodeCoordinate(ptX, keyLength);
    keys.curveKeyC = PointOps.encodeCoordinate(ptY, keyLength);
  }

  /**
   * Type 4 public key: the 57-byte key is processed by finishRange with outputBits 912, the copy
   * is adjusted at bytes 0 and 55, loaded through 14 limbs, and stored into result. Both arrays
   * must be 57 bytes.
   */
  public static void copyOutDummy(byte[] key, byte[] result) throws CryptoException
  {
    if(key.length != 57 || result.length != 57)
    {
      throw new CryptoException(StringDecoder.decoder.decode(224, ""));
    }

    final FieldElement element = new FieldElement();
    final int limbs[] = new int[14];

    final DefaultSettings2 params = new DefaultSettings2();
    params.outputBits = 912;
    final byte[] workKey = params.finishRange(key, 0, key.length);

    // Only workKey is adjusted, so the caller's private key stays as given.
    workKey[0] &= 0xfc;
    workKey[55] |= 0x80;

    FieldMath.decodeLimbs(limbs, workKey);
    FieldMath.loadElement(element, limbs);
    FieldMath.storeElement(result, element);
  }

  /**
   * Type 3 public key: a work copy of the 32-byte key from params.finishRange has bits forced in
   * bytes 0 and 31, is decoded into a PointSet, and is stored into result.
   */
  public static void encodeShortPoint(byte[] key, byte[] result) throws CryptoException
  {
    if(key.length != 32 || result.length != 32)
    {
      throw new CryptoException(StringDecoder.decoder.decode("", 117));
    }

    final PointSet point = new PointSet();
    final CipherBase params = ByteArrays.parseBlock(StringDecoder.decoder.decode("", 23));

    final byte[] workKey = params.finishRange(key, 0, key.length);

    // Byte 0 keeps its upper five bits; byte 31 = 0xFF becomes 0x3F and then 0x7F.
    workKey[0] &= 0xf8;
    workKey[31] &= 0x3f;
    workKey[31] |= 0x40;

    FieldMath.decodeScalar(point, workKey);
    FieldMath.storeScalar(result, point);
  }

  /**
   * Type 5 public key from the ladder over basePoint; only the output length is checked here.
   */
  public static void encodeLongPoint(byte[] key, byte[] result) throws CryptoException
  {
    if(result.length != 32)
    {
      throw new CryptoException(StringDecoder.decoder.decode("", 3));
    }

    FieldMath.montgomeryLadder(key, basePoint, result);
  }

  /**
   * Type 6 public key from the alternate ladder over emptyBytes; result must be 56 bytes.
   */
  public static void deriveFromEmpty(byte[] key, byte[] result) throws CryptoException
  {
    if(result.length != 56)
    {
      throw new CryptoException(StringDecoder.decoder.decode("", 32));
    }

    FieldMath.montgomeryLadderAlt(key, emptyBytes, result);
  }

  /**
   * Copies type, curve and public material from source, and copies private material only when
   * privateInclude is true. A field whose source is null, or a private field when privateInclude
   * is false, is set to null rather than left as it was.
   */
  public void copyFrom(KeyPair source, boolean privateInclude)
  {
    keyType = source.keyType;
    // The PageLayout reference itself is shared with source and does not go through copyBytes.
    curve = source.curve;

    if(source.publicKey != null)
    {
      publicKey = ByteUtils.copyBytes(source.publicKey);
    }
    else
    {
      publicKey = null;
    }

    if(source.curveKeyB != null)
    {
      curveKeyB = ByteUtils.copyBytes(source.curveKeyB);
    }
    else
    {
      curveKeyB = null;
    }

    if(source.curveKeyC != null)
    {
      curveKeyC = ByteUtils.copyBytes(source.curveKeyC);
    }
    else
    {
      curveKeyC = null;
    }

    if(privateInclude && source.curveKeyA != null)
    {
      curveKeyA = ByteUtils.copyBytes(source.curveKeyA);
    }
    else
    {
      curveKeyA = null;
    }

    if(privateInclude && source.privateKey != null)
    {
      privateKey = ByteUtils.copyBytes(source.privateKey);
    }
    else
    {
      privateKey = null;
    }
  }

  /**
   * Drops all key material and the cached curve; keyType returns to 0, not to -1.
   */
  public void clear()
  {
    curveKeyA = null;
    curveKeyB = null;
    curveKeyC = null;

    publicKey = null;
    privateKey = null;

    curve = null;
    keyType = 0;
  }

  /**
   * Maps a key type to a PageLayout cache index; types 3 and 5 share index 3, types 4 and 6 share
   * index 4, and anything else gives -1.
   */
  public int curveIndex()
  {
    switch(keyType)
    {
      case 0:
        return 0;

      case 1:
        return 1;

      case 2:
        return 2;

      case 3:
      case 5:
        return 3;

      case 4:
      case 6:
        return 4;

      default:
      {
        break;
      }
    }

    return -1;
  }

  /**
   * Groups one and two keep raw keys in publicKey and privateKey, while every other type uses the
   * curveKey coordinate fields.
   */
  public boolean hasPublic()
  {
    if(isGroupOne() || isGroupTwo())
    {
      return publicKey != null && publicKey.length > 0;
    }
    else
    {
      return curveKeyB != null && curveKeyC != null && curveKeyB.length > 0 && curveKeyC.length > 0;
    }
  }

  public boolean hasPrivate()
  {
    if(isGroupOne() || isGroupTwo())
    {
      return privateKey != null && privateKey.length > 0;
    }
    else
    {
      return curveKeyA != null && curveKeyA.length > 0;
    }
  }

  /**
   * Lazily loads the curve for curveIndex and reloads it after keyType changes, because the cached
   * layout's loadFromCache value is compared against the current index on every call.
   */
  public PageLayout getCurve()
  {
    final int index = curveIndex();

    if(curve == null || curve.loadFromCache() != index)
    {
      curve = (PageLayout)PageLayout.cache.get(index);
    }

    return curve;
  }

  public int getKeyLength()
  {
    return sizeOf(keyType);
  }

  /**
   * Before encoding, both coordinates are resized with fitToLength to the layout's dataLength, and
   * the resized arrays are written back into the fields. Any exception is rethrown as
   * CodedException.
   */
  public byte[] encodePublic(boolean padded)
  {
    try
    {
      final PageLayout spec = this.getCurve();
      final int pointSize = spec.dataLength();

      this.curveKeyB = fitToLength(curveKeyB, pointSize);
      this.curveKeyC = fitToLength(curveKeyC, pointSize);

      return PageLayout.encodePadded(curveKeyB, curveKeyC, spec, padded, false);
    }
    catch(Exception e)
    {
      throw new CodedException(e);
    }
  }

  public void decodeBytes(byte[] data)
  {
    decodeRange(data, 0, data.length);
  }

  /**
   * Decodes a point from data[offset, offset+length) into curveKeyB and curveKeyC through
   * one-element arrays used as out-parameters.
   */
  public void decodeRange(byte[] data, int offset, int length)
  {
    PageLayout curve = this.getCurve();
    int byteCount = curve.dataLength();
    byte[][] coordinateX = new byte[1][];
    byte[][] coordinateY = new byte[1][];
    coordinateX[0] = new byte[byteCount];
    coordinateY[0] = new byte[byteCount];

    try
    {
      PageLayout.tryDecodePadded(data, offset, length, curve, coordinateX, coordinateY);
      // The fields are assigned only after tryDecodePadded returns, so a failed decode leaves the
      // previous point in place.
      curveKeyB = coordinateX[0];
      curveKeyC = coordinateY[0];
    }
    catch(Exception ex)
    {
      throw new CodedException(ex);
    }
  }

  public void setAlgorithm(String encoded)
  {
    keyType = indexOfName(encoded);
  }

  public String getAlgorithm()
  {
    return nameOf(keyType);
  }

  /**
   * Fills in missing public material from the private key and does nothing when there is no
   * private key or a public key already exists. CryptoException is rethrown as CodedException.
   */
  public void generatePublic()
  {
    if(!hasPrivate() || hasPublic())
    {
      return;
    }
    try
    {
      // Types 0 to 2 derive their point through deriveSecrets, and the remaining types write a raw
      // public key of getKeyLength bytes.
      if(isGroupZero())
      {
        deriveSecrets(this);
      }
      else
      {
        publicKey = new byte[getKeyLength()];

        if(isType3())
        {
          encodeShortPoint(privateKey, publicKey);
        }
        else if(isType4())
        {
          copyOutDummy(privateKey, publicKey);
        }
        else if(isType5())
        {
          encodeLongPoint(privateKey, publicKey);
        }
        else if(isType6())
        {
          deriveFromEmpty(privateKey, publicKey);
        }
      }
    }
    catch(CryptoException ex)
    {
      throw new CodedException(ex);
    }
  }

  public boolean isType5()
  {
    return keyType == 5;
  }

  public boolean isType6()
  {
    return keyType == 6;
  }

  public boolean isType4()
  {
    return keyType == 4;
  }

  public boolean isType3()
  {
    return keyType == 3;
  }

  public boolean isType3Or4()
  {
    return isType3() || isType4();
  }

  public boolean isGroupOne()
  {
    return keyType == 3 || keyType == 5;
  }

  public boolean isGroupTwo()
  {
    return keyType == 4 || keyType == 6;
  }

  public boolean isGroupZero()
  {
    return keyType == 0 || keyType == 1 || keyType == 2;
  }

  /**
   * Dispatches to verifyEncoding for groups one and two and to verifyKeys otherwise, turning any
   * exception into false.
   */
  public boolean isValid(boolean full)
  {
    if(keyType == -1)
    {
      return false;
    }

    try
    {
      if(isGroupOne() || isGroupTwo())
      {
        return verifyEncoding(this, full);
      }
      else
      {
        return verifyKeys(this, full);
      }
    }
    catch(Exception ex)
    {
      return false;
    }
  }

  // the names Signer uses for these members
  public boolean isEdwards()
  {
    return isType3Or4();
  }

  /**
   * Returns the raw length from sizeOf, which for types 0 to 2 is the scalar size rather than the
   * size of an encoded point.
   */
  public int publicKeyLength()
  {
    return getKeyLength();
  }
}
