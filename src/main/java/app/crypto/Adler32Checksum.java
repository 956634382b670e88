/*
 * Keeps a running Adler-32 checksum. update folds bytes into two sums modulo 65521, getValue packs
 * the two sums into one number, and toBytes renders that number as four bytes.
 */
package app.crypto;

public class Adler32Checksum implements Checksum2 {
  public int sum1 = 1;
  public int sum2 = 0;
  public int modulus = 65521;



  
  @Override
  public void update(byte[] data, int offset, int length) {
    for (int index = offset; index < offset + length; index++) {
      // The mask treats each byte as unsigned 0..255, so byte -1 adds 255 rather than subtracting
      // 1.
      this.sum1 = (this.sum1 + (data[index] & 0xFF)) % this.modulus;
      this.sum2 = (this.sum2 + this.sum1) % this.modulus;
    } 
  }


  
  @Override
  public long getValue() {
    // Example: sum1 = 3 and sum2 = 5 give 5 * 65536 + 3 = 327683.
    return ((long)this.sum2 << 16) + this.sum1;
  }




  
  /** Returns the checksum as four big-endian bytes. */
  public byte[] toBytes() {
    long v = getValue();
    
    byte[] rv = new byte[4];
    for (int idx = 0; idx < rv.length; idx++) {
      
      int shift = 24 - idx * 8;
      rv[idx] = (byte)(int)(v >> shift & 0xFFL);
    } 

    
    return rv;
  }
}
