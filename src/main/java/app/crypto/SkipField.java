/*
 * Tag-4 element whose decoding skips contentLength bytes unread and marks itself complete.
 */
package app.crypto;

public class SkipField extends BerElement {

   public SkipField() {
      tag         = 4;
   }

   @Override
   public int decodeContent( byte[] in, int pos ) {
      complete       = true;
      return pos + contentLength;
   }
}
