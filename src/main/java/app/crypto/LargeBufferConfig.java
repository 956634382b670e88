/*
 * A KeyBlockGenerator preset with 256 output bits and a block size of 168.
 */
package app.crypto;

public class LargeBufferConfig extends KeyBlockGenerator {
  public LargeBufferConfig() {
    outputBits = 256;
    blockSize = 168;
  }
}
