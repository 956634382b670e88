/*
 * Builds a BER SEQUENCE (tag 48) holding a 0/1 flag, an OID in a nested sequence, and the cipher
 * bytes under tag 4, then writes the encoded node to the target.
 */
package app.crypto;

public class MessageEncoder extends BerElement {

  public String oid;

  public byte[] cipher;

  public byte[] macData;

  public MessageEncoder() {
    tag = 48;
  }

  public void writeTo(BufferWriter target) throws CodedException {
    boolean hasData = (macData != null && macData.length > 0);
    boolean hasMac = (hasData) ? true : false;

    BufferWriter node = new BufferWriter();
    node.beginSequence();

    // The flag is 1 exactly when macData is non-empty, which is also when the trailing 0x81
    // element is written.
    node.writeInt((hasMac) ? 1 : 0);

    node.beginSequence();
    node.writeOid(oid);
    node.endSequence();

    node.beginTagged(4);
    node.writeTagged(cipher, 4);
    node.endContainer();

    // optional trailing element, only written when present
    if (hasData) {
      node.writeTagged(macData, 0x81);
    }

    node.endSequence();
    target.writeNode(node.encode());
  }
}
