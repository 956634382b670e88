package app.crypto;

/**
 * Helpers for checking single characters and strings.
 */
public class CharValidator
{
	/** Every character must be an ASCII digit. */
	public boolean isDigits(String s)
	{
		for (int i = 0, len = s.length(); i < len; i++)
		{
			char c = s.charAt(i);
			if (!(c >= '0' && c <= '9'))
				return false;
		}
		return true;
	}

	/** Returns whether the character is an ASCII letter or digit. */
	public boolean isAlphanumeric(char c)
	{
		if (c >= 'a' && c <= 'z')
			return true;
		if (c >= 'A' && c <= 'Z')
			return true;
		if (c >= '0' && c <= '9')
			return true;
		return false;
	}
}
