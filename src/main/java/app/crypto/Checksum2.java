package app.crypto;

/**
 * Accumulates data and reports the result as a long value.
**/

public interface Checksum2
{
	/**
	 * May be called repeatedly; getValue reports the total of all updates so far.
	 */
	public void update(byte[] data, int start, int count);
	public long getValue();
}
