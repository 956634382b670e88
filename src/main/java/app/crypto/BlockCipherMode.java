/*
 * Turns cipherBlock, a single in-place transform of the shared buffer, into the stream and
 * chaining loops that the parent class dispatches to. Each loop loads input or the register held
 * in the key array into buffer, calls cipherBlock, and combines the result with input. Several
 * loops write the updated register back into key so that the next call continues from it. doFinal
 * checks the input range, sends mode 5 through two extra feedback passes over the pending bytes,
 * and for other modes strips trailing padding according to variant.
 */
package app.crypto;

public abstract class BlockCipherMode extends BlockCipher2 {
  public BlockCipherMode(byte[] key, int blockSize, int mode, int padding, int aadLength, int tagLength) {
    super(key, blockSize, mode, padding, aadLength, tagLength);
  }
  
  /**
   * Does nothing here: key, iv, aad and tagLength are all ignored.
   */
  public void initParams(byte[] key, byte[] iv, byte[] aad, int tagLength) {}
  
  /**
   * Every process method below fills buffer before this call and reads the result from buffer
   * after it.
   */
  public abstract void cipherBlock() throws Exception;
  
  @Override
  public void processRawBlocks(byte[] src, int srcPos, int srcLen, byte[] dst, int dstPos) throws Exception {
    // The array is reallocated only when the length changes, and the whole srcLen goes through one
    // cipherBlock call rather than block by block.
    if (this.buffer == null || this.buffer.length != srcLen)
      this.buffer = new byte[srcLen]; 
    System.arraycopy(src, srcPos, this.buffer, 0, srcLen);
    cipherBlock();
    System.arraycopy(this.buffer, 0, dst, dstPos, srcLen);
  }
  
  @Override
  public void processEcbBlocks(byte[] src, int srcPos, int srcLen, byte[] dst, int dstPos) throws Exception {
    // srcLen is consumed a full block at a time, so it is expected to be a multiple of blockSize;
    // for example, 32 bytes with blockSize 16 gives two iterations.
    int i = srcPos, j = dstPos, k = srcLen;
    while (k > 0) {
      System.arraycopy(src, i, this.buffer, 0, this.blockSize);
      i += this.blockSize;
      cipherBlock();
      System.arraycopy(this.buffer, 0, dst, j, this.blockSize);
      j += this.blockSize;
      k -= this.blockSize;
    } 
  }
  
  @Override
  public void processCbcBlocks(byte[] src, int srcPos, int srcLen, byte[] dst, int dstPos) throws Exception {
    int i = srcPos, j = dstPos, k = srcLen;
    while (k > 0) {
      // key acts as a counter: each pass enciphers its current value, XORs the result into the
      // input, and incrementCounter then advances it. A short last block uses only its own length
      // in keystream bytes, so k=5 XORs five bytes.
      System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
      cipherBlock();
      for (int n = 0; n < Math.min(k, this.blockSize); n++)
        dst[j++] = (byte)(this.buffer[n] ^ src[i++]); 
      k -= this.blockSize;
      incrementCounter(this.key);
    } 
  }
  
  @Override
  public void processCfbBlocks(byte[] src, int srcPos, int srcLen, byte[] dst, int dstPos) throws Exception {
    int i = srcPos, j = dstPos, k = srcLen;
    while (k > 0) {
      System.arraycopy(src, i, this.buffer, 0, this.blockSize);
      cipherBlock();
      // xor with the previous input block, which then becomes the next one
      for (int n = 0; n < this.blockSize; n++) {
        this.buffer[n] = (byte)(this.buffer[n] ^ this.key[n]);
        this.key[n] = src[i++];
      } 
      // After the loop, key holds the last input block, so a later call chains from it.
      System.arraycopy(this.buffer, 0, dst, j, this.blockSize);
      j += this.blockSize;
      k -= this.blockSize;
    } 
  }
  
  @Override
  public void processOfbBlocks(byte[] src, int srcPos, int srcLen, byte[] dst, int dstPos) throws Exception {
    int i = srcPos, j = dstPos, k = srcLen;
    // The register is loaded only once, and each iteration re-enciphers the previous output left
    // in buffer, so the keystream feeds on itself.
    System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
    while (k > 0) {
      cipherBlock();
      int n = Math.min(k, this.blockSize);
      for (int m = 0; m < n; m++) {
        dst[j++] = (byte)(this.buffer[m] ^ src[i++]);
        k--;
      } 
    } 
    // Saving the last enciphered block lets the next call resume the same sequence, even when some
    // of its bytes went unused.
    System.arraycopy(this.buffer, 0, this.key, 0, this.blockSize);
  }
  
  @Override
  public void processCfb8Blocks(byte[] src, int srcPos, int srcLen, byte[] dst, int dstPos) throws Exception {
    int i = srcPos, j = dstPos, k = srcLen;
    System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
    // previous keeps the register from before cipherBlock overwrites buffer, because the shift
    // needs those pre-cipher bytes.
    byte[] previous = new byte[this.blockSize];
    while (k > 0) {
      System.arraycopy(this.buffer, 0, previous, 0, this.blockSize);
      cipherBlock();
      // Only the first enciphered byte is used, so n input bytes cost n cipherBlock calls.
      dst[j++] = (byte)(this.buffer[0] ^ src[i++]);
      k--;
      // shift the register left by one byte and append the keystream byte
      this.buffer[this.blockSize - 1] = this.buffer[0];
      System.arraycopy(previous, 1, this.buffer, 0, this.blockSize - 1);
    } 
    System.arraycopy(this.buffer, 0, this.key, 0, this.blockSize);
  }
  
  @Override
  public void processCtr8Blocks(byte[] src, int srcPos, int srcLen, byte[] dst, int dstPos) throws Exception {
    int i = srcPos, j = dstPos, k = srcLen;
    System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
    byte[] previous = new byte[this.blockSize];
    while (k > 0) {
      System.arraycopy(this.buffer, 0, previous, 0, this.blockSize);
      cipherBlock();
      byte b = this.buffer[0];
      b = (byte)(b ^ src[i]);
      // Unlike the loop above, the byte shifted into the register is the input byte, not the
      // output byte.
      this.buffer[this.blockSize - 1] = src[i];
      i++;
      dst[j] = b;
      j++;
      k--;
      System.arraycopy(previous, 1, this.buffer, 0, this.blockSize - 1);
    } 
    System.arraycopy(this.buffer, 0, this.key, 0, this.blockSize);
  }
  
  @Override
  public void processOfb8Blocks(byte[] src, int srcPos, int srcLen, byte[] dst, int dstPos) throws Exception {
    int i = srcPos, j = dstPos, k = srcLen;
    System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
    while (k > 0) {
      cipherBlock();
      int m = Math.min(k, this.blockSize);
      for (int n = 0; n < m; n++) {
        byte b1 = this.buffer[n];
        byte b2 = (byte)(b1 ^ src[i]);
        // Each used keystream byte is replaced by the input byte, so the next cipherBlock runs on
        // input; after a partial block, buffer mixes input bytes with leftover enciphered bytes.
        this.buffer[n] = src[i];
        i++;
        dst[j] = b2;
        j++;
        k--;
      } 
    } 
    System.arraycopy(this.buffer, 0, this.key, 0, this.blockSize);
  }
  
  @Override
  public byte[] doFinal(byte[] src, int srcPos, int srcLen) throws Exception {
    if (srcPos + srcLen > src.length)
      throw new Exception(StringDecoder.decoder.unscramble("", 55)); 
    // Once finished is set, input goes through processRawBlocks unchanged in length, with no
    // padding handling.
    if (this.finished) {
      byte[] out = new byte[srcLen];
      processRawBlocks(src, srcPos, srcLen, out, 0);
      return out;
    } 
    if (this.mode == 5) {
      // the last two blocks are handled with ciphertext stealing
      byte[] out = new byte[srcLen + this.pendingLength];
      int k = processBuffered(src, srcPos, srcLen, out, 0);
      // More than one block must be pending; with blockSize 16, pendingLength 20 passes and leaves
      // a 4-byte tail.
      if (this.pendingLength <= this.blockSize)
        throw new Exception(StringDecoder.decoder.decode(2709, "")); 
      byte[] block = new byte[this.blockSize];
      // The current register is kept in block so that it can be restored after the first pass.
      System.arraycopy(this.key, 0, block, 0, this.blockSize);
      // The zero-filled tail becomes the register for the first pass; for 20 pending bytes, 4 are
      // copied and bytes 4 to 15 are zeroed.
      System.arraycopy(this.pending, this.blockSize, this.key, 0, this.pendingLength - this.blockSize);
      for (int m = this.pendingLength - this.blockSize; m < this.blockSize; m++)
        this.key[m] = 0; 
      byte[] decrypted = new byte[this.blockSize];
      processCfbBlocks(this.pending, 0, this.blockSize, decrypted, 0);
      System.arraycopy(block, 0, this.key, 0, this.blockSize);
      byte[] lastBlock = new byte[this.blockSize];
      System.arraycopy(this.pending, this.blockSize, lastBlock, 0, this.pendingLength - this.blockSize);
      // With 20 pending bytes, lastBlock gets the 4 tail bytes followed by decrypted bytes 4 to 15
      // (2*16-20=12 bytes).
      System.arraycopy(decrypted, this.pendingLength - this.blockSize, lastBlock, this.pendingLength - this.blockSize, this.blockSize * 2 - this.pendingLength);
      block = new byte[this.blockSize];
      processCfbBlocks(lastBlock, 0, this.blockSize, block, 0);
      // The order is the k buffered bytes, then the full second-pass block, then the first
      // tail-length bytes of decrypted, giving k+16+4 for 20 pending bytes.
      byte[] result = new byte[k + this.pendingLength];
      System.arraycopy(out, 0, result, 0, k);
      System.arraycopy(block, 0, result, k, block.length);
      System.arraycopy(decrypted, 0, result, k + block.length, this.pendingLength - this.blockSize);
      return result;
    } 
    // Every other mode needs whole blocks, unless it is mode 3, or mode 4 or 6 with variant 1.
    if ((this.mode == 3 || ((this.mode == 4 || this.mode == 6) && this.variant == 1) || srcLen % this.blockSize == 0) == false)
      throw new Exception(StringDecoder.decoder.unscramble("", 86)); 
    byte[] dstBuf = new byte[srcLen];
    dispatchBlocks(src, srcPos, srcLen, dstBuf, 0);
    // Mode 3 output is returned without any stripping.
    if (this.mode != 3) {
      // number of padding bytes to strip
      int m;
      switch (this.variant) {
        case 2:
        case 4:
        case 5:
          // The last byte is the strip count; as a signed byte, values 128 to 255 become negative
          // and are rejected below.
          m = dstBuf[dstBuf.length - 1];
          break;
        case 3:
          m = 0;
          // Counts trailing zero bytes, so output that is entirely zero is stripped to nothing.
          while (dstBuf.length > m && dstBuf[dstBuf.length - (m + 1)] == 0)
            m++; 
          break;
        default:
          m = 0;
          break;
      } 
      // Rejects negative counts and counts longer than the output.
      if (m < 0 || m > dstBuf.length)
        throw new CryptoException(StringDecoder.decoder.unscramble("", 46)); 
      if (m > 0) {
        byte[] stripped = new byte[dstBuf.length - m];
        System.arraycopy(dstBuf, 0, stripped, 0, stripped.length);
        return stripped;
      } 
    } 
    return dstBuf;
  }
}
