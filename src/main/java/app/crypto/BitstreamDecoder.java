/*
 * Encodes and decodes a BER sequence (tag 48) made of a filter element, a byte chunk and an
 * optional integer. The integer is written only when its lengthEnabled flag is set. Decoding can
 * resume across calls: each child is decoded in turn, and the method returns early with the
 * current position while a child is incomplete.
 */
package app.crypto;

public class BitstreamDecoder extends BerElement
{

  public CompositeFilter mac = new CompositeFilter();
  public ByteArrayChunk macSalt = new ByteArrayChunk();
  public IntegerValue iterations = new IntegerValue();

  public boolean started = false;

  public BitstreamDecoder()
  {
    this.tag = 48;
  }

  @Override
  public void writeTo(BufferWriter parentNode) throws CodedException
  {
    BufferWriter childNode = new BufferWriter();
    this.mac.writeTo(childNode);
    this.macSalt.writeTo(childNode);
    if (this.iterations.lengthEnabled)
    {
      this.iterations.writeTo(childNode);
    }
    childNode.outerTag = this.tag;
    parentNode.writeBytes(childNode.encode());
  }

  @Override
  public int decodeContent(byte[] src, int pos)
  {
    int newPos = pos;
    newPos = ((Integer.parseInt(("0")) != 0) ? 1
        : this.mac.decodeAt(src, pos));
    if (!this.mac.complete)
    {
      return newPos;
    }
    newPos = ((Integer.parseInt(("0")) != 0) ? 1
        : this.macSalt.decodeAt(src, newPos));
    if (!this.macSalt.complete)
    {
      return newPos;
    }
    // started makes the presence check for the optional integer happen only once, so later calls
    // reuse the decision instead of inspecting the next byte again.
    if (!started)
    {
      // With no byte left to inspect, the decision waits for a later call with more input.
      if (newPos >= src.length)
      {
        return newPos;
      }
      // the optional iterations count is present when the next tag is INTEGER
      this.iterations.lengthEnabled = (src[newPos] & 255) == 2;
      started = true;
    }
    if (this.iterations.lengthEnabled)
    {
      newPos = this.iterations.decodeAt(src, newPos);
      if (!this.iterations.complete)
      {
        return newPos;
      }
    }
    return this.decodeEoc(src, newPos);
  }
}
