package app.crypto;

/**
 * Marks the input streams that decode what they read (DecodingInputStream and its subclasses).
 */
public interface DecodingStream
{
}
