/*
 * BER element with tag 2 that writes its content through writeSignedBytes under that tag.
 */
package app.crypto;

public class FixedEncoder extends BerElement {

   public FixedEncoder() {
      tag         = 2;
   }

   @Override
   public void writeTo( BufferWriter output ) throws CodedException {
      output . writeSignedBytes( content, tag );
   }
}
