/*
 * Sets fixed sizes: 512 output bits and a 136 block size.
 */
package app.crypto;

public class DefaultSettings2 extends KeyBlockGenerator {

    public DefaultSettings2() { this.outputBits = 512; this.blockSize = 136; }
}
