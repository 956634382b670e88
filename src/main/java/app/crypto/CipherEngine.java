package app.crypto;

/**
 * CipherEngine.java
 *
 * Block cipher working on 16-byte blocks.
 */
public class CipherEngine extends BlockCipherMode {

  public int[] subkeys = null;
  public int[] sbox = null;

  public CipherEngine(byte[] key, byte[] iv, int mode, int rounds, int variant) {
    super(iv, 16, 16, mode, rounds, variant);

    subkeys = new int[40];
    sbox = new int[1024];
    CipherCore.expandKey(key, subkeys, sbox);
  }

  @Override
  public void cipherBlock() throws Exception {
    // Modes 3, 4 and 6 run the forward transform on the buffer in place. Any other mode value
    // decrypts.
    switch (mode) {
      case 3:
      case 4:
      case 6: {
        CipherCore.encryptBlock(buffer, subkeys, sbox);
        break;
      }
      default: {
        CipherCore.decryptBlock(buffer, subkeys, sbox);
      }
    }
  }
}
