/*
 * Verifies DSA signatures: setSignature loads the prime p, subgroup order q, generator g and key
 * values from a ByteParams, and verify checks a signature over a hash the caller supplies. verify
 * accepts the signature either as a DER SEQUENCE of two INTEGERs or as a raw r followed by s split
 * at q's byte length, and then requires 0 < r, s < q. It computes w = s^-1 mod q, u1 = H·w mod q,
 * u2 = r·w mod q and v = (g^u1 · y^u2 mod p) mod q, and accepts only when v equals r. setSignature
 * must run before verify, since verify reads the fields it fills.
 */
package app.crypto;

import java.math.BigInteger;

import text.StringDecoder;

public class DsaVerifier extends AbstractTransform {
   public static BigInteger TWO = BigInteger.valueOf(2L);
   public int bitLength = 0;
   /**
    * Holds the prime p from setSignature, and every modPow in verify reduces modulo it.
    */
   public BigInteger signatureR = null;
   /**
    * Holds the subgroup order q: r and s must lie in 1..q-1, and its byte length splits raw
    * signatures.
    */
   public BigInteger modulus = null;
   /**
    * Holds the generator g, the base of the first exponentiation in verify.
    */
   public BigInteger publicValue = null;
   /**
    * Holds the public key y, the base of the second exponentiation in verify.
    */
   public BigInteger yValue = null;
   public BigInteger zValue = null;
   /**
    * When true, setSignature rejects a p whose bit length falls outside entries.
    */
   public boolean strictMode = false;

   static {
      TWO.pow(160);
   }

   public DsaVerifier() {
      new Sha1Digest();
      this.strictMode = false;
      // A single KeySizeRange built from 512, 4096 and 64, which setSignature consults only in
      // strict mode.
      this.entries = new KeySizeRange[]{new KeySizeRange(512, 4096, 64)};
      // Default block size until setSignature replaces it with p's bit length.
      this.blockSize = 1024;
   }

   /**
    * p, q and g must all be present, p and q must have a nonzero intValue, and at least one of the
    * public or private value must be given; otherwise CryptoException is thrown before any field
    * changes.
    */
   public void setSignature(ByteParams params) throws CryptoException {
      byte[] pBytes;
      BigInteger p;
      byte[] qBytes;
      BigInteger q;
      if((pBytes = params.modulus) != null && (p = new BigInteger(1, pBytes)).intValue() != 0 && (qBytes = params.order) != null
            && (q = new BigInteger(1, qBytes)).intValue() != 0 && params.generator != null && (params.publicValue != null || params.privateValue != null)) {
         // throwRangeError reports the allowed sizes; if it returns, throw null raises
         // NullPointerException, so the method never continues past a bad size.
         if(this.strictMode && !RsaCodec.isAllowedLength(this.entries, p.bitLength())) {
            RsaCodec.throwRangeError(this.entries);
            throw null;
         }

         int length = p.bitLength();
         String text = "0";
         int step;
         if(Integer.parseInt("0") != 0) {
            step = 9;
         } else {
            // blockSize follows p, so a 2048-bit p sets blockSize to 2048.
            this.blockSize = length;
            this.signatureR = p;
            step = 2;
            text = "0";
         }

         if(step != 0) {
            this.modulus = q;
            text = "0";
         }

         DsaVerifier target;
         BigInteger base;
         if(Integer.parseInt(text) != 0) {
            target = null;
            base = null;
         } else {
            base = new BigInteger(1, params.generator);
            target = this;
         }

         target.publicValue = base;
         byte[] yBytes;
         // Each value is optional as long as one was given; a missing one leaves the field's
         // previous value in place.
         if((yBytes = params.publicValue) != null) {
            this.yValue = new BigInteger(1, yBytes);
         }

         byte[] zBytes;
         if((zBytes = params.privateValue) != null) {
            this.zValue = new BigInteger(1, zBytes);
         }

         return;
      }

      throw new CryptoException(StringDecoder.decodeText("", 74));
   }

   public boolean verify(byte[] hash, String algorithm, byte[] signature) throws CryptoException {
      // A null hash or signature raises EncodedArgumentException and an unrecognised algorithm
      // name raises CryptoException; the name is only checked, never used in the arithmetic.
      if(hash == null) {
         throw new EncodedArgumentException(StringDecoder.decode(40, ""));
      } else if(algorithm != null && (algorithm.equals(StringDecoder.decode(16, "")) || algorithm.equals(StringDecoder.decode(127, ""))
            || algorithm.equals(StringDecoder.decode(-43, "")) || algorithm.equals(StringDecoder.decode(5, ""))
            || algorithm.equals(StringDecoder.decode(114, "")) || algorithm.equals(StringDecoder.decode(1677, ""))
            || algorithm.equals(StringDecoder.decode(4, "")) || algorithm.equals(StringDecoder.decode(5, ""))
            || algorithm.equals(StringDecoder.decode(-41, "")) || algorithm.equals(StringDecoder.decode(4, ""))
            || algorithm.equals(StringDecoder.decode(-16, "")))) {
         if(signature == null) {
            throw new EncodedArgumentException(StringDecoder.decode(137, ""));
         } else if(this.publicValue == null) {
            throw new CryptoException(StringDecoder.decode(6, ""));
         } else if(signature.length < hash.length) {
            return false;
         } else {
            // the signature is either a DER SEQUENCE of two INTEGERs or the raw concatenation of r and s
            int isDer;
            // DER detection needs at least 6 bytes: tag 0x30, a length byte that stays within the
            // array, an INTEGER tag 0x02 at index 2, and a second INTEGER tag where r's length
            // puts it, whose own length also stays inside the array.
            if(signature.length >= 6) {
               int lengthPos = 1;
               if(signature[0] == 48) {
                  int tagPos = 2;
                  if((signature[lengthPos] & 0xff) + lengthPos <= signature.length) {
                     int rLengthPos = 3;
                     if(signature[tagPos] == 2) {
                        byte rLengthByte = signature[rLengthPos];
                        int check;
                        int rLen;
                        int one;
                        if(Integer.parseInt("0") != 0) {
                           check = 15;
                           rLen = 1;
                           one = 0;
                        } else {
                           rLen = rLengthByte & 0xff;
                           one = 1;
                           check = 6;
                        }

                        int sTagPos;
                        if(check != 0) {
                           // s's tag sits at rLen + 4, so a 20-byte r puts it at index 24, with
                           // its length byte at 25.
                           sTagPos = rLen + one + rLengthPos;
                        } else {
                           sTagPos = 1;
                        }

                        if(sTagPos < signature.length) {
                           int sLengthPos = sTagPos + 1;
                           if(signature[sTagPos] == 2 && sLengthPos + (signature[sLengthPos] & 0xff) < signature.length) {
                              isDer = 1;
                           } else {
                              isDer = 0;
                           }
                        } else {
                           isDer = 0;
                        }
                     } else {
                        isDer = 0;
                     }
                  } else {
                     isDer = 0;
                  }
               } else {
                  isDer = 0;
               }
            } else {
               isDer = 0;
            }

            byte[] sBytes;
            byte[] rBytes;
            if(isDer != 0) {
               // The SEQUENCE length byte, kept for the consistency check after both parts are
               // copied.
               byte total = signature[1];
               String text = "0";
               int pos;
               String current;
               int step;
               if(Integer.parseInt("0") != 0) {
                  pos = 1;
                  total = 1;
                  current = text;
                  step = 13;
               } else {
                  pos = 3;
                  step = 8;
                  current = "0";
               }

               String next;
               byte rLength;
               if(step != 0) {
                  // r's length is read from index 3, and r itself is copied starting at index 4.
                  rLength = signature[pos++];
                  next = "0";
                  step = 0;
               } else {
                  step += 8;
                  rLength = 0;
                  next = current;
               }

               byte[] rPart;
               if(Integer.parseInt(next) != 0) {
                  step += 10;
                  rPart = null;
               } else {
                  rPart = new byte[rLength];
                  System.arraycopy(signature, pos, rPart, 0, rPart.length);
                  step += 6;
                  next = "0";
               }

               int rCount;
               if(step != 0) {
                  rCount = rPart.length;
                  next = "0";
               } else {
                  pos = 1;
                  rCount = 1;
               }

               if(Integer.parseInt(next) == 0) {
                  // Skips r and s's tag: with a 20-byte r, pos moves from 4 to 25, which is s's
                  // length byte.
                  pos = rCount + 1 + pos;
               }

               int sStart = pos + 1;
               byte sLength;
               // The length is a signed byte, so zero or any value of 0x80 and above rejects the
               // signature.
               if((sLength = signature[pos]) <= 0) {
                  return false;
               }

               sBytes = new byte[sLength];
               int stage;
               if(Integer.parseInt("0") != 0) {
                  stage = 13;
                  sBytes = null;
               } else {
                  System.arraycopy(signature, sStart, sBytes, 0, sBytes.length);
                  stage = 7;
               }

               int sCount;
               if(stage != 0) {
                  sCount = sBytes.length;
               } else {
                  total = 1;
                  sCount = 1;
               }

               // The SEQUENCE length must equal both INTEGER bodies plus their four tag and length
               // bytes, so r and s of 20 bytes each need 44.
               if(total != sCount + rPart.length + 4) {
                  return false;
               }

               rBytes = rPart;
            } else {
               // In raw form r takes q's byte length (20 bytes for a 160-bit q) and s is
               // everything after it; if nothing is left for s, the signature is rejected.
               int hashLength = (this.modulus.bitLength() + 7) >>> 3;
               int step;
               if(Integer.parseInt("0") != 0) {
                  step = 15;
                  rBytes = null;
               } else {
                  rBytes = new byte[hashLength];
                  System.arraycopy(signature, 0, rBytes, 0, hashLength);
                  step = 7;
               }

               int signatureLength;
               int prefixLength;
               if(step != 0) {
                  signatureLength = signature.length;
                  prefixLength = hashLength;
               } else {
                  signatureLength = 1;
                  prefixLength = 1;
               }

               int rest;
               if((rest = signatureLength - prefixLength) <= 0) {
                  return false;
               }

               sBytes = new byte[rest];
               System.arraycopy(signature, hashLength, sBytes, 0, rest);
            }

            // Both parts are read as unsigned, so DER sign-padding zero bytes do not change the
            // values; after this block value holds s and rValue holds r.
            BigInteger value = new BigInteger(1, rBytes);
            BigInteger rValue;
            if(Integer.parseInt("0") != 0) {
               rValue = null;
            } else {
               BigInteger sValue = new BigInteger(1, sBytes);
               BigInteger swap = value;
               value = sValue;
               rValue = swap;
            }

            // Both r and s must lie strictly between 0 and q.
            if(BigInteger.ZERO.compareTo(rValue) < 0 && this.modulus.compareTo(rValue) > 0
                  && BigInteger.ZERO.compareTo(value) < 0 && this.modulus.compareTo(value) > 0) {
               BigInteger hashValue = new BigInteger(1, hash);
               // A hash wider than q keeps only its leftmost bits, so a 256-bit hash with a
               // 160-bit q is shifted right by 96.
               if(hash.length * 8 > this.modulus.bitLength()) {
                  hashValue = hashValue.shiftRight(hash.length * 8 - this.modulus.bitLength());
               }
               String text = "0";
               int step;
               BigInteger factor;
               String current;
               BigInteger product;
               if(Integer.parseInt("0") != 0) {
                  step = 4;
                  factor = null;
                  current = text;
                  product = hashValue;
               } else {
                  // w = s^-1 mod q; modInverse throws ArithmeticException if s shares a factor
                  // with q.
                  product = value.modInverse(this.modulus);
                  step = 6;
                  current = "0";
                  factor = hashValue;
               }

               String next;
               BigInteger inverse;
               if(step != 0) {
                  // u1 = H·w, reduced mod q below, while inverse keeps w for computing u2.
                  BigInteger scaled = factor.multiply(product);
                  next = "0";
                  inverse = product;
                  product = scaled;
                  step = 0;
               } else {
                  step += 7;
                  inverse = null;
                  next = current;
               }

               if(Integer.parseInt(next) != 0) {
                  step += 11;
               } else {
                  product = product.mod(this.modulus);
                  step += 3;
                  next = "0";
               }

               BigInteger second;
               int stage;
               if(step != 0) {
                  // u2 = r·w, reduced mod q below.
                  second = rValue.multiply(inverse);
                  stage = 0;
                  next = "0";
               } else {
                  stage = step + 10;
                  BigInteger moved = product;
                  product = null;
                  second = moved;
               }

               if(Integer.parseInt(next) != 0) {
                  stage += 7;
               } else {
                  second = second.mod(this.modulus);
                  stage += 5;
                  next = "0";
               }

               String last;
               BigInteger exponent;
               if(stage != 0) {
                  BigInteger base = this.publicValue;
                  last = "0";
                  exponent = second;
                  second = base;
                  stage = 0;
               } else {
                  stage += 14;
                  exponent = null;
                  last = next;
               }

               int round;
               if(Integer.parseInt(last) != 0) {
                  round = stage + 13;
               } else {
                  // g^u1 mod p, since signatureR holds p.
                  second = second.modPow(product, this.signatureR);
                  round = stage + 2;
                  last = "0";
               }

               BigInteger result;
               int phase;
               if(round != 0) {
                  result = this.yValue;
                  phase = 0;
                  last = "0";
               } else {
                  phase = round + 15;
                  BigInteger moved = second;
                  second = null;
                  result = moved;
               }

               if(Integer.parseInt(last) != 0) {
                  phase += 4;
               } else {
                  // y^u2 mod p, which needs yValue to have been set by setSignature.
                  result = result.modPow(exponent, this.signatureR);
                  phase += 2;
                  last = "0";
               }

               int finalStep;
               if(phase != 0) {
                  result = second.multiply(result);
                  finalStep = 0;
                  last = "0";
               } else {
                  finalStep = phase + 7;
               }

               int end;
               if(Integer.parseInt(last) != 0) {
                  end = finalStep + 4;
               } else {
                  // The product is reduced mod p and then mod q before it is compared with r.
                  result = result.mod(this.signatureR);
                  end = finalStep + 3;
               }

               if(end != 0) {
                  result = result.mod(this.modulus);
               }

               return result.equals(rValue);
            }

            return false;
         }
      } else {
         throw new CryptoException(StringDecoder.decode(3, ""));
      }
   }
}
