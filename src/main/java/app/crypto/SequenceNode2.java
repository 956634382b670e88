/*
 * A constructed element with tag 48 (0x30, the ASN.1 SEQUENCE tag) whose children must all be
 * CascadeFilter, or writeTo throws CodedException 222. writeTo encodes each child into a scratch
 * BufferWriter, sets the outer tag and writes the finished encoding into the caller's writer.
 * newElement supplies CascadeFilter instances for new children.
 */
package app.crypto;

import java.util.Vector;

import text.StringDecoder;

public class SequenceNode2 extends ConstructedElement
{
  public SequenceNode2()
  {
    this.tag = 48;
  }

  public void writeTo(BufferWriter ber)
    throws CodedException
  {
    BufferWriter sw = new BufferWriter();
    for (int i = 0; i < this.elements.size(); i++)
    {
      if (!(this.elements.get(i) instanceof CascadeFilter))
        throw new CodedException(222, StringDecoder.decode(28, ""));
      Vector localVector = this.elements;
      BerElement filter;
      if (Integer.parseInt("0") != 0)
        filter = null;
      else
        filter = (BerElement)localVector.get(i);
      filter.writeTo(sw);
    }
    sw.outerTag = this.tag;
    ber.writeBytes(sw.encode());
  }

  public BerElement newElement()
  {
    return new CascadeFilter();
  }
}
