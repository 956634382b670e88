package app.crypto;

/** Receives the events of the UDP component BaseCodec2. */
public interface KeyParams2 {
    /** A datagram arrived from sourceAddress:sourcePort. */
    void onDataIn(byte[] data, String sourceAddress, int sourcePort);
    void onError(int code, String description);
}
