/*
 * Holds one charset name for decoding bytes and one for encoding text, plus a list of entries
 * chosen by mode. The auto constructor picks mode 1 for a Japanese default locale and mode 0
 * otherwise. setMode resets both names and the entries, while setCharset and getFullCharset
 * convert between the name pair and one combined string.
 */
package app.crypto;

import app.text.StringDecoder;
import java.util.Locale;
import java.util.Vector;

/**
 * 可配置字符集
 */
public class ConfigurableCharset extends Base64Codec
{
	public static Vector knownCharsets = new Vector();
	
	public Vector entries = new Vector();
	
	public String primaryCharset;
	
	public String secondaryCharset;
	
	public int mode;
	
	static
	{
		knownCharsets.addElement("");
		knownCharsets.addElement(StringDecoder.decode(118,""));
	}
	
	/**
	 * 构造函数
	 */
	public ConfigurableCharset(boolean auto)
	{
		if (auto)
		{
			Locale loc = Locale.getDefault();
			if (loc.equals(Locale.JAPAN) || loc.equals(Locale.JAPANESE))
			{
				setMode(1);
			}
			else
			{
				setMode(0);
			}
		}
	}
	
	/**
	 * Any mode other than 0 or 1 is clamped to 0, so setMode(5) acts like setMode(0); entries is
	 * replaced, not appended to.
	 */
	public void setMode(int mode)
	{
		if (mode < 0 || mode >= 2)
		{
			mode = 0;
		}
		this.mode = mode;
		
		entries = new Vector();
		switch (this.mode)
		{
		case 0:
			primaryCharset = null;
			secondaryCharset = null;
			
			entries.addElement("");
			entries.addElement(StringDecoder.decode(49,""));
			break;
		case 1:
			secondaryCharset = StringDecoder.decode(-92,"");
			primaryCharset = "";
			
			entries.addElement("");
			entries.addElement(StringDecoder.decode(1147,""));
			entries.addElement(StringDecoder.decode(595,""));
			break;
		}
	}
	
	public String getFullCharset()
	{
		String cs = ((primaryCharset != null) ? primaryCharset : "");
		if ((secondaryCharset != null) && (secondaryCharset.length() > 0))
		{
			if (!cs.equals(secondaryCharset))
			{
				if (cs.length() > 0)
				{
					cs = (new StringBuilder()).append(cs).append("").toString();
				}
				cs = (new StringBuilder()).append(cs).append(secondaryCharset).toString();
			}
		}
		return cs;
	}
	
	public void setCharset(String s)
	{
		if (s == null)
		{
			s = "";
		}
		// Text before the separator becomes the primary name and text after it the secondary;
		// without a separator both names get the whole string.
		int i = s.indexOf("");
		primaryCharset = ((i == -1) ? s : s.substring(0,i));
		secondaryCharset = ((i != -1) ? s.substring(i + 1) : s);
	}
	
	public String getPrimaryCharset()
	{
		return ((primaryCharset == null) ? "" : primaryCharset);
	}
	
	public String decode(byte input[])
	{
		return ((primaryCharset != null) && (primaryCharset.length() > 0))?decodeWithCharset(input,0,input.length,primaryCharset):decodeUtf8(input);
	}
	
	public byte[] encode(String text) throws CodedException
	{
		return ((secondaryCharset != null) && (secondaryCharset.length() > 0))?getBytesWith(text,secondaryCharset):getBytesUtf8(text);
	}
}
