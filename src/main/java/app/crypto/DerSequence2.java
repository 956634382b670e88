/*
 * Encodes a DER SEQUENCE (tag 0x30) of three components in a fixed order: an object identifier, a
 * cert store and an output filter. Decoding reads them back in the same order.
 */
package app.crypto;

public class DerSequence2 extends BerElement {
  public UdpTransport oid=new UdpTransport();

  public DefaultKeyStoreCertStore certStore=new DefaultKeyStoreCertStore();

  public OutputFilter filter;

  public DerSequence2() {
    tag=0x30;
    filter=new OutputFilter();
    // Tags the filter as context-specific primitive; the other constructor uses the constructed
    // form for an inner marker.
    filter.tag=0x080;
  }

  public DerSequence2(CodecMarker inner) {
    tag=0x30;
    filter=new OutputFilter(inner);
    filter.tag=0x0a0;
  }

  @Override
  public void writeTo(BufferWriter out) throws CodedException {
    // The components are encoded into a scratch buffer first and then wrapped under the outer tag.
    BufferWriter b=new BufferWriter();
    oid.writeTo(b);
    certStore.writeTo(b);
      filter.writeTo(b);

    b.outerTag=tag;
    out.writeBytes(b.encode());
  }

  @Override
  public int decodeContent(byte[] buf,int pos) {
	  pos=oid.decodeAt(buf, pos);
	  if (!oid.complete) return pos;
	  pos=certStore.decodeAt(buf, pos);
	  if (!certStore.complete) return pos;
	  pos=filter.decodeAt(buf, pos);
	  if (!filter.complete) return pos;
	  return decodeEoc(buf, pos);
  }
}
