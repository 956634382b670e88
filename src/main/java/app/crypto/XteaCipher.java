/*
 * 8-byte block cipher mode holding four key words and a round count. Encrypting modes call
 * TeaCipher.encrypt, and the rest run TEA decryption rounds inline on the buffer.
 */
package app.crypto;

public class XteaCipher extends BlockCipherMode {
  public XteaCipher(byte[] keyBytes, byte[] iv, int blockSize, int unused, int rounds, int flags) {
    super(iv, 8, 8, blockSize, unused, flags);

    TeaCipher.readWords(keyBytes, this.key3);

    this.rounds = rounds;
  }

  @Override
  public void cipherBlock() throws Exception {
    // Modes 4, 3 and 6 use forward encryption; every other mode decrypts in place below.
    if ((this.mode == 4) || (this.mode == 3) || (this.mode == 6)) {
      TeaCipher.encrypt(this.buffer, this.key3, this.rounds);

      return;
    }

    byte[] block = this.buffer;

    int[] key = this.key3;

    int count = this.rounds;

    int delta = -1640531527;

    // The starting sum is rounds times the TEA delta 0x9E3779B9 with int overflow; for 32 rounds
    // that is 0xC6EF3720, the same value the product gives.
    int sum = count == 32 ? -957401312 : count * delta;

    int v0 = TeaCipher.readInt(block, 0);

    int v1 = TeaCipher.readInt(block, 4);

    // TEA decryption rounds
    for (int m = 0; m < count; m++) {
      v1 -= ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);

      v0 -= ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);

      // Subtracting delta each round walks sum back to zero after count rounds, undoing the
      // encryption schedule.
      sum -= delta;
    }

    TeaCipher.writeInt(v0, block, 0);

    TeaCipher.writeInt(v1, block, 4);
  }

  public int[] key3 = new int[4];

  public int rounds = 32;
}
