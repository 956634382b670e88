/*
 * Computes a keyed hash with two digests of one algorithm: the inner digest runs over the
 * XOR-padded key and then the streamed message, and the outer digest runs over a second padded key
 * and then the inner result. The constructor fixes the block size, creates both digests and
 * derives both pads, in that order, because key setup needs the pads and the algorithm. Callers
 * feed data through absorb, which collects it into whole blocks, and then call doFinal. initialize
 * restarts a message with the same key.
 */
package app.crypto;

import core.util.text.format.MessageFormatter;
import strings.StringDecoder;

public abstract class AbstractHmac extends KeyedDigest {

  public String algorithm;
  public CipherBase innerDigest;
  public CipherBase outerDigest;
  public byte[] buffer = null;
  public int bufferLength = 0;

  public int blockSize = 64;

  public byte[] innerPad;
  public byte[] outerPad;
  public boolean started = false;

  public AbstractHmac(String algorithm, byte[] key) throws CryptoException {
    innerDigest=null;
    outerDigest=null;
    setAlgorithm(algorithm);
    initDigests(algorithm);
    // Derives the inner and outer pads from the key
    setKey(key);
  }

  public void initDigests(String algorithm)
    throws CryptoException
  {
    this.algorithm = algorithm;
    innerDigest = createDigest(this.algorithm);
    outerDigest = createDigest(this.algorithm);
    started = false;
    // The output width in bits sizes result; for example, 256 bits gives a 32-byte array that
    // doFinal overwrites and returns.
    outputBits = RsaCodec.getLength(outerDigest);
    result = new byte[outputBits / 8];
  }

  public void setAlgorithm(String algorithm)
    throws CryptoException
  {
    // Each recognised name sets the block size to 64 or 128 bytes, and any other name throws.
    if (Base64Codec.equalsIgnoreCase(algorithm,StringDecoder.decode("",12))) {
      blockSize = 64;
    } else if (algorithm.equalsIgnoreCase(StringDecoder.decode("",1833))) {
      blockSize = 64;
    } else if (algorithm.equalsIgnoreCase(StringDecoder.decode("",130))) {
      blockSize = 64;
    } else if (algorithm.equalsIgnoreCase(StringDecoder.decode("",33))) {
      blockSize = 128;
    } else if (algorithm.equalsIgnoreCase(StringDecoder.decode("",6))) {
      blockSize = 128;
    } else if (algorithm.equalsIgnoreCase(StringDecoder.decode("",301))) {
      blockSize = 64;
    } else if (algorithm.equalsIgnoreCase(StringDecoder.decode("",2145))) {
      blockSize = 64;
    } else {
      throw new CryptoException(MessageFormatter.format("",3,new StringBuilder().append(StringDecoder.decode("",-9)).append(algorithm)));
    }
    // The pads match the block size, so each pad is fed to a digest as exactly one block.
    innerPad = new byte[blockSize];
    outerPad = new byte[blockSize];
  }

  public CipherBase createDigest(String algorithm)
    throws CryptoException
  {
    return RsaCodec.parseBlock(algorithm);
  }

  @Override
  public void setKey(byte[] key)
    throws CryptoException
  {
    // The key cannot change once absorb has started the inner hash; initialize clears this flag.
    if (started)
      throw new CryptoException(StringDecoder.decodeIndexed(1517,""));

    // A null key counts as empty, and a key longer than a block is replaced by its digest before
    // padding.
    if (key == null)
      this.key = new byte[0];
    else if (key.length > blockSize)
      this.key = createDigest(algorithm).finishAll(key);
    else
      this.key = key.clone();

    /* Clear Ipad and Opad */
    for (int i = 0; i < blockSize; i++)
    {
      // Zeroing first keeps the bytes past the key at zero, so a 20-byte key in a 64-byte block
      // leaves 44 bytes of plain 0x36 or 0x5C after the XOR.
      outerPad[i] = (byte)0;
      innerPad[i] = (byte)0;
    }

    /* Calculate Ipad by XORING the key with 0x36 */
    System.arraycopy(this.key, 0, innerPad, 0, this.key.length);
    for (int i=0; i<blockSize; i++)
      innerPad[i] = (byte)(innerPad[i] ^ (byte)0x36);

    /* Calculate Opad by XORING the key with 0x5C */
    System.arraycopy(this.key, 0, outerPad, 0, this.key.length);
    for (int i=0; i<blockSize; i++)
      outerPad[i] = (byte)(outerPad[i] ^ (byte)0x5C);
  }

  @Override
  public void initialize()
    throws CryptoException
  {
    started = false;
    bufferLength = 0;
    innerDigest.initialize();
    outerDigest.initialize();
  }

  @Override
  public void absorb(byte[] data, int offset, int length)
    throws CryptoException
  {
    // The first absorb after initialize processes the inner pad as one block and allocates a fresh
    // block buffer.
    if (!started) {
      innerDigest.initialize();
      innerDigest.processBlock(innerPad, 0, blockSize, innerPad, 0);
      buffer = new byte[blockSize];
      started = true;
    }

    int i = 0;
    while (i < length) {
      // Data is copied until the buffer fills, then passed to the inner digest as a full block;
      // with 64-byte blocks, 100 bytes process one block and leave 36 buffered.
      int remaining = buffer.length-bufferLength;
      int available = Math.min(remaining,length-i);
      System.arraycopy(data,offset+i,buffer,bufferLength,available);
      bufferLength += available;
      i += available;

      if (bufferLength == buffer.length) {
        innerDigest.processBlock(buffer,0,buffer.length,buffer,0);
        bufferLength = 0;
      }
    }
  }

  @Override
  public byte[] doFinal()
    throws CryptoException
  {
    /* Start the inner hash when no data came, then finish it */
    absorb(innerPad,0,0);
    // Any partial block still in the buffer goes to the inner digest's final step.
    innerDigest.doFinal(buffer,0,bufferLength);
    bufferLength = 0;
    byte[] inner = RsaCodec.getData(innerDigest);
    /* Calculate the digest */
    outerDigest.initialize();
    // The outer hash covers the outer pad block and then the complete inner digest.
    outerDigest.processBlock(outerPad,0,blockSize,outerPad,0);
    outerDigest.doFinal(inner,0,inner.length);
    byte[] outer = RsaCodec.getData(outerDigest);
    /* Copy the first n bytes into the mac buffer */
    System.arraycopy(outer,0,result,0,outputBits/8);
    return result;
  }

}
