/*
 * Block cipher mode whose block work uses a four-int key schedule, filled once from the key bytes
 * by XteaAlgorithm.loadKey.
 */
package app.crypto;

public class BlockCipherMode2 extends BlockCipherMode
{
    public int[]keySchedule=new int[4];

    public BlockCipherMode2(byte[] keyBytes,byte[] iv,int indexType,int paddingType,int aesMode)
    {

        super(iv,iv.length,iv.length,indexType,paddingType,aesMode);

        XteaAlgorithm.loadKey(keyBytes,keySchedule);

    }

    @Override
    public void cipherBlock() throws Exception
    {
        // Modes 3, 4 and 6 encrypt the buffer; every other mode decrypts it.
        if(mode==4||mode==3||mode==6)
        {
            XteaAlgorithm.encryptBlock(buffer,keySchedule);
        }
        else
        {
            XteaAlgorithm.decryptBlock(buffer,keySchedule);
        }
    }

}
