/*
 * Tag-length-value item: a short tag, a short length and the bytes, read from a PackedByteBuffer
 * in that order and written back the same way by encode.
 */
package app.crypto;

public class IdentifiedValue {

      public int tag=0;
      public byte[] value= PlatformInfo.emptyBytes;

      public IdentifiedValue(PackedByteBuffer r)
      {
          tag=r.readShort();
          value=r.readBytes(r.readShort());
      }

      public IdentifiedValue()
      {
            tag=0;
      }

      public IdentifiedValue(int tag,byte[]value)
      {
          this.tag=tag;
          this.value=value;
      }

      public byte[] encode()
      {
          PackedByteBuffer x=new ByteArrayBuffer();

          x.writeShortValue(tag);
          // A null value encodes as length 0 with no bytes.
          int len=(value==null)?0:value.length;
          x.writeShortValue(len);

          if(len>0) x.writeBytes(value);
          return x.toByteArray();
      }
}
