/*
 * Default parameter holder that adds nothing to ContainerHolder beyond a no-argument constructor.
 */
package app.crypto;

/**
 * 默认的密钥参数类
 */
public class DefaultCipherParams extends ContainerHolder
{
	/**
	 * 构造函数
	 */
	public DefaultCipherParams()
	{
		super();
	}
}
