package app.crypto;

// Receiver for chunks of bytes.
public abstract class ByteSink
{
    // Receives one chunk of bytes.
    public abstract void consume(byte[] data);
}
