/*
 * Cipher mode whose block step runs BlockKernel.processBlock over the shared buffer, using round
 * keys expanded once from the key at construction.
 */
package app.crypto;

public class KeyedBlockCipher extends CipherMode
{
   public int roundKeys[];

   public KeyedBlockCipher (byte[] key, byte[] iv, int rounds, int variant, int blockBits)
   {
      super(iv, 8, 8, rounds, variant, blockBits);
      this.roundKeys = BlockKernel.expandKey(key);
   }

   @Override
   public void advanceBlock() throws Exception
   {
      BlockKernel.processBlock(this.buffer, this.roundKeys);
   }
}
