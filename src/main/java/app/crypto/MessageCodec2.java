/*
 * Pairs a ChoiceElement message with a KeyExchangeState whose parameters are copied from the
 * message's sequence.firstField.finished at construction. The byte-array constructor decodes the
 * message first, and toBytes re-encodes it.
 */
package app.crypto;

public class MessageCodec2 {
    public ChoiceElement message;
    public KeyExchangeState buffer;

    /**
     * A null message throws NullPointerException when its fields are read for copyParams.
     */
    public MessageCodec2(ChoiceElement message) {
        this.message = null;
        this.buffer = null;
        this.message = message;
        this.buffer = new KeyExchangeState();
        CryptoUtils.copyParams(this.buffer, this.message.sequence.firstField.finished);
    }

    public MessageCodec2(byte[] data) {
        this.message = null;
        this.buffer = null;
        this.message = new ChoiceElement();
        this.buffer = new KeyExchangeState();
        this.message.decode(data);
        CryptoUtils.copyParams(this.buffer, this.message.sequence.firstField.finished);
    }

    public byte[] toBytes() {
        byte[] encoded;
        // The empty result applies only if message is set to null after construction, since both
        // constructors dereference it.
        if (this.message == null) {
            encoded = ProtocolHandler.EMPTY_BYTES;
        } else {
            encoded = this.message.encodeToBytes();
        }

        return encoded;
    }
}
