/*
 * Runs a block transform over the inherited buffer on each advanceBlock call, using a key schedule
 * built once in the constructor from keyBlob.
 */
package app.crypto;

public class BlockCipherDecoder extends CipherMode
{
  public BlockCipherDecoder(byte[] keyBlob, byte[] initVector, int blockBitLen, int keyBits,
      int flags)
  {
    super(initVector, 8, 8, blockBitLen, keyBits, flags);
    // key expansion fills the schedule and returns the round count
    this.rounds = BlockMath.expandKey(keyBlob, ecbEffectiveLen, keyBlobCopy);
  }

  public byte[] keyBlobCopy = new byte[16];
  public int[] ecbEffectiveLen = new int[16];
  /**
   * Field initializers run after super() but before the constructor body, so both arrays exist
   * when expandKey fills them, and this 16 is replaced by the count it returns.
   */
  public int rounds = 16;

  @Override
  public void advanceBlock() throws Exception
  {
    int[] ba;
    byte[] ca;

    ca = buffer;
    ba = ecbEffectiveLen;
    BlockMath.transform(ca, ba, keyBlobCopy, rounds);
  }
}
