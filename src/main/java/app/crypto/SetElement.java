/*
 * Set of RecordCodec2 children: decoding creates one per child through newElement, and writeTo
 * encodes them in order under tag 0x31.
 */
package app.crypto;

import app.strings.StringDecoder;

public class SetElement
    extends ConstructedElement {

  public SetElement() {
    tag = 0x31;
  }

  @Override
  public void writeTo(BufferWriter z) throws CodedException {

      BufferWriter x=new BufferWriter();

        for(int n=0;n<elements.size();n++)
        {

          // A child of any other type stops encoding with code 222.
          if(elements.get(n) instanceof RecordCodec2)
          {
              ((RecordCodec2)elements.get(n)).writeTo(x);
          }
          else
          {
            throw new CodedException(222,StringDecoder.decode("",135));
          }

        }

        x.outerTag=tag;
        z.writeBytes(x.encode());



  }

  @Override
  public BerElement newElement() {
    return new RecordCodec2();
  }

}
