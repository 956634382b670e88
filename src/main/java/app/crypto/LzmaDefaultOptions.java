/*
 * Default table spec: one KeySizeRange built from 512, 4096 and 64, with block size 1024.
 */
package app.crypto;

public class LzmaDefaultOptions extends TableSpec
{
  public LzmaDefaultOptions()
  {
    KeySizeRange kr = new KeySizeRange(512, 4096, 64);
    KeySizeRange[] krArr = new KeySizeRange[1];
    krArr[0] = kr;
    this.entries = krArr;
    this.blockSize = 1024;
  }
}
