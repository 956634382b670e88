/*
 * Forwards log calls from the Connection2 base to an optional BaseHandler and does nothing while
 * no handler is set. logEvent folds the side label and the message into one text. logToListener
 * keeps the original level only inside the text it sends.
 */
package app.crypto;

import app.text.StringDecoder;

/**
 * 将日志事件转发给处理器的派生类
 */
public class LogForwarder extends Connection2
{
	public BaseHandler handler = null;
	
	/**
	 * 构造函数
	 */
	public LogForwarder(Object tag,Object reason,BaseHandler handler)
	{
		super(tag,reason);
		this.handler = handler;
	}
	
	/**
	 * 重写父类方法
	 */
	@Override
	public void logEvent(int level,String side,String message)
	{
		if (handler != null)
		{
			handler.logEvent(level,StringDecoder.decodeKeyed("",44) + side + StringDecoder.decodeKeyed("",-24) + message,StringDecoder.decodeKeyed("",1595));
		}
	}
	
	/**
	 * 重写父类方法，以固定级别3转发，原级别写入文本
	 */
	@Override
	public void logToListener(int level,String message)
	{
		if (handler != null)
		{
			handler.logEvent(3,StringDecoder.decodeKeyed("",1665) + level + StringDecoder.decodeKeyed("",-24) + message,StringDecoder.decodeKeyed("",161));
		}
	}
}
