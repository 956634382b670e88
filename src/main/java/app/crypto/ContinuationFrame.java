/*
 * Parses a frame record whose payload is a header block, keeps the raw block, and decodes it into
 * entries using the connection passed at construction. deserialize relies on the superclass parse
 * running first to set payload and length.
 */
package app.crypto;

import java.util.Vector;

public class ContinuationFrame extends PacketRecord
{
  public byte[] headerBlock = null;
  public Vector entries = new Vector();
  public Http2Connection connection = null;

  public ContinuationFrame(Http2Connection conn2)
  {
    this.connection = conn2;
  }

  @Override
  public void deserialize(byte[] in)
  {
    super.deserialize(in);
    PackedByteBuffer reader = new PackedByteBuffer(this.payload);
    this.headerBlock = reader.readRemainingBytes();
    this.entries = EntryTable.decodeEntries(this.headerBlock, 0, this.length,
        this.connection);
  }
}
