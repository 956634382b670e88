package app.crypto;

public interface CodecMarker
{
   // marker interface, no methods
}
