package app.crypto;

public class BlockCipherStream extends CipherMode
{
   public Rc4Cipher keyTable = new Rc4Cipher();

   public BlockCipherStream(byte[] iv, byte[] key, int mode, int digest)
   {
      super(key, 8, 8, mode, digest, 8);
      keyTable.setKey(iv);
      finished = true;
   }

   @Override
   public void advanceBlock() throws Exception
   {
      SixtyFourBitCipher.applyKeystream(buffer, keyTable);
   }
}
