package app.crypto;

import java.util.Vector;

/**
 * The certificates of a PKCS#7 certificate bundle (a SignedData ContentInfo, RFC 5652) read by a
 * MessageContext: items holds them as ChoiceElement, signature the one selected (the first one
 * until a KeyRecord picks another).
 */
public class RawData {
    /**
     * The certificates in the order the bundle stores them, so item 0 is the default selection.
     */
    public Vector items = new Vector();
    public MessageCodec2 signature = null;

    public void load(byte[] data) throws CodedException {
        ChunkDecoder contentInfo = new ChunkDecoder();
        contentInfo.decode(data);
        // The ContentInfo's content must decode as a sequence; anything else fails with code 271
        // before any item is added.
        if (!(contentInfo.matchWindow.child instanceof ExtendedSequence)) {
            throw new CodedException(271, "not a certificate bundle");
        }
        ExtendedSequence signedData = (ExtendedSequence) contentInfo.matchWindow.child;
        for (int i = 0; i < signedData.explicitTag.size(); i++) {
            items.add(signedData.explicitTag.elementAt(i));
        }
        // An empty bundle leaves signature null.
        if (items.size() > 0) {
            signature = new MessageCodec2((ChoiceElement) items.get(0));
        }
    }
}
