/*
 * Element that decodes through a TypedSequenceNode but keeps the exact bytes consumed, so writeTo
 * can write them back unchanged.
 */
package app.crypto;

public class OctetStringElement extends BerElement {

  public byte[] content2=null;

  public TypedSequenceNode encoder=new TypedSequenceNode();

  public OctetStringElement()
  {

  }

  @Override
  public void writeTo(BufferWriter z) throws CodedException {

      if(content2!=null)
      {
        z.writeBytes(content2);
      }
      else
      {
        encoder.writeTo(z);
      }
  }


  @Override
  public int decodeAt(byte[] ans, int p) throws CodedException {

    if (complete) {
      return p;
    }

    int step1=p;
    p = encoder.decodeAt(ans, p);

    //Store content
    content2=ByteUtils.slice(ans,step1,p-step1);

    complete=encoder.complete;

    return p;
  }

}
