/*
 * A constructed BER element made of an AttributeType followed by an OptionalField whose content
 * type depends on the decoded oid. writeTo encodes both children into a temporary writer and wraps
 * the result in this element's tag. decodeContent reads the AttributeType first and returns the
 * current position as soon as any child reports incomplete, so decoding can stop early without
 * error.
 */
package app.crypto;

public class ChainFilter extends BerElement
{
   public AttributeType inputCoder = new AttributeType();
   public OptionalField lengthDecoder = new OptionalField(((2 << 6) | 32));

   public ChainFilter()
   {
      this.tag = (2 << 4) | 32;
   }

   @Override
   public void writeTo(BufferWriter output) throws CodedException
   {
      BufferWriter buffer = new BufferWriter();
      AttributeType element = (Integer.parseInt("0") != 0) ? null : inputCoder;
      element.writeTo(buffer);
      this.lengthDecoder.writeTo(buffer);
      buffer.outerTag = this.tag;
      output.writeBytes(buffer.encode());
   }

   @Override
   public int decodeContent(byte[] data, int position)
   {
      BerElement decoder = this.inputCoder;
      position = (Integer.parseInt("0") != 0) ? 1 : decoder.decodeAt(data, position);
      if (!this.inputCoder.complete)
         return position;

      String oid = this.inputCoder.oid;
      // Each recognised oid picks the chunk type that decodeChild decodes into. Any other oid
      // throws CodedException 224 with the oid appended to the message.
      if (oid.equals(StringDecoder.StringDecoder.decodeIndexed("", 59 * 49)))
      {
         position = this.lengthDecoder.decodeChild(data, position, new ByteArrayChunk());
         if (!this.lengthDecoder.complete)
            return position;
      } else if (this.inputCoder.oid.equals(StringDecoder.StringDecoder.decodeIndexed("", 47 * 3)))
      {
         position = this.lengthDecoder.decodeChild(data, position, new AlternateChunk());
         if (!this.lengthDecoder.complete)
            return position;
      } else
      {
         throw new CodedException(224, StringDecoder.StringDecoder.decodeIndexed("", -27) + this.inputCoder.oid);
      }
      return decodeEoc(data, position);
   }
}
