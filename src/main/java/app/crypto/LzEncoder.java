package app.crypto;

/**
 * The deflate match engine: finds repeats of at least 3 bytes in the last 32 KiB through hash
 * chains and hands literals and (length, distance) pairs to blockWriter. LzmaOutputStream fills
 * window and slides it; the encoded bits collect in source.
 */
public class LzEncoder extends ReadBuffer
{
  public byte[] window = new byte[65536];
  public int windowPos = 0;
  public int windowEnd = 0;
  /** Latest position of each 3-byte hash, -1 for none. */
  public short[] hashHead = new short[16384];
  /** For each position, the previous position with the same hash, -1 for none. */
  public short[] hashChain = new short[65536];
  public DeflateEncoder blockWriter = new DeflateEncoder();
  /** How many earlier positions a match search may try; 0 gives literals only. */
  public int maxChain;

  public LzEncoder()
  {
    this.source = new BitBuffer();
    java.util.Arrays.fill(this.hashHead, (short) -1);
    java.util.Arrays.fill(this.hashChain, (short) -1);
    setLevel(6);
  }

  /** Level 0 to 9: 0 finds no matches, each level above doubles the search depth (4 to 1024). */
  public void setLevel(int level)
  {
    // With 2 << level, level 1 gives 4, 6 gives 128 and 9 gives 1024; levels above 9 count as 9.
    this.maxChain = level <= 0 ? 0 : 2 << Math.min(level, 9);
  }

  public int readOutput(byte[] data, int offset, int length)
  {
    return readInto(data, offset, length);
  }

  public final int hash(int p)
  {
    // Mixes three bytes into 14 bits, one per hashHead slot; it reads p + 2, so callers keep p + 3
    // <= windowEnd.
    return ((this.window[p] & 0xFF) << 10 ^ (this.window[p + 1] & 0xFF) << 5 ^ this.window[p + 2] & 0xFF) & 16383;
  }

  /**
   * Encodes from windowPos on, leaving the last 257 bytes for more input when needLookahead is set;
   * returns true when the block buffer is full and must be written.
   */
  public boolean compress(boolean needLookahead)
  {
    // With needLookahead set, at least 257 bytes stay ahead of windowPos.
    while (needLookahead ? this.windowPos + 257 <= this.windowEnd : this.windowPos < this.windowEnd)
    {
      // Deflate caps a match at 258 bytes.
      int available = Math.min(258, this.windowEnd - this.windowPos);
      int bestLength = 0;
      int bestDistance = 0;
      if (available >= 3)
      {
        // Masking with 65535 reads stored positions as unsigned and turns the -1 sentinel into
        // 65535, which ends the loop.
        int candidate = this.hashHead[hash(this.windowPos)] & 65535;
        for (int chain = this.maxChain; candidate != 65535 && chain > 0; chain--)
        {
          int distance = this.windowPos - candidate;
          // Chains run newest first, so every later candidate is farther than deflate's 32768-byte
          // limit.
          if (distance > 32768)
            break;
          int length = 0;
          while (length < available && this.window[candidate + length] == this.window[this.windowPos + length])
            length++;
          if (length > bestLength)
          {
            bestLength = length;
            bestDistance = distance;
            // No longer match is possible, so the search stops.
            if (length == available)
              break;
          }
          candidate = this.hashChain[candidate] & 65535;
        }
      }
      boolean full;
      if (bestLength >= 3)
      {
        full = this.blockWriter.addDistance(bestLength, bestDistance);
      }
      else
      {
        full = this.blockWriter.addLiteral(this.window[this.windowPos] & 0xFF);
        // A literal covers one position, so the loop below indexes and advances by one.
        bestLength = 1;
      }
      for (; bestLength > 0; bestLength--)
      {
        // Every covered position is indexed, including those inside a match; positions without 3
        // bytes ahead are skipped.
        if (this.windowPos + 3 <= this.windowEnd)
        {
          int h = hash(this.windowPos);
          this.hashChain[this.windowPos] = this.hashHead[h];
          this.hashHead[h] = (short) this.windowPos;
        }
        this.windowPos++;
      }
      // Returns only after the whole match is indexed, so the next call resumes in a consistent
      // state.
      if (full)
        return true;
    }
    return false;
  }
}
