/*
 * Cipher mode whose advanceBlock always encrypts the buffer with round keys from
 * EcdhAgreement.expandKey, using aesMode as the block size.
 */
package app.crypto;

public class KeyedCipher2 extends CipherMode
{

  /**Round keys expanded from the key */
  public int [] roundKeys = new int[120];

  /**Block size*/
  public int blockSize2=16;

  /**Round count*/
  public int rounds=10;


  public KeyedCipher2(byte[] keyBytes,byte[] iv,int ivIndex,int ivPadding,int aesMode,int feedSize)
  {

    super(iv,aesMode,aesMode,ivIndex,ivPadding,feedSize);

    this.blockSize2=aesMode;

    // expandKey fills the 120-int table and returns the round count used for each block.
    rounds=EcdhAgreement.expandKey(keyBytes,aesMode,roundKeys,new int[120]);

  }

  @Override
  public void advanceBlock() throws Exception
  {
    EcdhAgreement.encryptBlock(buffer, this.roundKeys, this.rounds,this.blockSize2);

  }


}
