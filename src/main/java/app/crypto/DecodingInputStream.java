/*
 * Wraps a source InputStream and returns bytes decoded by a CrcEngine, refilling the engine's
 * input from the source in buffer-sized chunks whenever it produces nothing and its bit reader has
 * used up its input. read(byte[],int,int) is the core loop, and the single-byte read and skip both
 * go through it. When a Checksum2 listener is set, it is fed every chunk handed back. close
 * compares expectedLength with the listener's value and closes the source only when ownsSource is
 * set. readBytes takes raw bytes instead, first those still buffered in the decoder's bit reader
 * and then the rest straight from the source.
 */
package app.crypto;

import java.io.IOException;
import java.io.InputStream;

import text.StringDecoder;

public class DecodingInputStream extends InputStream
  implements DecodingStream
{
  public CrcEngine decoder;
  /**
   * Advanced by fillBuffer by each source read's result, and by readBytes once per byte requested
   * directly from the source.
   */
  public long position = 0L;
  public Checksum2 listener = null;
  /**
   * Zero turns off the length check in close; any other value is compared with the listener's
   * value.
   */
  public int expectedLength = 0;
  /**
   * Reused scratch array so the single-byte read can go through the bulk read without allocating.
   */
  public byte[] singleByte = new byte[1];
  public boolean closed;
  public InputStream source;
  public boolean ownsSource = false;
  public byte[] buffer;
  public int bytesRead;
  public boolean finished = false;
  public boolean stopOnEmpty = false;

  public DecodingInputStream(InputStream in)
  {
    this.source = in;
    this.decoder = new CrcEngine();
    this.bytesRead = 0;
    this.buffer = new byte[4096];
    this.closed = false;
  }

  public DecodingInputStream(InputStream in, CrcEngine d, int bufferSize)
  {
    this.source = in;
    this.decoder = d;
    this.bytesRead = 0;
    this.buffer = new byte[bufferSize];
    this.expectedLength = 0;
    this.closed = false;
  }

  /**
   * Reports 1 whenever the decoder is not finished; it is a signal that more may come, not a byte
   * count.
   */
  public int available()
    throws IOException
  {
    if (!this.closed)
    {
      if (this.decoder.isFinished())
        return 0;
      return 1;
    }
    throw new IOException(StringDecoder.decode(175, ""));
  }

  public void close()
    throws IOException
  {
    if (this.closed)
      return;
    // The check runs only when both an expected length and a listener are present.
    if ((this.expectedLength != 0) && (this.listener != null) && (this.expectedLength != this.listener.getValue()))
      throw new CodedException(127, StringDecoder.unmask("", 95));
    if (this.decoder.isFinished())
      finish();
    if (this.ownsSource)
      this.source.close();
    this.closed = true;
  }

  /**
   * Returns 0 on an empty or end-of-stream read when stopOnEmpty is set. Otherwise end of stream
   * tells the decoder its input has ended and throws a wrapped EOFException, and a positive count
   * becomes the decoder's new input.
   */
  public int fillBuffer()
    throws IOException
  {
    this.bytesRead = this.source.read(this.buffer, 0, this.buffer.length);
    this.position += this.bytesRead;
    if ((this.stopOnEmpty) && (this.bytesRead <= 0))
      return 0;
    if (this.bytesRead < 0)
    {
      this.decoder.endInput();
      throw new CodedException(new java.io.EOFException());
    }
    if (this.bytesRead > -1)
      this.decoder.setInput(this.buffer, 0, this.bytesRead);
    return this.bytesRead;
  }

  public void finish()
    throws IOException
  {
  }

  /**
   * Masking with 0xFF makes a 0xFF byte come back as 255, so only a real end of stream returns -1.
   */
  public int read()
    throws IOException
  {
    if (read(this.singleByte, 0, 1) > 0)
      return this.singleByte[0] & 0xFF;
    return -1;
  }

  public int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    if (this.closed)
      throw new IOException(StringDecoder.decode(4, ""));
    if ((offset < 0) || (offset + length > buffer.length))
      throw new ArrayIndexOutOfBoundsException(StringDecoder.decode(75, ""));
    // A zero length returns before the decoder or the listener is touched.
    if (length == 0)
      return 0;
    while (true)
    {
      int i = this.decoder.readOutput(buffer, offset, length);
      if (this.listener != null)
        this.listener.update(buffer, offset, i);
      if (i > 0)
        return i;
      // No output and a finished decoder means the decoded stream has ended.
      if (this.decoder.isFinished())
        return -1;
      // The source is read again only after the bit reader has consumed all current input; getting
      // no output while unread bits remain raises CodedException 199.
      if (!this.decoder.bitReader.isExhausted())
        throw new CodedException(199, StringDecoder.decode(2035, ""));
      boolean done;
      try
      {
        // A non-zero fill goes back to decoding. A zero fill returns 0 when finished is set and
        // otherwise loops again.
        if (fillBuffer() != 0)
          continue;
        done = this.finished;
      }
      catch (CodedException ce)
      {
        if (i > 0)
          return i;
        throw ce;
      }
      if (done)
        return 0;
    }
  }

  /**
   * Reads into a throwaway 1000-byte buffer. For example, skip(2500) reads 1000, 1000 and then 500
   * bytes, and if a read returns nothing early, the count skipped so far is returned.
   */
  public long skip(long number)
    throws IOException
  {
    long total = number;
    byte[] data = new byte[1000];
    do
    {
      long chunk;
      if (total > 1000L)
        chunk = 1000L;
      else
        chunk = total;
      int read = read(data, 0, (int)chunk);
      if (read <= 0)
        return number - total;
      if (Integer.parseInt("0") != 0)
        total = 0L;
      else
        total -= read;
    }
    while (total != 0L);
    return number;
  }

  // little-endian unsigned value of intLength bytes
  public int readUnsignedInt(byte[] blocks, int seqNum, int intLength)
    throws IOException
  {
    // Walks from the highest-addressed byte down and shifts left 8 bits each step. For example,
    // bytes 0x34,0x12 give 0x12 and then 0x1234 = 4660. With four bytes, a top byte above 0x7F
    // makes the int negative.
    int i = 0;
    for (int j = intLength - 1; j >= 0; j--)
    {
      int tmp = 8;
      if (Integer.parseInt("0") == 0)
      {
        i <<= tmp;
        tmp = blocks[(seqNum + j)];
      }
      i += (tmp & 0xFF);
    }
    return i;
  }

  /**
   * Returns exactly number bytes or throws. Bytes already buffered in the decoder come first so
   * none are lost or read twice.
   */
  public byte[] readBytes(int number)
    throws CodedException
  {
    byte[] bytes = new byte[number];
    CrcEngine d;
    BitReader s;
    byte[] data;
    if (Integer.parseInt("0") != 0)
    {
      d = null;
      bytes = null;
    }
    else
    {
      d = this.decoder;
    }
    // Takes at most what the decoder still holds: with 3 bytes buffered and number 10, count is 3
    // and 7 come from the source.
    int count = number > d.availableBytes() ? d.availableBytes() : number;
    data = new byte[count];
    if (Integer.parseInt("0") != 0)
    {
      s = null;
      data = null;
    }
    else
    {
      s = d.bitReader;
    }
    // take what is still buffered in the decoder first
    s.alignToByte();
    s = d.bitReader;
    s.read(data, 0, data.length);
    if (Integer.parseInt("0") == 0)
      System.arraycopy(data, 0, bytes, 0, data.length);
    // The remainder is read one byte at a time from the source, and both end of stream and an
    // IOException become CodedException 127.
    if (data.length < number)
    {
      try
      {
        for (int pos = data.length; pos < number; pos++)
        {
          int value = this.source.read();
          this.position += 1L;
          if (value == -1)
            throw new CodedException(127, StringDecoder.unmask("", 2067));
          bytes[pos] = (byte)value;
        }
      }
      catch (IOException e)
      {
        throw new CodedException(127, StringDecoder.unmask("", 38));
      }
    }
    return bytes;
  }
}
