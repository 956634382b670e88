/*
 * A constructed BER element with three children that are always encoded and decoded in the same
 * order: DefaultCertFields, SimpleBundle, then ChunkDecoder. Encoding gathers them in a temporary
 * BufferWriter that is then wrapped in this element's tag. Decoding moves the position through
 * each child in turn, returns early when one reports incomplete, and ends with decodeEoc.
 */
package app.crypto;

public class CompositeFilter2 extends BerElement
{
   public DefaultCertFields firstStage = new DefaultCertFields();
   public SimpleBundle secondStage = new SimpleBundle();
   public ChunkDecoder thirdStage = new ChunkDecoder();

   public CompositeFilter2()
   {
      super();
      CodecMarker marker = null;
      this.tag = 0x10 | 0x20;
      // Replaces the ChunkDecoder from the field initializer with one built with a null
      // CodecMarker.
      this.thirdStage = new ChunkDecoder(marker);
   }

   @Override
   public void writeTo(BufferWriter output) throws CodedException
   {
      BufferWriter sink = new BufferWriter();
      BerElement ref = firstStage;
      ref.writeTo(sink);
      secondStage.writeTo(sink);
      thirdStage.writeTo(sink);
      sink.outerTag = this.tag;
      output.writeBytes(sink.encode());
   }

   @Override
   public int decodeContent(byte[] data, int position)
   {
      position = firstStage.decodeAt(data, position);
      if (!firstStage.complete)
      {
         return position;
      }
      position = secondStage.decodeAt(data, position);
      if (!secondStage.complete)
      {
         return position;
      }
      position = thirdStage.decodeAt(data, position);
      boolean check = thirdStage.complete;
      if (!check)
      {
         return position;
      }
      return decodeEoc(data, position);
   }
}
