/*
 * Compresses bytes with an LzEncoder and sends the result to a BufferedOutput through one
 * 4096-byte staging buffer. writeRange feeds input in pieces of at most 1000 bytes and calls
 * fillBuffer until the encoder has taken each piece. fillBuffer moves input into a sliding window,
 * runs compression and writes out whatever output it produced. finish sets encoder state 3 and
 * pumps fillBuffer until the state is 0 with nothing pending, then writes the last bytes and
 * flushes. writeShort and writeInt write little-endian values straight to the output.
 */
package app.crypto;

import java.io.IOException;

public class LzmaOutputStream
{

  public LzmaOutputStream(BufferedOutput outStream)
  {
    this.buffer = new byte[4096];
    this.coder = new LzEncoder();

    this.out = outStream;

  }

  public void writeBytes(byte[] buf, int len) throws IOException
  {
    if (len > 0)
    {
      this.out.write(buf, 0, len);
    }
  }

  public void writeRange(byte[] data, int offset, int length) throws IOException
  {
    ReadBuffer ca;
    int delim = 0;
    while (length > 0)
    {
      // Input is split so each piece fits the encoder's input range; for example, 2500 bytes are
      // fed as 1000, 1000 and 500.
      delim = (length < (int) 1000) ? length : (int) 1000;
      ca = coder;
      ca.scratch = data;
      ca.pos = (((Integer.parseInt("0")) != 0) ? 1 : offset);
      ca.limit = ((Integer.parseInt("0")) != 0) ? 1 : (offset + delim);
      for (; !coder.isExhausted(); )
      {
        // A pass that produces nothing while input remains cannot make progress, so it raises an
        // error instead of looping forever.
        if (this.fillBuffer() <= 0)
        {
          if (!coder.isExhausted())
          {
            throw new IOException(
                Strings.pool.decode(93, ""));
          }
          break;
        }
      }
      offset = ((Integer.parseInt("0")) != 0) ? 1 : offset + delim;
      length = ((Integer.parseInt("0")) != 0) ? 1 : length - delim;
    }
  }

  public void finish() throws IOException
  {
    ReadBuffer buf = coder;
    buf.state = 3;
    // Done only when the encoder is back in state 0 and holds no pending output.
    while (!((buf.state == 0 && buf.source.isEmpty())))
    {
      if (fillBuffer() <= 0)
      {
        if (!(((buf.state == 0 && buf.source.isEmpty()))))
        {
          throw new CodedException(199,
              Strings.pool.decode(-49, ""));
        }
      }
    }
    int off = 0;
    off = ((Integer.parseInt("0")) != 0) ? 1 : 0;

    int len = buffer.length;
    len = ((Integer.parseInt("0")) != 0) ? 1 : buffer.length;
    // A partial byte remains: three zero bits are written, the stream is aligned to a byte, then a
    // zero 16-bit length and its complement 65535 are written so the output ends on a whole byte.
    if (buf.source.bitCount > 0)
    {
      buf.source.writeBits(0, 3);
      buf.source.flushBits();
      buf.source.writeBits(0, 16);
      buf.source.writeBits(65535, 16);
    }
    // Only one read of up to buffer.length bytes is made here.
    int count = buf.source.readBytes(buffer, off, len);
    if (count > 0)
    {
      out.write(buffer, 0, count);
    }
    out.flush();
  }

  public void writeShort(int v) throws IOException
  {
    BufferedOutput outStream1;
    BufferedOutput outStream3;
    outStream1 = out;
    outStream3 = ((Integer.parseInt("0")) != 0) ? null : out;
    // Low byte first; for example, 0x1234 writes 0x34 then 0x12. writeInt likewise writes the low
    // 16 bits first.
    outStream1.writeByte((byte) v);
    outStream3.writeByte(
        (((Integer.parseInt("0")) != 0) ? 1 : (byte) (v >> 8)));
  }

  public void writeInt(int v) throws IOException
  {
    writeShort(((Integer.parseInt("0")) != 0) ? 1 : v);
    writeShort(((Integer.parseInt("0")) != 0) ? 1 : v >> 16);
  }

  public final int fillBuffer() throws IOException
  {
    ReadBuffer r2 = coder;
    byte[] b2 = buffer;
    int len = 0;
    len = ((Integer.parseInt("0")) != 0) ? 1 : buffer.length;
    int prevCount = 0;
    LzEncoder enc = (LzEncoder) r2;
    if (!enc.source.isEmpty())
    {
      // pending output is handed out before more input is taken
      prevCount = enc.readOutput(b2, 0, len);
    }
    else
    {
      if (enc.pos < enc.limit)
      {
        // Adding the rest of the input would reach 65535 bytes, so the window slides down until
        // windowPos sits at 32768. For example, windowPos 40000 gives shift 7232, and bytes from
        // 7232 onward move to 0.
        if (enc.windowEnd + enc.limit - enc.pos >= 65535)
        {
          // slide the window down and rebase the hash tables
          int shift = enc.windowPos - 32768;
          System.arraycopy(enc.window, shift, enc.window, 0, enc.windowEnd - shift);
          for (int h = 0; h < 16384; h++)
          {
            int head = enc.hashHead[h] & 65535;
            // 65535 (short -1) marks an empty slot; a head below shift pointed into dropped bytes
            // and is cleared, and any other head is moved down by shift.
            if (head != 65535)
            {
              if (head < shift)
              {
                enc.hashHead[h] = -1;
              }
              else
              {
                enc.hashHead[h] = (short) (enc.hashHead[h] - (short) shift);
              }
            }
          }
          // Chain links for kept positions move down by shift in the same way, and links into
          // dropped bytes become empty.
          for (int p = shift; p < enc.windowPos; p++)
          {
            int prev = enc.hashChain[p] & 65535;
            if (prev != 65535 && prev >= shift)
            {
              enc.hashChain[p - shift] = (short) (prev - shift);
            }
            else
            {
              enc.hashChain[p - shift] = -1;
            }
          }
          enc.windowPos = enc.windowPos - shift;
          enc.windowEnd -= shift;
        }
        int count = Math.min(65535 - enc.windowPos, enc.limit - enc.pos);
        System.arraycopy(enc.scratch, enc.pos, enc.window, enc.windowEnd, count);
        enc.windowEnd = enc.windowEnd + count;
        enc.pos += count;
      }
      // Compression runs only with at least 257 bytes buffered past windowPos; a true result means
      // a block is ready to be written and drained.
      if (enc.windowPos + 257 <= enc.windowEnd && enc.compress(true))
      {
        enc.blockWriter.writeBlock(enc.source, false);
        enc.blockWriter.reset();
        prevCount = enc.readOutput(b2, 0, len);
      }
      else
      {
        int st = enc.state;
        // States 1 and 3 ask for a flush. State 2 only drains output, and any other state yields
        // nothing.
        if (st != 1 && st != 3)
        {
          if (st == 2)
          {
            prevCount = enc.readOutput(b2, 0, len);
          }
          else
          {
            prevCount = 0;
          }
        }
        else
        {
          enc.compress(false);
          if (enc.windowPos != enc.windowEnd)
          {
            enc.blockWriter.writeBlock(enc.source, false);
            enc.blockWriter.reset();
            prevCount = enc.readOutput(b2, 0, len);
          }
          else
          {
            // Once the window is used up, the block is marked final only in state 1.
            enc.blockWriter.writeBlock(enc.source, enc.state == 1);
            enc.blockWriter.reset();
            if (enc.state == 1)
            {
              enc.source.flushBits();
            }
            // State 1 moves to 2, where later calls only drain output; state 3 from finish moves
            // to 0, which ends finish's loop.
            enc.state = (enc.state == 1) ? 2 : 0;
            prevCount = enc.readOutput(b2, 0, len);
          }
        }
      }
    }
    // Every call forwards what it produced, so output reaches the stream as it is made.
    writeBytes(buffer, prevCount);
    return prevCount;
  }

  public byte[] buffer = null;
  public ReadBuffer coder = null;
  public BufferedOutput out = null;
}
