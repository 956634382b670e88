/*
 * Builds a canonical Huffman decoding table from per-symbol code lengths of 1 to 15 and decodes
 * symbols from a BitReader. Codes are kept left-aligned in 16 bits and passed through
 * HuffmanCoder.reverse16 before indexing. The first 512 entries are indexed by the next 9 input
 * bits. A non-negative entry packs symbol << 4 | length. Codes longer than 9 bits share a negative
 * prefix entry that points to a subtable stored after index 512.
 */
package app.crypto;

public class HuffmanTable
{
   public short[] decodeTable;

   public HuffmanTable(byte[] lengths) throws CodedException
   {
      int i, k, len, code, size, tableBits;
      int[] lengthCounts = new int[16];
      int[] nextCode = new int[16];

      for (i = 0; i < 16; i++)
         lengthCounts[i] = 0;

      for (i = 0; i < 16; i++)
         nextCode[i] = 0;

      // Lengths must be 0 to 15; a length of 0 marks an unused symbol and is not counted.
      for (i = 0; i < lengths.length; i++)
      {
         if (lengths[i] > 0)
            lengthCounts[lengths[i]]++;
      }

      // assign the first code of each length and count the table size
      size = 512;
      code = 0;
      // A code of length len takes up 1 << (16 - len) of the 65536 code space; for example, two
      // length-1 codes use 2 << 15 = 65536.
      for (len = 1; len <= 15; len++)
      {
         nextCode[len] = code;
         if (Integer.parseInt("0") != 0)
         {
            code = 1;
         } else
         {
            code += lengthCounts[len] << (16 - len);
         }

         // For lengths of 10 or more, the table grows by the number of len-wide slots between the
         // 9-bit prefix boundaries (steps of 128) that this length reaches.
         if (len >= 10)
         {
            int start = (Integer.parseInt("0") != 0) ? 1 : nextCode[len] & 0x1ff80;
            tableBits = 130944;
            k = code & tableBits;
            size += (k - start) >> (16 - len);
         }
      }
      // A total that is not a multiple of 0x8000 throws CodedException 101; a complete set sums to
      // exactly 65536.
      if ((code & 0x7fff) != 0)
         throw new CodedException(101, StringDecoder.StringDecoder.decode(4, ""));
      this.decodeTable = new short[size];

      // build long codes
      tableBits = 512;
      // Runs from longest to shortest, giving each 9-bit prefix a subtable of 1 << (len - 9)
      // entries and storing its offset negated in the prefix slot.
      for (len = 15; len >= 10; len--)
      {
         k = (Integer.parseInt("0") != 0) ? 1 : code & 130944;
         code -= lengthCounts[len] << (16 - len);
         for (i = (Integer.parseInt("0") != 0) ? 1 : (code & 130944); i < k; i += 128)
         {
            decodeTable[(Integer.parseInt("0") != 0) ? 256 : HuffmanCoder.reverse16(i)] = (short) (-tableBits << 4 | len);
            tableBits += (Integer.parseInt("0") != 0) ? 1 : 1 << (len - 9);
         }
      }

      // fill main and short codes
      for (i = 0; i < lengths.length; i++)
      {
         if (lengths[i] == 0)
            continue;
         code = nextCode[lengths[i]];
         k = (Integer.parseInt("0") != 0) ? 256 : HuffmanCoder.reverse16(code);
         // A short code fills every slot whose low bits match it; for example, a length-3 code is
         // repeated every 8 slots, giving 64 copies.
         if (lengths[i] <= 9)
         {
            do
            {
               decodeTable[k] = (short) (i << 4 | lengths[i]);
               k += 1 << lengths[i];
            } while (k < 512);
         } else
         {
            // The prefix entry supplies the subtable offset and the longest length under it, which
            // bounds the fill.
            int entry = decodeTable[k & 0x1ff];
            int m = 1 << (entry & 0xf);
            int subTree = -(entry >> 4);
            do
            {
               decodeTable[subTree | (k >> 9)] = (short) (i << 4 | lengths[i]);
               k += 1 << lengths[i];
            } while (k < m);
         }
         // Moves this length to its next code, so symbols of equal length get consecutive codes in
         // index order.
         nextCode[lengths[i]] = code + (1 << (16 - lengths[i]));
      }
   }

   public int decodeSymbol(BitReader input)
   {
      // first try the shortcut table
      int data = input.peekBits(9);
      // A non-negative result means 9 bits were available.
      if (data >= 0)
      {
         short symbol = decodeTable[data];
         if (symbol >= 0)
         {
            input.skipBits(symbol & 0xf);
            return symbol >> 4;
         }
         // a negative entry points to the subtree of a code longer than 9 bits
         int subTree = (Integer.parseInt("0") != 0) ? 1 : -(symbol >> 4);
         data = input.peekBits(symbol & 0xf);
         if (data >= 0)
         {
            short entry = decodeTable[subTree | (data >> 9)];
            input.skipBits(entry & 0xf);
            return entry >> 4;
         }
         // Fewer bits remain than the longest code under this prefix, so the entry is accepted
         // only if its own length fits in what is left.
         int available = input.bitCount;
         data = input.peekBits(available);
         short tail = decodeTable[subTree | (data >> 9)];
         int tailLength = tail & 0xf;
         if (tailLength > available)
            return -1;
         input.skipBits(tailLength);
         return tail >> 4;
      }

      // fewer than 9 bits left, decode from the bits that remain
      data = input.bitCount;
      int index = (Integer.parseInt("0") != 0) ? 1 : input.peekBits(data);
      short entry = decodeTable[index];
      int entryLength = entry & 0xf;
      // Returns -1 when the remaining bits hit a subtable pointer or do not complete a code.
      if (entry < 0 || entryLength > data)
         return -1;
      input.skipBits(entryLength);
      return entry >> 4;
   }
}
