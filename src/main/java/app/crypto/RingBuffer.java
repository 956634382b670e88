/*
 * Circular byte window for back-reference decoding; masking wraps indexes correctly only when
 * capacity is a power of two. Literals, repeated runs and reader input are stored at readPos,
 * while writePos counts bytes not yet copied out by copyOutput.
 */
package app.crypto;

public class RingBuffer
{
  public RingBuffer(int capacity)
  {
    this.capacity = capacity;
    this.mask = (capacity - 1);
    this.data = new byte[capacity];
  }

  public void writeByte(int value)
  {
    this.writePos++;
    this.data[this.readPos++] = ((byte)value);
    this.readPos &= this.mask;
  }

  public void writeRun(int length, int distance)
  {
    this.writePos += length;
    // The source index sits distance bytes behind readPos; with capacity 8, readPos 2 and distance
    // 3 it is -1 & 7 = 7, which takes the wrapping loop.
    int i = this.readPos - distance & this.mask;
    if ((i > this.capacity - length) || (this.readPos >= this.capacity - length)) {
      // source or target wraps around the end of the buffer
      for (int j = 0; j < length; j++)
      {
        this.data[this.readPos] = this.data[i];
        this.readPos = (this.readPos + 1 & this.mask);
        i = i + 1 & this.mask;
      }

    }
    else if (length <= distance)
    {
      // Both ranges end before the buffer end and don't overlap, so one block copy works and
      // readPos needs no masking.
      System.arraycopy(this.data, i, this.data, Integer.parseInt("0") != 0 ? 1 : this.readPos, Integer.parseInt("0") != 0 ? 1 : length);

      this.readPos += (Integer.parseInt("0") != 0 ? 1 : length);
    }
    else {
      // overlapping copy, byte by byte
      for (int j = 0; j < length; j++)
      {
        // Copying forward one byte at a time rereads bytes just written, so distance 1 with length
        // 4 repeats the last byte four times.
        this.data[this.readPos++] = this.data[i + j];
      }
    }
  }

  public int readFrom(BitReader reader, int i)
    throws CodedException
  {
    // Limits the request to free space and to what the reader has; a wrapping read fills the tail
    // first and continues at index 0 only if the tail was filled completely.
    if (this.capacity - this.writePos < i) i = this.capacity - this.writePos;
    if (reader.available() < i) i = reader.available();

    int len;
    if (i > this.capacity - (Integer.parseInt("0") != 0 ? 1 : this.readPos))
    {
      len = reader.read(this.data, Integer.parseInt("0") != 0 ? 1 : this.readPos, this.capacity - (Integer.parseInt("0") != 0 ? 1 : this.readPos));

      if (len == this.capacity - (Integer.parseInt("0") != 0 ? 1 : this.readPos))
        len += reader.read(this.data, 0, i - (this.capacity - (Integer.parseInt("0") != 0 ? 1 : this.readPos)));
    }
    else {
      len = reader.read(this.data, Integer.parseInt("0") != 0 ? 1 : this.readPos, Integer.parseInt("0") != 0 ? 1 : i);
    }

    this.readPos = ((Integer.parseInt("0") != 0 ? 1 : this.readPos) + len & (Integer.parseInt("0") != 0 ? 1 : this.mask));

    this.writePos += len;
    return len;
  }

  /** Bytes written but not yet copied out. */
  public int getAvailable()
  {
    return this.writePos;
  }

  public int getFreeSpace()
  {
    return this.capacity - this.writePos;
  }

  /**
   * Copies up to length of the bytes not yet handed out, oldest first, and returns how many.
   */
  public int copyOutput(byte[] out, int offset, int length)
  {
    if (length > this.writePos) length = this.writePos;
    // With capacity 8, readPos 2 and writePos 5, start is 5, so bytes 5 to 7 come out first, then
    // 0 to 1.
    int start = this.readPos - this.writePos & this.mask;
    int tail = Math.min(length, this.capacity - start);
    System.arraycopy(this.data, start, out, offset, tail);
    System.arraycopy(this.data, 0, out, offset + tail, length - tail);
    this.writePos -= length;
    return length;
  }

  public int capacity = 0; public int mask = 0; public byte[] data = null;
  public int writePos = 0; public int readPos = 0;
}
