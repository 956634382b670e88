/*
 * Decodes and encodes a value that is either a 0x30 sequence or a 0xA0-tagged element. It picks
 * the child from the first tag byte and then forwards every call to that child.
 */
package app.crypto;

import app.strings.StringDecoder;

public
class ChoiceElement extends BerElement {

  public AsnSequence sequence=null;
  public SequenceElement primitive=null;

  public boolean decoded=false;

  public ChoiceElement() {
  }

  @Override
  public void writeTo(BufferWriter z) throws CodedException {

    // The sequence wins when both are set; with neither set, encoding fails with code 226.
    if(sequence!=null||primitive!=null)
    {
      if(sequence!=null)
      {
        sequence.writeTo(z);
      }
      else
      {
        if(primitive!=null)
        {
          primitive.writeTo(z);
        }
      }
    }
    else
    {
      throw new CodedException(226,StringDecoder.decodeKeyed(1053,""));
    }



  }

  @Override
  public int decodeAt(byte[] ans,int p)
  {

    if(complete)
    {
      return p;
    }

    if(decoded==false)
    {
      //Drop the containers of a previous decode before the first pass allocates them
      sequence=null;
      primitive=null;

      // With no byte left the choice stays open, so a later call with more data tries again.
      if(p>=ans.length) return p;

      if((ans[p]&0xFF)==0xA0)
      {
        primitive=new SequenceElement();
        primitive.tag=0xA0;
        decoded=true;
      }
      else
      {

        if((ans[p]&0xFF)==0x30)
        {
          sequence=new AsnSequence();
          decoded=true;
        }
        else
        {
          throw new CodedException(222,StringDecoder.decodeKeyed(3,""));
        }

      }
    }

    if(primitive!=null)
    {
      // Decoding may stop partway; the child's length fields and completion flag are copied up, so
      // callers see this element as finished only when the child is.
      p=primitive.decodeAt(ans,p);

      length=primitive.length;
      contentLength=primitive.contentLength;
      complete=primitive.complete;

    }
    else
    if(sequence!=null)
    {
      p=sequence.decodeAt(ans,p);

      length=sequence.length;
      contentLength=sequence.contentLength;
      complete=sequence.complete;

    }

    return p;
  }

}
