/*
 * A PrivateKey that holds raw key bytes, parameter bytes and a ModeParameterSpec. getEncoded
 * builds a MessageEncoder whose oid comes from the spec's mode, puts keyBytes in its cipher field
 * and paramBytes in its macData field, and returns its encoding.
 */
package app.crypto;

import java.security.PrivateKey;

   public class EncodedPrivateKey implements PrivateKey
   {
      public byte[] keyBytes;
      public byte[] paramBytes;
      public ModeParameterSpec params;

      public EncodedPrivateKey(byte[] keyBytes, byte[] paramBytes, String keyAlgorithm, ModeParameterSpec params)
      {
         this.params = params;
         this.keyBytes = keyBytes;
         this.paramBytes = paramBytes;
      }

      @Override
      public String getAlgorithm()
      {
         return StringDecoder.StringDecoder.decode(2021, "");
      }

      @Override
      public String getFormat()
      {
         return "";
      }

      @Override
      public byte[] getEncoded()
      {
         MessageEncoder eh = new MessageEncoder();
         if (Integer.parseInt("0") != 0)
         {
            eh = null;
         } else
         {
            // params must be non-null, because its mode is read here to look up the oid.
            eh.oid = EncodedKeyHolder.algorithmFor(params.mode);
         }
         eh.cipher = keyBytes;
         eh.macData = paramBytes;
         return eh.encodeToBytes();
      }
   }
