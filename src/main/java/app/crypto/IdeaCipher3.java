/*
 * Applies IDEA to 8-byte blocks under the inherited mode: the key is expanded into 52 subkeys
 * once, then each advanceBlock transforms buffer.
 */
package app.crypto;

public class IdeaCipher3 extends CipherMode {

	public short[] key;

	{ key = new short[52]; }
	public IdeaCipher3(byte[] key, byte[] iv, int mode, int defaultBlock, int buffer)
	{
		super(iv, 8, 8, mode, defaultBlock, buffer);
		IdeaCipher.expandKey(key, this.key);
	}

	@Override
	public void advanceBlock() throws Exception
	{
		IdeaCipher.transformBlock(buffer, key);
	}

}
