/*
 * Describes a cipher with a 128-bit key and 64-bit block, and holds static 16-bit arithmetic for
 * it: multiplication modulo 65537, its inverse, big-endian word reads and writes, key expansion
 * and an eight-round in-place block transform. Instance methods set or randomize key and IV, then
 * hand both to IdeaCipher3 to encrypt or IdeaCipher2 to decrypt. expandKey must fill the subkey
 * array before transformBlock reads it; one block consumes 52 subkeys.
 */
package app.crypto;

public class IdeaCipher extends AbstractCipherSpec {
   public IdeaCipher()
   {
      this.keySizes = new KeySizeRange[]{new KeySizeRange(128, 128, 0)};
      this.blockSizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};
      this.keyBits = 64;
      this.blockSize = 64;
      this.keySize = 128;
      this.rounds = 1;
      this.variant = 1;
   }

   @Override
   public void setKey (byte[] key) throws CryptoException
   {
      super.setKey(key);
   }

   @Override
   public void generateKey () throws CryptoException
   {
      // keySize is in bits, so 128 / 8 gives 16 random key bytes.
      super.setKey(ByteArrays.randomBytes(this.keySize / 8));
   }

   @Override
   public BlockTransform createDecryptor(byte[] key, byte[] iv)
   {
      return new IdeaCipher2 (key, iv, this.rounds, this.variant, this.keyBits);
   }

   @Override
   public void generateIv() throws CryptoException
   {
      // The IV is one block: 64 / 8 gives 8 random bytes.
      this.setIv(ByteArrays.randomBytes(this.blockSize / 8));
   }

   @Override
   public BlockTransform createEncryptor (byte[] key, byte[] iv)
   {
      return new IdeaCipher3 (key, iv, this.rounds, this.variant, this.keyBits);
   }

   // multiplication modulo 65537, where 0 stands for 65536
   public static short mulMod( short a, short b )
   {
      int lo, hi;
      int res;
      int t2;

      // Taking 1 off mod 2^16 maps 0, which stands for 65536, to 65535, so a1*b1+a1+b1+1 =
      // (a1+1)(b1+1) is the true product; >>> keeps the split unsigned when t2 passes
      // Integer.MAX_VALUE.
      int a1 = (a & 0xffff) - 1 & 0xffff;
      int b1 = (b & 0xffff) - 1 & 0xffff;

      t2 = a1 * b1 + a1 + b1 + 1;
      lo = t2 & 0xffff;
      hi = t2 >>> 16;
      // 65536 ≡ -1 mod 65537, so hi*65536+lo reduces to lo-hi, and +1 under the 16-bit mask adds
      // 65537 when negative; e.g. 256*256: lo=0, hi=1, res=0, meaning 65536; a=b=0 wraps t2 to 0
      // and still yields 1.
      res = lo - hi + (lo <= hi ? 1 : 0);
      return (short)(res & 0xffff);
   }

   // multiplicative inverse modulo 65537 by the extended Euclidean algorithm
   public static short mulInverse(short n) {
      int r0 = 65537;
      int r1 = n;
      int t1;
      int t0 = 0;
      t1 = 1;

      r1 &= 0xffff;
      // 1 is its own inverse, and 0 (65536 ≡ -1) is too.
      if (r1 <= 1)
         return n;

      while (true) {

         // Only n's coefficient is tracked; e.g. n=3 gives t1 = -21845 then 21846, and 3*21846 =
         // 65538 ≡ 1.
         int q = r0 / r1;
         int msample = r0 % r1;

         if (msample == 0)
            break;

         r0 = r1;
         r1 = msample;

         msample = t1;
         t1 = t0 - q * t1;
         t0 = msample;
      }

      if (t1 < 0)
         t1 += 65537;

      return (short)(t1 & 0xffff);
   }

   public static short readShort(byte[] data, int offset) {
      // The first byte is the high half; masking undoes sign extension, so 0x12,0xF0 reads as
      // 0x12F0.
      int hb = data[offset];
      hb <<= 8;
      hb &= 0xff00;
      int lb = data[offset + 1];
      lb &= 0xff;
      return (short)(hb | lb);
   }

   public static void writeShort(short val, byte[] data, int offset) {
      data[offset] = (byte)(val >>> 8);
      data[offset + 1] = (byte)val;
   }

   public static void expandKey (byte[] key, short[] keys) {
      int i, a, b;
      int ik;

      for (i = 0; i < keys.length; i++) {
         // With a 16-byte key, keys[0..7] are the key's words in order.
         if (i < key.length / 2) {
            keys[i] = readShort(key, i * 2);
         } else {
            // Each later word joins the low 7 bits of keys[a] (shifted up 9) with the high 9 bits
            // of keys[b]; i=8 uses a=1,b=2, i=14 uses a=7,b=0, giving a 25-bit rotation of the
            // previous eight words.
            if ((i + 1) % 8 != 0)
               a = i - 7;
            else
               a = i - 15;

            ik = keys[a] & 0xffff;

            if ((i + 2) % 8 < 2)
               b = i - 14;
            else
               b = i - 6;

            ik <<= 9;

            b = keys[b] & 0xffff;
            b >>>= 7;
            b |= ik;
            b &= 0xffff;

            keys[i] = (short)b;
         }
      }
   }

   // eight rounds followed by the output transformation, in place on one 8-byte block
   public static void transformBlock (byte[] input, short[] keys) {
      int _x1, _x2, _x3, _x4;
      int t1, t2, ik, r;

      int f;

      ik = 0;
      r = 8;
      _x1 = readShort(input, 0);
      _x2 = readShort(input, 2);
      _x3 = readShort(input, 4);
      _x4 = readShort(input, 6);

      while (r > 0) {
         // Each round takes six subkeys: multiply x1, add to x2 and x3, multiply x4, then two
         // multiplies in the mixing step.
         _x1 = mulMod((short)_x1, keys[ik++]);

         int m = 0x10000;
         _x2 += keys[ik++];
         _x2 &= m - 1;

         _x3 += keys[ik++];
         _x3 &= m - 1;

         _x4 = mulMod((short)_x4, keys[ik++]);

         t2 = _x1 ^ _x3;

         t2 = mulMod((short)t2, keys[ik++]);
         f = _x2 ^ _x4;
         t1 = f + t2;
         t1 = (short)(t1 & m - 1);
         t1 = mulMod((short)t1, keys[ik++]);

         t2 = t1 + t2 & m - 1;

         _x1 ^= t1;
         _x4 ^= t2;
         f = t2 ^ _x2;
         // x2 and x3 swap as they take t1 and t2.
         _x2 = _x3 ^ t1;
         _x3 = f;

         r--;
      }

      // After eight rounds ik is 48, so subkeys 48..51 finish; writing x3 at offset 2 and x2 at
      // offset 4 undoes the last round's swap.
      _x1 = mulMod((short)_x1, keys[ik++]);
      writeShort((short)_x1, input, 0);

      int m = 0x10000;
      _x3 += keys[ik++];
      _x3 &= m - 1;
      writeShort((short)_x3, input, 2);

      _x2 += keys[ik++];
      _x2 &= m - 1;
      writeShort((short)_x2, input, 4);

      _x4 = mulMod((short)_x4, keys[ik++]);
      writeShort((short)_x4, input, 6);
   }
}
