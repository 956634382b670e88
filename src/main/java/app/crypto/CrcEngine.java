package app.crypto;

/**
 * The inflate state machine for raw deflate data (RFC 1951). Compressed bytes go in with setInput,
 * decoded bytes come out of readOutput through a 32 KiB window; the zlib and gzip framing and
 * their checksums are left to the streams that use it.
 */
public class CrcEngine
{
  /**
   * Indexed by symbol - 257. Symbol 285 means exactly 258, with no extra bits.
   */
  public static int[] lengthBase = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67,
    83, 99, 115, 131, 163, 195, 227, 258};
  public static int[] lengthBits = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5,
    5, 5, 0};
  public static int[] distanceBase = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769,
    1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
  public static int[] distanceBits = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11,
    11, 12, 12, 13, 13};

  // modes: 0 block header, 1 stored LEN, 2 stored NLEN, 3 stored bytes, 4 dynamic header,
  // 5 literal/length symbol, 6 length extra bits, 7 distance symbol, 8 distance extra bits, 9 finished
  public int mode = 0;
  public boolean lastBlock = false;
  public int storedLength;
  public int copyLength;
  public int copyDistance;
  public int extraBits;
  public BitReader bitReader = new BitReader();
  public RingBuffer window = new RingBuffer(32768);
  public DeflateBlockReader blockReader;
  public HuffmanTable literalTable;
  public HuffmanTable distanceTable;

  /**
   * Takes the next input; the previous input must be used up. An odd byte goes straight into the
   * bit buffer, so that the reader only ever meets whole 16-bit pairs.
   */
  public void setInput(byte[] data, int offset, int length)
  {
    BitReader r = this.bitReader;
    // Odd lengths put their first byte in the bit buffer, so the reader only sees byte pairs. For
    // example, 5 bytes leave 1 byte buffered and 4 for the reader.
    if ((length & 1) != 0)
    {
      // The byte is shifted above the bits already held, so stream order is kept.
      r.bitBuffer |= (data[offset] & 0xFF) << r.bitCount;
      r.bitCount += 8;
      offset++;
      length--;
    }
    r.data = data;
    r.pos = offset;
    r.end = offset + length;
  }

  /** The input has ended for good: what is left of it is dropped. */
  public void endInput()
  {
    // Zeroing bitCount also drops the buffered bits, so they are never decoded.
    this.bitReader.pos = this.bitReader.end;
    this.bitReader.bitCount = 0;
  }

  /** True once the final block is decoded and all its output is read. */
  public boolean isFinished()
  {
    // Mode 9 alone is not enough, because the window may still hold output the caller hasn't read.
    return this.mode == 9 && this.window.getAvailable() == 0;
  }

  /** Input bytes not yet decoded, the whole bytes in the bit buffer included. */
  public int availableBytes()
  {
    return this.bitReader.available();
  }

  /**
   * Decodes into buf and returns how many bytes it wrote; less than length only when the input is
   * used up or the stream is finished.
   */
  public int readOutput(byte[] buf, int offset, int length) throws CodedException
  {
    int count = 0;
    // Buffered output is drained first. The loop goes on while decode() makes progress or the
    // window still holds bytes.
    do
    {
      int copied = this.window.copyOutput(buf, offset, length);
      offset += copied;
      length -= copied;
      count += copied;
      if (length == 0)
        return count;
    }
    while (decode() || this.window.getAvailable() > 0);
    return count;
  }

  /** One step of the state machine; false when it needs more input or is finished. */
  public boolean decode() throws CodedException
  {
    BitReader r = this.bitReader;
    switch (this.mode)
    {
      case 0:
      {
        // The final block has already ended, so no further header is read.
        if (this.lastBlock)
        {
          this.mode = 9;
          return false;
        }
        // A negative result means too few bits are buffered yet. Bit 0 is BFINAL and bits 1-2 are
        // BTYPE.
        int header = r.readBits(3);
        if (header < 0)
          return false;
        this.lastBlock = (header & 1) != 0;
        switch (header >> 1)
        {
          case 0:
            // Stored data starts on a byte boundary, so the rest of the current byte is skipped.
            r.alignToByte();
            this.mode = 1;
            break;
          case 1:
            this.literalTable = fixedLiterals;
            this.distanceTable = fixedDistances;
            this.mode = 5;
            break;
          case 2:
            this.blockReader = new DeflateBlockReader();
            this.mode = 4;
            break;
          default:
            // Block type 3 is reserved.
            throw new CodedException(101, "invalid deflate block type");
        }
        return true;
      }
      // Cases 1-3 fall through on purpose. Each step saves its state in mode, so a call after new
      // input resumes where the last one stopped.
      case 1:
        if ((this.storedLength = r.readBits(16)) < 0)
          return false;
        this.mode = 2;
      case 2:
      {
        int check = r.readBits(16);
        if (check < 0)
          return false;
        // NLEN is the one's complement of LEN. For example, LEN 5 needs NLEN 0xFFFA.
        if (check != (this.storedLength ^ 0xFFFF))
          throw new CodedException(101, "invalid stored block length");
        this.mode = 3;
      }
      case 3:
      {
        // readFrom may copy less than asked, limited by input or window room. The rest is counted
        // down over later calls.
        this.storedLength -= this.window.readFrom(r, this.storedLength);
        if (this.storedLength == 0)
        {
          this.mode = 0;
          return true;
        }
        // Returns true while input remains, so readOutput keeps draining the window between
        // partial copies.
        return !r.isExhausted();
      }
      case 4:
        if (!this.blockReader.decode(r))
          return false;
        this.literalTable = new HuffmanTable(this.blockReader.literalLengths);
        this.distanceTable = new HuffmanTable(this.blockReader.distanceLengths);
        this.mode = 5;
        return true;
      case 9:
        return false;
      default:
        return decodeHuffman();
    }
  }

  /** Decodes literals and copies while the window has room for the longest copy. */
  public boolean decodeHuffman() throws CodedException
  {
    BitReader r = this.bitReader;
    int free = this.window.getFreeSpace();
    // 258 is the longest match, so any single copy fits without a further room check.
    while (free >= 258)
    {
      int symbol;
      switch (this.mode)
      {
        case 5:
          while ((symbol = this.literalTable.decodeSymbol(r)) >= 0 && symbol < 256)
          {
            this.window.writeByte(symbol);
            // Stops once room drops below one full copy, so the caller drains the window first.
            if (--free < 258)
              return true;
          }
          if (symbol < 0)
            return false;
          if (symbol == 256)
          {
            // Dropped at end of block. A dynamic block builds new tables.
            this.literalTable = null;
            this.distanceTable = null;
            this.mode = 0;
            return true;
          }
          // Symbols 286 and 287 exist in the fixed code but are invalid.
          if (symbol > 285)
            throw new CodedException(101, "invalid deflate length code");
          // Symbol 265 gives base 11 with 1 extra bit, so a length of 11 or 12.
          this.copyLength = lengthBase[symbol - 257];
          this.extraBits = lengthBits[symbol - 257];
          this.mode = 6;
        case 6:
          if (this.extraBits > 0)
          {
            int bits = r.readBits(this.extraBits);
            // Mode stays 6 with copyLength partly set, and the next call resumes here.
            if (bits < 0)
              return false;
            this.copyLength += bits;
          }
          this.mode = 7;
        case 7:
          symbol = this.distanceTable.decodeSymbol(r);
          if (symbol < 0)
            return false;
          // Distance codes 30 and 31 are invalid even though the fixed table holds them.
          if (symbol > 29)
            throw new CodedException(101, "invalid deflate distance code");
          // Symbol 4 gives base 5 with 1 extra bit, so a distance of 5 or 6.
          this.copyDistance = distanceBase[symbol];
          this.extraBits = distanceBits[symbol];
          this.mode = 8;
        case 8:
          if (this.extraBits > 0)
          {
            int bits = r.readBits(this.extraBits);
            if (bits < 0)
              return false;
            this.copyDistance += bits;
          }
          // Deflate allows a distance shorter than the length, which repeats the most recent
          // bytes.
          this.window.writeRun(this.copyLength, this.copyDistance);
          free -= this.copyLength;
          this.mode = 5;
      }
    }
    return true;
  }

  public static HuffmanTable fixedLiterals;
  public static HuffmanTable fixedDistances;

  static
  {
    // the fixed codes of block type 1 (RFC 1951, 3.2.6)
    byte[] lengths = new byte[288];
    for (int i = 0; i < 288; i++)
      lengths[i] = (byte) (i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8);
    fixedLiterals = new HuffmanTable(lengths);
    lengths = new byte[32];
    for (int i = 0; i < 32; i++)
      lengths[i] = 5;
    fixedDistances = new HuffmanTable(lengths);
  }
}
