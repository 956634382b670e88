package app.crypto;

/**
 * Cuts a byte stream into the pieces a subclass asks for: pending is the size of the next piece.
 * Once that many bytes are gathered, flush gets them and sets the next size; 0 means done.
 */
public class ByteChunker
{
  public int pending = 0;
  public byte[] block = new byte[16];
  public int filled = 0;

  /** Takes bytes from data[offset..end) while a piece is pending; returns where it stopped. */
  public int drain(byte[] data, int offset, int end)
  {
    while (this.pending > 0 && offset < end)
    {
      if (this.block.length < this.pending)
      {
        // Grows to the pending size and keeps the bytes already gathered, so a piece longer than
        // 16 bytes can arrive over several calls.
        byte[] grown = new byte[this.pending];
        System.arraycopy(this.block, 0, grown, 0, this.filled);
        this.block = grown;
      }
      int count = Math.min(this.pending - this.filled, end - offset);
      System.arraycopy(data, offset, this.block, this.filled, count);
      this.filled += count;
      offset += count;
      if (this.filled == this.pending)
      {
        // Reset before flush because flush may set the next size; block is reused, so flush must
        // copy any bytes it keeps.
        this.filled = 0;
        flush(this.block, 0, this.pending);
      }
    }
    return offset;
  }

  /** Receives one whole piece; the plain chunker wants nothing more. */
  public void flush(byte[] block, int offset, int length)
  {
    this.pending = 0;
  }
}
