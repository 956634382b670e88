/*
 * Splits a header-style parameter string into HeaderParameter name/value pairs. parseList runs a
 * two-state scanner, then a pass that joins continuation pieces, then a pass that decodes extended
 * "name*" values carrying charset and language prefixes and percent escapes. getValue then looks
 * up the first entry whose name matches case-insensitively.
 */
package app.crypto;

import java.util.Vector;

import text.StringDecoder;

public class HeaderParameter
{
  public String name = "";
  public String value = "";
  public String charset;
  public String language;
  public boolean extended = false;

  /**
   * Trims whitespace and then removes at most one quote at each end, so `  "a b" ` becomes a b.
   */
  public static String trimAndUnquote(char[] buf, int begin, int end, boolean trim, boolean unquote)
  {
    if (trim)
    {
      while ((begin < buf.length) && (Character.isWhitespace(buf[begin])))
        begin++;
      while ((end > begin) && (Character.isWhitespace(buf[(end - 1)])))
        end--;
    }
    if (unquote)
    {
      if ((begin < end) && (buf[begin] == '"'))
        begin++;
      if ((begin < end) && (buf[(end - 1)] == '"'))
        end--;
    }
    return new String(buf, begin, end - begin);
  }

  public static Vector parseList(String buf, char delim)
    throws CodedException
  {
    String prevName = "";
    HeaderParameter prev = null;
    Vector params = new Vector();
    // State 0 reads a name up to ';' or '='. State 1 reads a value up to delim, but not while
    // inside quotes.
    int state = 0;
    int tokBeg = 0;
    String nm = "";
    boolean quoted = false;
    char[] cbuf = new char[0];
    if (buf != null)
    {
      if (buf.length() > 0)
        cbuf = buf.toCharArray();
    }
    int i;
    for (i = 0; i < cbuf.length; i++)
    {
      char c = cbuf[i];
      if (state == 0)
      {
        if (c == ';')
        {
          // a bare token such as "Secure" is a parameter with an empty value (RFC 6265 5.2)
          nm = trimAndUnquote(cbuf, tokBeg, i, true, false);
          if (nm.length() > 0)
            params.addElement(new HeaderParameter(nm, ""));
          tokBeg = i + 1;
        }
        else if (c == '=')
        {
          nm = trimAndUnquote(cbuf, tokBeg, i, true, false);
          tokBeg = i + 1;
          state = 1;
        }
      }
      else if (state == 1)
      {
        // Each quote toggles the quoted flag, so a delimiter between quotes stays part of the
        // value.
        if (c == '"')
        {
          if (!quoted)
            quoted = true;
          else
            quoted = false;
        }
        else if ((c == delim) && (!quoted))
        {
          String v = trimAndUnquote(cbuf, tokBeg, i, true, true);
          params.addElement(new HeaderParameter(nm, v));
          tokBeg = i + 1;
          state = 0;
        }
      }
    }
    // The text after the last delimiter is added too. For example, `a=1; b="x;y"; c` with ';'
    // yields a=1, b=x;y and c with an empty value.
    if (state == 1)
    {
      String v = trimAndUnquote(cbuf, tokBeg, i, true, true);
      params.addElement(new HeaderParameter(nm, v));
    }
    else
    {
      nm = trimAndUnquote(cbuf, tokBeg, i, true, false);
      if (nm.length() > 0)
        params.addElement(new HeaderParameter(nm, ""));
    }
    for (i = 0; i < params.size(); i++)
    {
      HeaderParameter h = (HeaderParameter)params.elementAt(i);
      String key = h.name;
      String value = h.value;
      int equalPos;
      // A name holding the marker past its first character starts a run. Later entries without the
      // marker whose names begin with the stored prefix have their values appended to the run's
      // first entry.
      if ((equalPos = key.indexOf(StringDecoder.decode(1591, "=("))) > 0)
      {
        prevName = key.substring(0, equalPos + 1);
        prev = h;
        h.name = key.substring(0, equalPos);
      }
      // A '*' suffix marks an extended value. When it has the form charset'language'text with a
      // non-empty charset, the charset and language are split off.
      if (key.endsWith("*"))
      {
        if (equalPos < 0)
          h.name = key.substring(0, key.length() - 1);
        int tick1 = value.indexOf('\'', 0);
        int tick2 = value.indexOf('\'', tick1 + 1);
        if ((tick1 > 0) && (tick2 > tick1))
        {
          String cs = value.substring(0, tick1);
          String lang = value.substring(tick1 + 1, tick2);
          value = value.substring(tick2 + 1);
          h.charset = cs;
          h.language = lang;
        }
        h.extended = true;
        h.value = value;
      }
      if ((prev != null) && (equalPos < 0))
      {
        if (key.startsWith(prevName))
        {
          prev.value += value;
          params.removeElementAt(i);
        }
        else
        {
          prevName = "";
          prev = null;
        }
        // Stepping back re-examines index i. After a removal it holds the next entry, and after a
        // reset the same entry is checked again with no run active.
        i--;
      }
    }
    for (i = 0; i < params.size(); i++)
    {
      HeaderParameter allUp = (HeaderParameter)params.elementAt(i);
      // Byte 37 is '%', and the two following bytes are read as one hex byte, so "a%20b" becomes
      // a, 0x20, b before conversion with the entry's charset.
      if ((allUp.extended) && (allUp.extended))
      {
        byte[] b = Base64Codec.getBytesUtf8(allUp.value);
        ByteStringBuilder impl = new ByteStringBuilder();
        impl.charset = allUp.charset;
        // decode %XX escapes
        for (int j = 0; j < b.length; )
        {
          int num;
          if ((num = b[(j++)]) == 37)
          {
            num = SessionListener.parseHexByte(b, j);
            j += 2;
          }
          impl.appendByte((byte) num);
        }
        allUp.value = impl.toCharString();
      }
    }
    return params;
  }

  /**
   * The first match wins; an empty string is returned when no name matches.
   */
  public static String getValue(Vector params, String key)
  {
    for (int i = 0; i < params.size(); i++)
    {
      HeaderParameter h = (HeaderParameter)params.elementAt(i);
      if (key.equalsIgnoreCase(h.name))
        return h.value;
    }
    return "";
  }

  public HeaderParameter(String nm, String v)
  {
    this.name = nm;
    this.value = v;
  }

  /**
   * Appends the name, a separator string, the value and a closing quote.
   */
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(this.name);
    if (Integer.parseInt("0") == 0)
      sb.append(StringDecoder.unmask("", -7));
    sb.append(this.value).append("\"");
    return sb.toString();
  }
}
