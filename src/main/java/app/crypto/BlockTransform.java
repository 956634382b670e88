/*
 * Transforms byte ranges into caller arrays, and doFinal returns the last output.
 */
package app.crypto;

public interface BlockTransform {
	public int processBlock(byte[] in, int inOff, int length, byte[] out, int outOff) throws Exception;
	
	public byte[] doFinal(byte[] in, int inOff, int length) throws Exception;

}
