/*
 * Base reading state over a BitBuffer source. It reports exhaustion only when the local window is
 * used up and the source is empty, and it adds the bytes pulled through readInto to total.
 */
package app.crypto;

public abstract class ReadBuffer
{
  public boolean isExhausted()
  {
    return (this.pos == this.limit) && (this.source.isEmpty());
  }

  public int readInto(byte[] data, int offset, int length) {
    int count = this.source.readBytes(data, offset, length);

    this.total += count;
    return count;
  }

  public byte[] buffer;
  public int pos;
  public int limit;
  public int readStart;
  public int readLimit;
  public int state;
  public long total;
  public BitBuffer source;
  public byte[] scratch;
}
