/*
 * Packs version, salt, counter, iv and tag, in that order, into one byte array, writing each byte
 * array as an int length followed by its bytes.
 */
package app.crypto;

public class SerializedRecord {
   public int version = 0;
   public byte[] salt;
   public int counter = 0;
   public byte[] iv;
   public byte[] tag;

   public byte[] toBytes()
   {
      SerializedRecord record = this;
      PackedByteBuffer buffer = new ByteArrayBuffer();

      int length = 0;

      buffer.writeInt(version);

      // A null array is written as length 0 with no bytes, so null and empty encode the same way;
      // iv and tag follow this rule too.
      if (record.salt == null)
         length = 0;
      else
         length = record.salt.length;

      buffer.writeInt(length);

      if (length > 0)
         buffer.writeBytes(record.salt);

      buffer.writeInt(counter);

      if (record.iv == null)
         length = 0;
      else
         length = record.iv.length;

      buffer.writeInt(length);

      if (length > 0)
         buffer.writeBytes(record.iv);

      if (record.tag == null)
         length = 0;
      else
         length = record.tag.length;

      buffer.writeInt(length);

      if (length > 0)
         buffer.writeBytes(record.tag);

      return buffer.toByteArray();
   }
}
