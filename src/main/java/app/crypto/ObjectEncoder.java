/*
 * Encodes a constructed element with tag 49 (0x31) whose children may be any BerElement. Each
 * child is written in order into a temporary buffer, which is then wrapped under the outer tag.
 * Decoding creates plain BerElement children through newElement.
 */
package app.crypto;

public class ObjectEncoder extends ConstructedElement {

   public ObjectEncoder() {
      tag   = 49;
   }

   @Override
   public void writeTo( BufferWriter output ) throws CodedException {
      BufferWriter      writer;

      // content is encoded into a temporary buffer first
      writer      = new BufferWriter();
      for (int ii = 0; ii < elements.size(); ii++) {
         // A child that is not a BerElement stops encoding with error code 222.
         if (elements . elementAt(ii) instanceof BerElement)
            ((BerElement) elements . elementAt(ii)) . writeTo(writer);
         else
            throw new CodedException( 222,
                     StringDecoder.instance.decode("", 20) );
      }
      writer . outerTag   = tag;
      output . writeChunk(writer.encode());
   }

   @Override
   public BerElement newElement()
   {
      return new BerElement();
   }
}
