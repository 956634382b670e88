/*
 * Keeps a copy of the decoded content so writeTo can write it again under the tag; without one, it
 * writes content as signed bytes.
 */
package app.crypto;

public class RawContent extends FixedEncoder {

  public byte[] rawContent=null;

  public RawContent() {
  }

  @Override
  public void writeTo(BufferWriter z) throws CodedException {
    if(rawContent!=null)
    {
      z.writeTagged(rawContent,tag);
    }
    else
    {
      z.writeSignedBytes(content,tag);
    }
  }

  @Override
  public int decodeContent(byte[] ans, int p) {
    // Zero-length content leaves rawContent null.
    if(contentLength>0)
    {
      rawContent=ByteUtils.slice(ans, p, contentLength);
    }

    return super.decodeContent(ans, p);
  }

}
