/*
 * Pairs a byte array with a position that starts at zero.
 */
package app.crypto;

public class ByteCursor
{
	public byte[] bytes;
	public int position = 0;
}
