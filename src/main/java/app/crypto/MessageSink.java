package app.crypto;

/**
 * 协议消息写入接口
 */
public interface MessageSink
{
	/**
	 * 写属性
	 */
	void writeEntry(String name,String value,int quote);
	
	/**
	 * 写属性
	 */
	void writeField(String name,String value);
	
	/**
	 * 写一行字符串
	 */
	void writeLine(int end,String value);
}
