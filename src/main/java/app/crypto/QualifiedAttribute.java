/*
 * Stores one namespaced XML attribute and renders it as prefix:name="value". equals accepts a
 * plain or prefixed name string, or another attribute with the same namespace and local name,
 * ignoring prefix and value.
 */
package app.crypto;

/**
 * 带命名空间的XML属性定义
 */
public class QualifiedAttribute extends Record
{
	/**
	 * 属性名称
	 */
	public String localName = "";
	
	/**
	 * 命名空间
	 */
	public String namespaceUri = "";
	
	/**
	 * 前缀
	 */
	public String prefix = "";
	
	/**
	 * 属性值
	 */
	public String value = "";
	
	/**
	 * 构造函数
	 */
	public QualifiedAttribute(String name,String ns,String pr,String v)
	{
		localName = name;
		namespaceUri = ns;
		prefix = pr;
		value = v;
	}
	
	/**
	 * 构造函数
	 */
	public QualifiedAttribute()
	{
	}
	
	/**
	 * 重写父类方法
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof String)
		{
			String name = (String)obj;
			if (name.indexOf(":") > 0)
			{
				// A colon after the first character means a prefixed name, so "x:id" matches
				// prefix x with localName id.
				return (name.equals(prefix + ":" + localName));
			}
			return (name.equals(localName));
		}
		if (obj instanceof QualifiedAttribute)
		{
			QualifiedAttribute a = (QualifiedAttribute)obj;
			return (namespaceUri.equals(a.namespaceUri) && localName.equals(a.localName));
		}
		return super.equals(obj);
	}
	
	/**
	 * 重写父类方法
	 */
	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
	
	/**
	 * 重写父类方法
	 */
	@Override
	public String toString()
	{
		StringBuffer rc = new StringBuffer();
		if (prefix.length() > 0)
		{
			rc.append(prefix + ":");
		}
		// Single quotes are used when the value holds a double quote, so a"b renders as
		// name='a"b'.
		char quote = ((value.indexOf("\"") >= 0) ? '\'' : '"');
		rc.append(localName + "=" + quote + value + quote);
		
		return rc.toString();
	}
	
	/**
	 * 重写父类方法
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
