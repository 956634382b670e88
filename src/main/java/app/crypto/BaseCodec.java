package app.crypto;

/* The component base (ProtocolHandler) under the name the key-store, cipher, RSA and ECC components extend. */
public class BaseCodec extends ProtocolHandler {
    /**
     * The lock goes straight to ProtocolHandler; this class adds no state of its own.
     */
    public BaseCodec(Object lock) {
        super(lock);
    }
}
