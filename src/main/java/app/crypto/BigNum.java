package app.crypto;

import text.StringDecoder;

public class BigNum {
  
  public static short MAX_WORDS = 768;

  public static String overflowError = StringDecoder.decode("\u0001%<06&u\"87y6:.:;",111);
  public static String divideByZeroError = StringDecoder.decode("Xthvshmm$g\u007f'rlxd",28);
  
  public int length;

  public int[] words = new int[MAX_WORDS];

  public boolean negative;

  public static BigNum ZERO = new BigNum(0);
  public static BigNum ONE = new BigNum(1);

  public BigNum() {
    this(1);
  }

  public BigNum(int v) {
    this.words[0] = v;
    this.length = 1;
    this.negative = true;
  }

  public static void readFromStream(BigNum bigNum, int i) throws CryptoException {
    if (i < 768) {
      ByteSink d = RsaCodec.parseCertificate(StringDecoder.decodeKeyFirst(-87,"[DL"));
      byte[] b = new byte[4];
      for (int k=0; k < i; k++) {
        RsaCodec.readInto(d, b);
        bigNum.words[k] = (int)ByteUtils.readBigEndianLong(b, 0, 4);
      }
      bigNum.length = i;
      bigNum.negative = true;
      System.arraycopy(ZERO.words, 0, bigNum.words, bigNum.length, 768 - bigNum.length);
    } else {
      throw new CryptoException(overflowError);
    }
  }

  public static void setFromBytes(byte[] b, BigNum bigNum) throws CryptoException {
    BigNum.loadBigEndian(b, 0, b.length, bigNum);
  }

  public static void loadBigEndian(byte[] b, int i, int j, BigNum bigNum) throws CryptoException {
    if ((j >>> 2) <= 768) {
      bigNum.length = j >> 2;
      int k;
      for (k=0; k < bigNum.length; k++) {
        int i1 = ((b[i+j-4] & 0xff) << 24) | ((b[i+j-3] & 0xff) << 16) | ((b[i+j-2] & 0xff) << 8) | ((b[i+j-1] & 0xff));
        bigNum.words[k] = i1;
        j-=4;                
      }
      if (j > 0) {
        bigNum.length = k+1;
        bigNum.words[bigNum.length-1] = 0;
        int shift = 0;
        while (j > 0) {
          int i1 = bigNum.words[bigNum.length-1];
          i1 |= ((b[i+j-1] & 0xff) << shift);
          bigNum.words[bigNum.length-1] = i1;
          j-=1;
          shift+=8;
        }
      }

      while (bigNum.words[bigNum.length-1] == 0 && bigNum.length > 1) {
        bigNum.length--;
      }
    } else {
      throw new CryptoException(overflowError);
    }
  }

  public static int getBit(BigNum bigNum1, int i) {
    return (bigNum1.words[(i-1)>>5] >>> ((i-1)&0x1F)) & 0x01; 
  }

  public static void setBit(BigNum bigNum1, int i, boolean b) throws CryptoException {
    if (bigNum1.length > 768) {
      throw new CryptoException(overflowError);
    } else {
      int i1 = i >>> 5;
      if (i1 < 768) {
        if (b) {
          bigNum1.words[i1] = bigNum1.words[i>>>5] | (1 << (i&0x1f));
        } else {
          bigNum1.words[i1] = bigNum1.words[i>>>5] & ~(1 << (i&0x1f));
        }
        if (i1 >= bigNum1.length) {
          bigNum1.length = i1+1;
        }
      } else {
        throw new CryptoException(overflowError);
      }
    }
  }

  public static void shiftLeftOne(BigNum bigNum) throws CryptoException { 
    if (bigNum.length < 768) {
      bigNum.words[bigNum.length] = 0;
      for (int i=bigNum.length; i >= 1; i--) {
        bigNum.words[i] = (bigNum.words[i] << 1) | (bigNum.words[i-1] >>> 31);
      }
      bigNum.words[0] <<= 1;
    } else {
      throw new CryptoException(overflowError);
    }

    if (bigNum.words[bigNum.length] != 0) {
      bigNum.length++;
    }
  }

  public static void shiftLeft(BigNum bigNum, int n) throws CryptoException { 
    if (n == 0) {
      return;
    }

    int wordShift = n >>> 5;
    int bitShift = n & 0x1f;
    if (bigNum.length+wordShift < 768) {

      if (bitShift == 0) {
        for (int i=bigNum.length-1; i >= 0; i--) {
          bigNum.words[i+wordShift] = bigNum.words[i];
        }
        for (int i=wordShift-1; i >= 0; i--) {
          bigNum.words[i] = 0;
        }
        bigNum.length += wordShift;
      } else {
        bigNum.words[bigNum.length+wordShift] = 
          (bigNum.words[bigNum.length-1] >>> (32-bitShift));

        for (int i=bigNum.length-1; i >= 1; i--) {
          int shifted = bigNum.words[i] << bitShift;
          int lastWordBits = bigNum.words[i-1] >>> (32-bitShift);
          bigNum.words[i+wordShift] = shifted | lastWordBits;
        }
        bigNum.words[wordShift] = bigNum.words[0] << bitShift;
        for (int i=wordShift-1; i >= 0; i--) {
          bigNum.words[i] = 0;
        }
        if (bigNum.words[bigNum.length+wordShift] > 0) {
          bigNum.length = bigNum.length + wordShift + 1;
        } else {
          bigNum.length = bigNum.length + wordShift;
        }
      }
    } else {
      throw new CryptoException(overflowError);
    }
  }

  public static void shiftRightOne(BigNum bigNum) throws CryptoException { 
    if (bigNum.length <= 768) {
      bigNum.words[bigNum.length] = 0;
      for (int i=0; i < bigNum.length; i++) {
        bigNum.words[i] = (bigNum.words[i] >>> 1) | (bigNum.words[i+1] << 31);
      }
    } else {
      throw new CryptoException(overflowError);
    }

    if (bigNum.words[bigNum.length-1] == 0 && bigNum.length > 1) {
      bigNum.length--;
    }
  }

  public static void shiftRight(BigNum bigNum, int n) throws CryptoException { 
    if (n == 0) {
      return;
    }

    if (bigNum.length > 768) {
      throw new CryptoException(overflowError);
    }

    int wordShift = n >>> 5;
    int bitShift = n & 0x1f;

    if (wordShift > bigNum.length) {
      bigNum.length = 1;
      bigNum.words[0] = 0;
      return;
    }

    if (bitShift == 0) {
      for (int i=0; i < bigNum.length-wordShift; i++) {
        bigNum.words[i] = bigNum.words[i+wordShift];
      }
      bigNum.length -= wordShift;
    } else {
      for (int i=0; i < bigNum.length-wordShift-1; i++) {
        int rightBits = bigNum.words[i+wordShift+1] << (32 - bitShift);
        bigNum.words[i] = (bigNum.words[i+wordShift] >>> bitShift) | rightBits;
      }
      bigNum.words[bigNum.length-wordShift-1] = bigNum.words[bigNum.length-1] >>> bitShift;
      if (bigNum.words[bigNum.length-wordShift-1] == 0) {
        bigNum.length -= wordShift + 1;
      } else {
        bigNum.length -= wordShift;
      }
    }
  }

  public static void add(BigNum bigNum1, BigNum bigNum2, BigNum bigNum3) throws CryptoException { 
    if (bigNum1.length > 768 || bigNum2.length > 768) {
      throw new CryptoException(overflowError);
    }
    if (bigNum1.negative && !bigNum2.negative) {
      bigNum2.negative = true;
      BigNum.subtract(bigNum1, bigNum2, bigNum3);
      if (bigNum2 != bigNum3) {
        bigNum2.negative = false;
      }
    } else if (!bigNum1.negative && bigNum2.negative) {
      bigNum1.negative = true;
      BigNum.subtract(bigNum2, bigNum1, bigNum3);
      if (bigNum1 != bigNum3) {
        bigNum1.negative = false;
      }
    } else {
      if (bigNum1.length < bigNum2.length) {
        BigNum.addMagnitudes(bigNum2, bigNum1, bigNum3);
      } else {
        BigNum.addMagnitudes(bigNum1, bigNum2, bigNum3);
      }
    }
  }

  public static void addMagnitudes(BigNum bigNum1, BigNum bigNum2, BigNum bigNum3) { 
    long l = 0;
    boolean b = false;
    bigNum3.negative = true;
    int[] iArr = bigNum1.words;
    int[] iArr2 = bigNum2.words;
    int[] iArr3 = bigNum3.words;
    int i = bigNum1.length;
    int i2 = bigNum2.length;
    int i3;
    for (i3 = 0; i3 < i2; i3++) {
      long j = iArr[i3] & 0xffffffffL;
      long j2 = iArr2[i3] & 0xffffffffL;
      l = j + j2 + (l >>> 32);
      iArr3[i3] = (int)l;
    }
    if (l >>> 32 != 0) {
      b = true;
    } else {
      b = false;
    }
    while (i3 < i && b) {
      int i5 = iArr[i3] + 1;
      iArr3[i3] = i5;

      if (i5 == 0) {
        b = true;
      } else {
        b = false;
      }

      i3++;
    }
    while (i3 < i) {
      iArr3[i3] = iArr[i3];
      i3++;
    }
    if (b) {
      iArr3[i] = 1;
      bigNum3.length = i+1;
    } else {
      bigNum3.length = i;
    }

    if (!bigNum1.negative && !bigNum2.negative) {
      bigNum3.negative = false;
    }
  }
  public static void subtract(BigNum bigNum1, BigNum bigNum2, BigNum bigNum3) throws CryptoException { 
    if (!bigNum1.negative && bigNum2.negative) {
      bigNum1.negative = true;
      BigNum.add(bigNum1, bigNum2, bigNum3);
      bigNum1.negative = false;
      bigNum3.negative = false;
    } else if (bigNum1.negative && !bigNum2.negative) {

      bigNum2.negative = true;
      BigNum.add(bigNum1, bigNum2, bigNum3);
      bigNum2.negative = false;
      bigNum3.negative = true;
    } else if (!bigNum1.negative && !bigNum2.negative) {
      bigNum1.negative = true;
      bigNum2.negative = true;
      BigNum.subtract(bigNum2, bigNum1, bigNum3);
      if (bigNum2 != bigNum3) {
        bigNum2.negative = false;
      }
      if (bigNum1 != bigNum3) {
        bigNum1.negative = false;
      }

    } else {
      if (BigNum.isGreaterMagnitude(bigNum2, bigNum1)) {
        BigNum.subtractMagnitudes(bigNum2, bigNum1, bigNum3);
        bigNum3.negative = false;
      } else {
        BigNum.subtractMagnitudes(bigNum1, bigNum2, bigNum3);
      }
      if (!bigNum1.negative && !bigNum2.negative) {
        bigNum3.negative = !bigNum3.negative;
      }
    }
  }

  public static void subtractMagnitudes(BigNum bigNum1, BigNum bigNum2, BigNum bigNum3) { 
    if (BigNum.sameValue(bigNum1, bigNum2)) {
      BigNum.setZero(bigNum3);
    } else {
      long l = 0;
      boolean b = false;
      int[] iArr = bigNum1.words;
      int[] iArr2 = bigNum2.words;
      int[] iArr3 = bigNum3.words;
      int i = bigNum1.length;
      int i2 = bigNum2.length;
      int i3;
      for (i3 = 0; i3 < i2; i3++) {
        long j = iArr[i3] & 0xffffffffL;
        long j2 = iArr2[i3] & 0xffffffffL;
        l = j - j2 + (l >> 32);
        iArr3[i3] = (int)l;
      }

      if (l >> 32 != 0) {
        b = true;
      } else {
        b = false;
      }

      while (i3 < i && b) {
        int i4 = iArr[i3] - 1;
        iArr3[i3] = i4;
        if (i4 == -1) {
          b = true;
        } else {
          b = false;
        }

        i3++;
      }

      while (i3 < i) {
        iArr3[i3] = iArr[i3];
        i3++;
      }
      bigNum3.length = i;

      while (bigNum3.words[bigNum3.length-1] == 0 && bigNum3.length > 1) {
        bigNum3.length--;
      }
      bigNum3.negative = true;
    }
  }

  public static void multiply(BigNum bigNum1, BigNum bigNum2, BigNum bigNum3) throws CryptoException { 
    if (bigNum1.length > 768 || bigNum2.length > 768) {
      throw new CryptoException(overflowError);
    }
    if (BigNum.isZero(bigNum1) || BigNum.isZero(bigNum2)) {
      BigNum.setZero(bigNum3);
    } else {
      long l = 0L;

      int i = bigNum1.length;
      int i2 = bigNum2.length;
      int[] iArr = bigNum1.words;
      int[] iArr2 = bigNum2.words;
      int[] iArr3 = bigNum3.words;
      int i3 = 0;
      for (int i4 = 0; i4 < i2; i4++) {
        long j = iArr2[i4] & 0xffffffffL;
        long j2 = iArr[0] & 0xffffffffL;
        l = j * j2 + l;
        iArr3[i3] = (int)l;
        i3++;
        l = l >>> 32;
      }

      iArr3[i3] = (int)l;
      for (int i4 = 1; i4 < i; i4++) {
        long j = 0L;

        i3 = i4;
        for (int i5 = 0; i5 < i2; i5++) {
          long j2 = iArr2[i5] & 0xffffffffL;
          long j3 = iArr[i4] & 0xffffffffL;
          j2 = j2 * j3 + j;
          long j4 = iArr3[i3] & 0xffffffffL;
          j2 = j2 + j4;
          iArr3[i3] = (int)j2;
          j = j2 >>> 32;
          i3++;
        }

        iArr3[i2 + i4] = (int)j;
      }

      bigNum3.length = i + i2;

      if (bigNum1.negative ^ bigNum2.negative) {
        bigNum3.negative = false;
      } else {
        bigNum3.negative = true;
      }

      BigNum.normalize(bigNum3);
    }
  }

  public static boolean isZero(BigNum bigNum1) {
    if (bigNum1.length >= 1 && !(bigNum1.length == 1 && bigNum1.words[0] == 0)) {
      for (int i=0; i < bigNum1.length; i++) {
        if (bigNum1.words[i] != 0) {
          return false;

        }
      }
    }

    return true;
  }

  public static boolean testBit(BigNum bigNum1, int i) {
    if (i < 0) {
      return false;
    }

    return (bigNum1.words[i >>> 5] &(1 << (i & 0x1f))) != 0;
  }

  public static boolean isGreaterMagnitude(BigNum bigNum1, BigNum bigNum2) { 
    int i = bigNum1.length;
    int i2 = bigNum2.length;
    int i3 = i - 1;
    if (i == i2) {
      while (i3 > 0 && bigNum1.words[i3] == bigNum2.words[i3]) {
        i3--;
      }
      return BigNum.isSignedGreater(bigNum1.words[i3], bigNum2.words[i3]);
    }
    return i > i2;
  }

  public static boolean sameValue(BigNum bigNum1, BigNum bigNum2) { 
    if (bigNum1.length != bigNum2.length) {
      return false;

    }
    if (bigNum1.negative ^ bigNum2.negative && (!BigNum.isZero(bigNum1) || !BigNum.isZero(bigNum2))) {
      return false;

    }

    for (int i=0; i < bigNum1.length; i++) {
      if (bigNum1.words[i] != bigNum2.words[i]) {
        return false;
      }
    }
    return true;
  }

  public static boolean isEven(BigNum b1) {
    return (b1.words[0] & 0x1) == 0;
  }

  public static void setZero(BigNum b) {
    System.arraycopy(ZERO.words, 0, b.words, 0, 768);
    b.length = 1;
  }

  public static void normalize(BigNum b) throws CryptoException {
    if (b.length > 768) {
      throw new CryptoException(overflowError);
    }

    int i = b.length-1;
    while (i > 0 && b.words[i] == 0) {
      i--;
    }
    b.length = i+1;
  }

  public static void swapValues(BigNum[] r1, BigNum[] r2) { 
    BigNum t = r1[0];
    r1[0] = r2[0];
    r2[0] = t;
  }

  public static void copyFrom(BigNum bigNum1, BigNum bigNum2) { 
    System.arraycopy(bigNum2.words, 0, bigNum1.words, 0, 768);
    bigNum1.length = bigNum2.length;
    bigNum1.negative = bigNum2.negative;
  }

  public static int bitLength(BigNum n) { 
    int i=n.length-1;
    while (i > 1 && n.words[i] == 0) i--;
    int v = n.words[i];
    int bitLength = i << 5;
    while (BigNum.isSignedGreater(v, 0)) {
      v=v>>>1;
      bitLength++;
    }
    return bitLength;
  }

  // Leaves bigNum1 modulo bigNum2 in bigNum3 (bitwise long division).
  public static void divide(BigNum bigNum1, BigNum bigNum2, BigNum bigNum3) throws CryptoException { 
    if (bigNum1.length > 768 || bigNum2.length > 768 || bigNum2.length > 768) {
      throw new CryptoException(overflowError);
    }
    if (BigNum.isZero(bigNum2)) {
      throw new CryptoException(divideByZeroError);
    } else {
      BigNum temp = new BigNum();
      BigNum.setZero(bigNum3);
      int bitLen = BigNum.bitLength(bigNum1);
      for (int i=bitLen; i >= 1; i--) {
        BigNum.shiftLeftOne(bigNum3);
        bigNum3.words[0] = bigNum3.words[0] | BigNum.getBit(bigNum1, i);
        if (BigNum.isGreaterMagnitude(bigNum3, bigNum2)) {
          BigNum.subtract(bigNum3, bigNum2, temp);
          BigNum.copyFrom(bigNum3, temp);
        } else if (BigNum.sameValue(bigNum3, bigNum2)) {
          BigNum.setZero(bigNum3);
        }
      }
    }
  } 

  // Raises dividend to the power divisor modulo remainder with Montgomery steps; the result goes to quotient.
  // An even modulus leaves quotient untouched.
  public static void divideWithRemainder(BigNum dividend, BigNum divisor, BigNum remainder, BigNum quotient) throws CryptoException { 
    if (dividend.length > 768 || divisor.length > 768 || remainder.length > 768) {
      throw new CryptoException(overflowError);
    }

    if (BigNum.isZero(remainder)) {
      throw new CryptoException(divideByZeroError);
    }
    if (BigNum.isEven(remainder)) {
      return;
    } else {
      int i = 0;
      BigNum[] tempSwap = new BigNum[1];

      BigNum[] temp0 = new BigNum[1];
      temp0[0] = new BigNum();
      tempSwap[0] = new BigNum();
      BigNum[] temp1 = new BigNum[1];
      temp1[0] = new BigNum();
      int numWordsPadded = remainder.length;
      BigNum t = new BigNum();
      t.length = 2;
      t.words[0] = 0;
      t.words[1] = 1;
      temp0[0].words[0] = remainder.words[0];
      BigNum.modInverse(temp0[0], t, temp1[0], tempSwap[0]);
      i = -tempSwap[0].words[0];
      t.length = remainder.length+1;
      t.words[t.length-1] = 1;
      for (int counter1=0; counter1 < numWordsPadded; counter1++) t.words[counter1] = 0;

      for (int counter1 = dividend.length; counter1 < numWordsPadded; counter1++) {
        dividend.words[counter1] = 0;
      }

      BigNum.divide(t, remainder, temp0[0]);
      BigNum.multiply(temp0[0], dividend, tempSwap[0]);
      BigNum.divide(tempSwap[0], remainder, temp1[0]);
      for (int counter1 = temp1[0].length; counter1 < numWordsPadded; counter1++) {
        temp1[0].words[counter1] = 0;
      }
      temp1[0].length = numWordsPadded;

      BigNum.copyFrom(temp0[0], temp1[0]);

      int bitLen = BigNum.bitLength(divisor);
      for (int i1=bitLen-1; i1 >= 1; i1--) {
        BigNum.montgomeryStep(temp0[0], temp0[0], remainder, i, numWordsPadded, tempSwap[0]);
        if (BigNum.getBit(divisor, i1) == 1) {
          BigNum.montgomeryStep(tempSwap[0], temp1[0], remainder, i, numWordsPadded, temp0[0]);
        } else {
          BigNum.swapValues(temp0, tempSwap);
        }
      }
      tempSwap[0].length = 1;
      tempSwap[0].words[0] = 1;
      for (int i1 = 1; i1 < numWordsPadded; i1++) {
        tempSwap[0].words[i1] = 0;
      }

      BigNum.montgomeryStep(temp0[0], tempSwap[0], remainder, i, numWordsPadded, quotient);
      BigNum.normalize(quotient);
    }
  }

  // Binary extended Euclid on b1 and modulus; the gcd lands in b2 and the coefficient in result.
  public static void modInverse(BigNum b1, BigNum modulus, BigNum b2, BigNum result) throws CryptoException { 
    if (b1.length > 768 || modulus.length > 768) {
      throw new CryptoException(overflowError);
    }
    if (BigNum.isZero(modulus) || BigNum.isZero(b1)) {
      throw new CryptoException(divideByZeroError);
    } else {
      BigNum x, y;
      x = new BigNum();
      y = new BigNum();
      BigNum a = new BigNum();
      BigNum b = new BigNum();
      BigNum[] aa = new BigNum[1];
      BigNum[] bb = new BigNum[1];
      BigNum[] cc = new BigNum[1];
      BigNum[] uu = new BigNum[1];
      BigNum[] vv = new BigNum[1];
      BigNum[] t = new BigNum[1];
      t[0] = new BigNum();
      cc[0] = new BigNum();
      aa[0] = new BigNum();
      bb[0] = new BigNum();
      vv[0] = new BigNum();
      BigNum temp = new BigNum();

      BigNum.copyFrom(a, modulus);
      BigNum.copyFrom(b, b1);

      uu[0] = temp;
      uu[0].length = 1;
      uu[0].words[0] = 1;

      // common factors of two are removed and collected in uu
      while (BigNum.isEven(a) && BigNum.isEven(b)) {
        BigNum.shiftRightOne(a);
        BigNum.shiftRightOne(b);
        BigNum.shiftLeftOne(uu[0]);
      }

      BigNum.copyFrom(x, a);
      BigNum.copyFrom(y, b);
      BigNum.setZero(aa[0]);
      BigNum.setZero(bb[0]);
      vv[0].length = 1;
      vv[0].words[0] = 1;

      while (true) {

        while (BigNum.isEven(x)) {
          BigNum.shiftRightOne(x);

          if (BigNum.isEven(cc[0]) && BigNum.isEven(aa[0])) {
            BigNum.shiftRightOne(cc[0]);
            BigNum.shiftRightOne(aa[0]);
          } else {
            BigNum.add(cc[0], b, t[0]);
            BigNum.swapValues(cc, t);
            BigNum.shiftRightOne(cc[0]);
            BigNum.subtract(aa[0], a, t[0]);
            BigNum.swapValues(aa, t);
            BigNum.shiftRightOne(aa[0]);
          }
        }
        while (BigNum.isEven(y)) {
          BigNum.shiftRightOne(y);

          if (BigNum.isEven(bb[0]) && BigNum.isEven(vv[0])) {
            BigNum.shiftRightOne(bb[0]);
            BigNum.shiftRightOne(vv[0]);
          } else {
            BigNum.add(bb[0], b, t[0]);
            BigNum.swapValues(bb, t);
            BigNum.shiftRightOne(bb[0]);
            BigNum.subtract(vv[0], a, t[0]);
            BigNum.swapValues(vv, t);
            BigNum.shiftRightOne(vv[0]);
          }
        }
        if (BigNum.isGreaterMagnitude(x, y) | BigNum.sameValue(x, y)) {
          BigNum.subtract(x, y, x);
          BigNum.subtract(cc[0], bb[0], t[0]);
          BigNum.swapValues(cc, t);
          BigNum.subtract(aa[0], vv[0], t[0]);
          BigNum.swapValues(aa, t);
        } else {
          BigNum.subtract(y, x, y);
          BigNum.subtract(bb[0], cc[0], t[0]);
          BigNum.swapValues(bb, t);
          BigNum.subtract(vv[0], aa[0], t[0]);
          BigNum.swapValues(vv, t);
        }

        if (BigNum.isZero(x)) {
          BigNum.multiply(uu[0], y, t[0]);
          BigNum.swapValues(uu, t);

          if (uu[0] != temp) {
            temp = uu[0];
          }
          while (!vv[0].negative) {
            BigNum.add(vv[0], modulus, t[0]);
            BigNum.swapValues(t, vv);
          }

          BigNum.copyFrom(b2, temp);
          BigNum.copyFrom(result, vv[0]);
          break;
        }
      }
    }
  }

  // Montgomery product of x and y over n words modulo modulus; mask is the word factor for the reduction.
  public static void montgomeryStep(BigNum x, BigNum y, BigNum modulus, int mask, int n, BigNum result) throws CryptoException {
    if (x.length > 768 || y.length > 768 || modulus.length > 768 || n >= 768) {
      throw new CryptoException(overflowError);
    }
    if (BigNum.isZero(modulus)) {
      throw new CryptoException(divideByZeroError);
    } else {

      for (int i=0; i < n+1; i++) {
        result.words[i] = 0;
      }

      int uNum = y.words[0];
      for (int j=0; j < n; j++) {
        int xWord = x.words[j];
        int rValue = (result.words[0] + xWord*uNum);
        int temp = (rValue *mask);
        long product = (xWord & 0xffffffffL)*(y.words[0] & 0xffffffffL);
        long reduction = (temp & 0xffffffffL)*(modulus.words[0] & 0xffffffffL);
        long bigTemp = (product & 0xffffffffL)+(reduction & 0xffffffffL)+(result.words[0] & 0xffffffffL);
        bigTemp = (bigTemp >>> 32)+(product >>> 32)+(reduction >>> 32);
        int carry = (int)bigTemp;
        int carryHigh = (int)(bigTemp >>> 32);
        for (int i=1; i < n; i++) {
          product = (xWord & 0xffffffffL)*(y.words[i] & 0xffffffffL);
          reduction = (temp & 0xffffffffL)*(modulus.words[i] & 0xffffffffL);
          bigTemp = (product & 0xffffffffL) + (reduction & 0xffffffffL)+(result.words[i] & 0xffffffffL)+(carry & 0xffffffffL);
          result.words[i-1] = (int)bigTemp;
          bigTemp = (bigTemp >>> 32)+(product >>> 32)+(reduction >>> 32)+(carryHigh & 0xffffffffL);
          carry = (int)bigTemp;
          carryHigh = (int)(bigTemp >>> 32);
        }
        bigTemp = (result.words[n] & 0xffffffffL)+(carry & 0xffffffffL);
        result.words[n-1] = (int)bigTemp;
        bigTemp = (bigTemp >>> 32)+(carryHigh & 0xffffffffL);
        result.words[n] = (int)bigTemp;
      }
      result.length = n+1;
      BigNum.normalize(result);

      if (BigNum.isGreaterMagnitude(result, modulus)) {
        BigNum.subtract(result, modulus, result);
      }
      result.length = n;
    }
  }

  // Compares the two words as unsigned values.
  public static boolean isSignedGreater(int i, int j) { 
    return ((i > j) ^ (i < 0)) ^ (j < 0);
  }

  // Compares the two words as unsigned values.
  public static boolean isSignedLess(int i, int j) { 
    return ((i < j) ^ (i < 0)) ^ (j < 0);
  }

  // the names Signer uses for these members
  public static String errorMessage = overflowError;

  public static void fromBytes(byte[] b, int i, int j, BigNum bigNum) throws CryptoException {
    loadBigEndian(b, i, j, bigNum);
  }

  public static void copy(BigNum target, BigNum source) {
    copyFrom(target, source);
  }

  public static void mod(BigNum value, BigNum modulus, BigNum remainder) throws CryptoException {
    divide(value, modulus, remainder);
  }

  public static boolean equalTo(BigNum bigNum1, BigNum bigNum2) {
    return sameValue(bigNum1, bigNum2);
  }

  public static void randomize(BigNum bigNum, int words) throws CryptoException {
    readFromStream(bigNum, words);
  }

  public static boolean isGreaterOrEqual(BigNum bigNum1, BigNum bigNum2) {
    return isGreaterMagnitude(bigNum1, bigNum2) || sameValue(bigNum1, bigNum2);
  }
}
