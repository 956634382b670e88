/*
 * Constructed 0x30 element made of version, serial and issuer, then an optional 0xA0-tagged
 * validity part, with any remaining content kept as raw signature bytes.
 */
package app.crypto;

public class SequenceElement2 extends BerElement {

  public LegacySettings version = new LegacySettings();
  public EmptySpec serial = new EmptySpec();
  public ReusableHolder issuer = new ReusableHolder();
  public SequenceValue validity = new SequenceValue();
  public byte[] signature=null;

  public boolean encoded=false;

  public SequenceElement2() {
    tag=0x30;

    // Validity stays off until decoding sees its tag or a caller turns it on, so by default
    // writeTo leaves it out.
    validity.lengthEnabled=false;
    validity.tag=0xA0;

  }

  @Override
  public void writeTo(BufferWriter z) throws CodedException {

      BufferWriter x=new BufferWriter();

      version.writeTo(x);
      serial.writeTo(x);
      issuer.writeTo(x);
      if(validity.lengthEnabled)
      {
        validity.tag=0xA0;
        validity.writeTo(x);
      }
      if(signature!=null)
      {
        x.writeBytes(signature);
      }

      x.outerTag=tag;
      z.writeBytes(x.encode());

  }


  @Override
  public int decodeContent(byte[] ans, int p) {

    // max marks the end of this element's content; each part must complete, in order, before the
    // next is read.
    int max=p+this.contentLength;
    p = version.decodeAt(ans, p);
    if(version.complete==true)
    {
      p = serial.decodeAt(ans, p);
      if (serial.complete == true) {
        p = issuer.decodeAt(ans, p);
        if (issuer.complete == true) {
          if (p == max) {
            p = decodeEoc(ans, p);
            return p;

          }
          // The optional-part check runs only once, so a resumed decode does not look at the byte
          // again.
          if (encoded == false) {
            if (p >= ans.length) return p;

            if ((ans[p] & 0xFF) == 0xA0) {
              validity.lengthEnabled=true;
            }
            encoded = true;
          }
          if (validity.lengthEnabled) {
            p = validity.decodeAt(ans, p);
          }
          // Trailing bytes are kept only when the whole content is in the buffer.
          if (p < max && max <= ans.length) {
            signature = ByteUtils.slice(ans, p, max-p);
            p = max;
          }
          p = decodeEoc(ans, p);
        }
      }
    }

    return p;
  }

}
