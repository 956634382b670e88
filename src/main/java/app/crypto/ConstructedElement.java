/*
 * Base for constructed BER values: decodeContent feeds bytes to child elements made by newElement,
 * and updateState tracks when the content ends.
 */
package app.crypto;

import java.util.Vector;

public abstract class ConstructedElement extends BerElement {

  public int count=0;

  public abstract BerElement newElement();

  public Vector elements=new Vector();

  public ConstructedElement() {
    super();

    tag=0x31;
  }

  public void add(BerElement z)
  {
    elements.add(z);
  }

  public int size()
  {
    return elements.size();
  }

  public BerElement elementAt(int index)
  {
    return (BerElement)elements.get(index);
  }

  /**
   * Definite length completes once the summed child sizes reach contentLength; for example,
   * children of 2+3 and 2+3 bytes give count 10 for contentLength 10. Indefinite length completes
   * only on two zero bytes, which are then consumed.
   */
  public int updateState(int add,byte[]ans,int p)
  {

      count+=add;

      //Check end
      if(indefinite==true)
      {
          if(ans.length>p+1)
          {
              if((ans[p]&0xFF)==0x00&&readUnsigned(ans,p+1)==0x00)
              {
                  complete = true;
                  p = p + 2;
              }
          }
      }
      else
          if(count>=contentLength) complete=true;

      return p;
  }

  @Override
  public int decodeContent(byte[] ans, int p) {

    while(complete==false)
    {
      BerElement z=null;
      int nr=elements.size();
      // An unfinished last child is resumed instead of starting a new one, so decoding can
      // continue across calls.
      if(nr>0&&(elementAt(nr-1).complete==false))
      {
        z=elementAt(nr-1);
      }
      else
      {
        z=newElement();
        elements.add(z);
      }

      z.strictLength=false;
      p=z.decodeAt(ans, p);
      if(z.complete==true)
      {

        z.restoreTag();
        p=updateState(z.length+z.contentLength,ans,p);


      }
      else
      {
        // The child ran out of data; stop and return the position so a later call can go on.
        break;
      }

    }

    return p;
  }

}
