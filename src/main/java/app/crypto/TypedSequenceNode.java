/*
 * A constructed element with tag 48 (0x30, the ASN.1 SEQUENCE tag) whose children must all be
 * ArrayEncoder, or writeTo throws CodedException 222. writeTo encodes each child into a scratch
 * BufferWriter, sets the outer tag and writes the finished encoding into the caller's writer.
 * newElement supplies ArrayEncoder instances for new children.
 */
package app.crypto;

import java.util.Vector;

import text.StringDecoder;

public class TypedSequenceNode extends ConstructedElement
{
  public TypedSequenceNode()
  {
    this.tag = 48;
  }

  public void writeTo(BufferWriter ber)
    throws CodedException
  {
    BufferWriter sw = new BufferWriter();
    for (int i = 0; i < this.elements.size(); i++)
    {
      if (!(this.elements.get(i) instanceof ArrayEncoder))
        throw new CodedException(222, StringDecoder.unmask("", 5));
      Vector localVector = this.elements;
      ArrayEncoder algorithm;
      if (Integer.parseInt("0") != 0)
        algorithm = null;
      else
        algorithm = (ArrayEncoder)localVector.get(i);
      algorithm.writeTo(sw);
    }
    sw.outerTag = this.tag;
    ber.writeBytes(sw.encode());
  }

  public BerElement newElement()
  {
    return new ArrayEncoder();
  }
}
