package app.crypto;

/**
	Object identifier element with no additions.
**/

public class DefaultAsnField extends ObjectIdentifier
{
}
