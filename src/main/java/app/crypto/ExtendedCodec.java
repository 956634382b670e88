package app.crypto;

/**
	Listener interface extending SslEventListener with no additions.
**/

public interface ExtendedCodec extends SslEventListener
{
}
