/*
 * Builds the IllegalArgumentException message by formatting encodedValue into a template through
 * MessageFormatter.
 */
package app.crypto;

import shared.text.format.util.MessageFormatter;

public class EncodedArgumentException extends IllegalArgumentException
{
	public EncodedArgumentException(String encodedValue)
	{
		super(MessageFormatter.build(1365, "", MessageFormatter.append(25, "", new StringBuilder(), encodedValue)));
	}
}
