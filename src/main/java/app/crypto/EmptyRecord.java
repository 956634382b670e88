/*
 * Adds nothing to ByteArrayChunk; only its no-argument constructor is invoked.
 */
package app.crypto;

/**
 * 空记录
 */
public class EmptyRecord extends ByteArrayChunk
{
	public EmptyRecord()
	{
		super();
	}
}
