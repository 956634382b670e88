/*
 * Hands raw input bytes to the AbstractHmac base together with a fixed decoded string.
 */
package app.crypto;

import app.text.StringDecoder;

/**
 * 二进制数据
 */
public class BinaryPayload extends AbstractHmac
{
	/**
	 * 构造函数
	 */
	public BinaryPayload(byte input[]) throws CryptoException
	{
		super(StringDecoder.decode(85,""),input);
	}
}
