/*
 * Parses a frame whose payload starts with a pad-length byte when flag bit 8 is set, skips a
 * four-byte integer, and passes the remaining header block to EntryTable for decoding against the
 * owning connection.
 */
package app.crypto;

import java.io.IOException;
import java.util.Vector;

public class ChunkReader2 extends PacketRecord {
  public int padLength = 0;
  public byte[] headerBlock = null;
  public Vector entries = new Vector();
  public Http2Connection owner = null;

  public ChunkReader2(Http2Connection connection) {
    this.owner = connection;
  }

  @Override
  public void deserialize(byte[] payload) {
    super.deserialize(payload);
    PackedByteBuffer reader = new PackedByteBuffer(this.payload);
    int dataLen = this.length;
    int headerLen = 0;
    if ((this.flags & 8) == 8) {
      int pad = reader.readByte() & 255;
      this.padLength = pad;
      headerLen = 1;
      dataLen--;
      dataLen -= this.padLength;
    }
    // Example: length 20, pad 3 gives dataLen 16, headerBlock 12 bytes, entries decoded from all 12.
    if (dataLen < 4 || headerLen + dataLen > this.payload.length) {
      throw new CodedException(new IOException("Invalid frame length"));
    }
    // These four bytes are read and discarded; the dataLen < 4 check guarantees they exist, and
    // the trailing padding is never read.
    reader.readInt();
    this.headerBlock = reader.readBytes(dataLen - 4);
    this.entries = EntryTable.decodeEntries(this.headerBlock, 0, this.headerBlock.length, this.owner);
  }
}
