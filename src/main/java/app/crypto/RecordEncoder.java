/*
 * Encodes and decodes a tag-48 (0x30) element made of a PassthroughFilter followed by a
 * ByteArrayChunk. writeTo writes both into one buffer and wraps it in the outer tag. decodeContent
 * reads them in the same order.
 */
package app.crypto;

public class RecordEncoder extends BerElement {
   public  PassthroughFilter tag2                  = new PassthroughFilter();
   public  ByteArrayChunk    payload            = new ByteArrayChunk();

   public RecordEncoder() {
      tag                = 48;
   }

   @Override
   public void writeTo( BufferWriter output ) {
      int                  pass = 0;
      BufferWriter content      = new BufferWriter();

      // pass advances through 0, 1 and 2, so tag2 is written before payload and the outer tag is
      // set before encoding.
      if (pass == 0)
         tag2 . writeTo(content);
      pass++;
      if (pass == 1)
         payload . writeTo(content);
      pass++;
      if (pass == 2)
         content . outerTag = tag;
      pass++;
      output . writeChunk(content.encode());
   }

   @Override
   public int decodeContent( byte[] in, int pos )
   {
      pos        = tag2 . decodeAt( in, pos );
      // payload is decoded only after tag2 completes. The end-of-contents marker is consumed only
      // after payload completes, so a partial element returns the position reached so far.
      if (tag2 . complete) {
         pos     = payload . decodeAt( in, pos );
         if (payload . complete)
            pos  = decodeEoc( in, pos );
      }
      return pos;
   }
}
