/*
 * Encodes a constructed BER element with tag 49 (0x31) whose children must all be PairEncoder
 * instances. It writes them in order into a temporary buffer and wraps that buffer under the outer
 * tag. Decoding creates PairEncoder children through newElement.
 */
package app.crypto;

public class ArrayEncoder extends ConstructedElement {

   public ArrayEncoder() {
      tag   = 49;
   }

   @Override
   public void writeTo( BufferWriter output ) throws CodedException {
      BufferWriter      writer;

      // content is encoded into a temporary buffer first
      writer      = new BufferWriter();
      for (int ii = 0; ii < elements.size(); ii++) {
         // Any child that is not a PairEncoder stops encoding with error code 222, and nothing is
         // written to output.
         if (elements . elementAt(ii) instanceof PairEncoder)
            ((PairEncoder) elements . elementAt(ii)) . writeTo(writer);
         else
            throw new CodedException( 222,
                     StringDecoder.instance.decode("", 6) );
      }
      // Only the finished child bytes are wrapped, so the outer length covers exactly the encoded
      // children.
      writer . outerTag   = tag;
      output . writeChunk(writer.encode());
   }

   @Override
   public BerElement newElement()
   {
      return new PairEncoder();
   }
}
