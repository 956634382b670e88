/*
 * Static big-endian helpers convert between 32-bit ints and bytes, and an XTEA-style routine
 * encrypts an 8-byte block in place. xteaProcess reads both halves with readIntBE, runs numRounds
 * mixing rounds and writes the halves back with writeIntBE.
 */
package app.crypto;

public class ByteOps extends AesCipherSpec128 {
   public  static int readIntBE(byte[] data, int position) {
      // Each byte is sign-extended when shifted, so the masks are needed. For example, byte 0x80
      // becomes 0xFFFFFF80, and masking keeps only 0x80. The array must hold bytes position to
      // position+3.
      return ((data[position + 0] << 24) & 0xFF000000)
            | ((data[position + 1] << 16) & 0x00FF0000)
            | ((data[position + 2] << 8) & 0x0000FF00)
            | ((data[position + 3]) & 0x000000FF);
   }

   public  static void writeIntBE(int word, byte[] data, int position) {
      // The (byte) casts keep only the low 8 bits of each shifted value, most significant byte
      // first.
      data[position + 0] = (byte) (word >>> 24);
      data[position + 1] = (byte) (word >>> 16);
      data[position + 2] = (byte) (word >>>  8);
      data[position + 3] = (byte) (word       );
   }

   public  static void readWords(byte[] input, int[] words) {
      // Reads exactly four words from input bytes 0 to 15, so input needs 16 bytes and words needs
      // 4 slots.
      for (int i = 0; i < 4; i++)
         words[i] = readIntBE(input, i * 4);
   }

   // XTEA-style encryption of the 8-byte block at the start of data, in place.
   // Variant 0 mixes each half as (x << 4) ^ ((x >>> 5) + x); any other
   // variant uses the standard ((x << 4) ^ (x >>> 5)) + x.
   public  static void xteaProcess(byte[] data, int[] key, int numRounds, int variant) {
      int v0 = readIntBE(data, 0);
      int v1 = readIntBE(data, 4);

      int delta = 0x9E3779B9;
      // sum starts at 0 and grows by delta once per round. The first half's key index comes from
      // sum's low 2 bits, and the second half's from bits 11 and 12 of the updated sum.
      int sum = 0;

      if (variant == 0) {
         for (int i = 0; i < numRounds; i++) {
            v0 += ((v1 << 4) ^ ((v1 >>> 5) + v1)) ^ (sum + key[sum & 3]);
            sum += delta;
            v1 += ((v0 << 4) ^ ((v0 >>> 5) + v0)) ^ (sum + key[(sum >>> 11) & 3]);
         }
      }
      else {
         for (int i = 0; i < numRounds; i++) {
            v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + key[sum & 3]);
            sum += delta;
            v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + key[(sum >>> 11) & 3]);
         }
      }

      writeIntBE(v0, data, 0);
      writeIntBE(v1, data, 4);
   }
}
