package app.crypto;

import java.util.zip.CRC32;

/**
 * CRC-32 as gzip uses it (RFC 1952), behind the Checksum2 interface.
 */
public class Checksum implements Checksum2
{
  public CRC32 crc = new CRC32();

  public void update(byte[] data, int start, int count)
  {
    // The CRC state carries over between calls.
    this.crc.update(data, start, count);
  }

  public long getValue()
  {
    // The unsigned 32-bit CRC, in the low bits of the long.
    return this.crc.getValue();
  }
}
