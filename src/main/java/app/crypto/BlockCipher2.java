package app.crypto;

import app.text.StringDecoder;

public abstract class BlockCipher2 implements BlockTransform {
  public int blockSize = 0;
  public int bitWidth = 0;
  public byte[] buffer = null;
  public byte[] key = null;
  public int mode = 2;
  public int variant = 1;
  public boolean finished = false;
  public byte[] pending = null;
  public int pendingLength = 0;

  public BlockCipher2(byte[] inKey, int blockSize, int padding, int mode, int variant, int bitWidth) {
    this.blockSize = blockSize;
    this.bitWidth = bitWidth;
    this.mode = mode;
    this.variant = variant;
    this.key = (null != inKey) ? inKey.clone() : null;
    this.buffer = new byte[this.blockSize];
    this.pending = new byte[this.blockSize * 2];
    this.pendingLength = 0;
  }

  @Override
  public int processBlock(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception {
    if (inOff + len > input.length) {
      throw new Exception(StringDecoder.decode("\u0007! $&s;30$=-z:29~3%/%7,e%(%+#%-9' >q5<1&v5= 558}<0uofp$j`'i{xju#", 78));
    }
    if (outOff + len > output.length) {
      throw new Exception(StringDecoder.decode("\f1162<i%-*>+;p0<7t939?-2{?23=)/#7-*(g/&/8l/+6??6s6:#9<*z4:}?-r`{-", 323));
    }
    if (this.finished) {
      processRawBlocks(input, inOff, len, output, outOff);
      return len;
    }
    // stream-like modes accept any length, the others only whole blocks
    if ((4 != this.mode) && (3 != this.mode)) {
      len = len / this.blockSize * this.blockSize;
    }
    return dispatchBlocks(input, inOff, len, output, outOff);
  }

  public int dispatchBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception {
    if (2 == this.mode) {
      processEcbBlocks(input, inOff, len, output, outOff);
      } else if (1 == this.mode) {
      processCfbBlocks(input, inOff, len, output, outOff);
      } else if (3 == this.mode) {
      if (this.bitWidth == 8) {
        processCfb8Blocks(input, inOff, len, output, outOff);
     } else {
        processOfbBlocks(input, inOff, len, output, outOff);
      }
    } else if (4 == this.mode) {
      if (this.bitWidth == 8) {
        processCtr8Blocks(input, inOff, len, output, outOff);
     } else {
    processOfb8Blocks(input, inOff, len, output, outOff);
    }
    } else if (5 == this.mode) {
      return processBuffered(input, inOff, len, output, outOff);
    } else if (6 == this.mode) {
      processCbcBlocks(input, inOff, len, output, outOff);
     }
    return len;
  }

 public int processBuffered(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception {
   // keep up to two blocks pending, process whole blocks beyond that
   int consume = 0;
    while (this.pendingLength + len - consume > this.blockSize * 2) {
    consume += this.blockSize;
      }
      if (consume > 0) {
     byte[] tmp = new byte[this.pendingLength + len];
        System.arraycopy(this.pending, 0, tmp, 0, this.pendingLength);
       System.arraycopy(input, inOff, tmp, this.pendingLength, len);
        processCfbBlocks(tmp, 0, consume, output, outOff);
          this.pendingLength = tmp.length - consume;
         System.arraycopy(tmp, consume, this.pending, 0, this.pendingLength);
         return consume;
       } else {
        System.arraycopy(input, inOff, this.pending, this.pendingLength, len);
        this.pendingLength += len;
         return 0;
    }
  }

  public abstract void processEcbBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception;

  public abstract void processCfbBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception;

  public abstract void processOfbBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception;

  public abstract void processCfb8Blocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception;

  public abstract void processOfb8Blocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception;

  public abstract void processCtr8Blocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception;

  public abstract void processRawBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception;

  public abstract void processCbcBlocks(byte[] input, int inOff, int len, byte[] output, int outOff) throws Exception;

  public void incrementCounter(byte[] counter) {
   for (int i = counter.length - 1; i >= 0; i--) {
       counter[i] = (byte)(counter[i] + 1 & 255);
     if (counter[i] != 0) {
      break;
       }
     }
   }
}
