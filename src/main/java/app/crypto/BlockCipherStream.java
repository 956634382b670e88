/*
 * A CipherMode on 8-byte blocks that keys an Rc4Cipher once, then on each advanceBlock passes the
 * inherited buffer and that table to SixtyFourBitCipher.applyKeystream.
 */
package app.crypto;

public class BlockCipherStream extends CipherMode
{
   public Rc4Cipher keyTable = new Rc4Cipher();

   public BlockCipherStream(byte[] key, byte[] iv, int mode, int digest)
   {
      super(iv, 8, 8, mode, digest, 8);
      keyTable.setKey(key);
      finished = true;
   }

   @Override
   public void advanceBlock() throws Exception
   {
      SixtyFourBitCipher.applyKeystream(buffer, keyTable);
   }
}
