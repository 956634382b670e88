package app.crypto;

public class BitstreamDecoder extends BerElement
{

  public CompositeFilter headerCoder = new CompositeFilter();
  public ByteArrayChunk bodyCoder = new ByteArrayChunk();
  public IntegerValue tailCoder = new IntegerValue();

  public boolean started = false;

  public BitstreamDecoder()
  {
    this.tag = 48;
  }

  @Override
  public void writeTo(BufferWriter parentNode) throws CodedException
  {
    BufferWriter childNode = new BufferWriter();
    this.headerCoder.writeTo(childNode);
    this.bodyCoder.writeTo(childNode);
    if (this.tailCoder.lengthEnabled)
    {
      this.tailCoder.writeTo(childNode);
    }
    childNode.outerTag = this.tag;
    parentNode.writeBytes(childNode.encode());
  }

  @Override
  public int decodeContent(byte[] src, int pos)
  {
    int newPos = pos;
    newPos = ((Integer.parseInt(("0")) != 0) ? 1
        : this.headerCoder.decodeAt(src, pos));
    if (!this.headerCoder.complete)
    {
      return newPos;
    }
    newPos = ((Integer.parseInt(("0")) != 0) ? 1
        : this.bodyCoder.decodeAt(src, newPos));
    if (!this.bodyCoder.complete)
    {
      return newPos;
    }
    if (!started)
    {
      if (newPos >= src.length)
      {
        return newPos;
      }
      // the optional tail is present when the next tag is INTEGER
      this.tailCoder.lengthEnabled = (src[newPos] & 255) == 2;
      started = true;
    }
    if (this.tailCoder.lengthEnabled)
    {
      newPos = this.tailCoder.decodeAt(src, newPos);
      if (!this.tailCoder.complete)
      {
        return newPos;
      }
    }
    return this.decodeEoc(src, newPos);
  }
}
