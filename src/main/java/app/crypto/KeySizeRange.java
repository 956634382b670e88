package app.crypto;

/**
	Supplies length parameters for a cipher.
**/

public class KeySizeRange
{
	public int keyBits = 0;
	public int blockBits = 0;
	public int extraBits = 0;

	/**
	 * Stores the three values in the order given, without validation.
	 */
	public KeySizeRange(int kb, int bb, int gb)
	{
		keyBits = kb;
		blockBits = bb;
		extraBits = gb;
	}
}
