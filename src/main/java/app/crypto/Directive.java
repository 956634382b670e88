/*
 * Parses one "name=value" or bare "name" line. Surrounding quotes are removed from the argument,
 * and an optional bracketed number in the name is split off into numericText. The accessors then
 * read the argument as a flag, an int or a long, and throw CodedException 202 when it does not
 * fit.
 */
package app.crypto;

import lib.core.util.text.BitOps;
import text.StringDecoder;

public class Directive
{
  public String name = "";
  public String argument = "";
  public boolean valueless = false;
  public int cachedInt = -1;
  public String numericText = "";

  /**
   * Example: `key[3] = "abc"` splits at '=' into name "key[3]" and argument "abc". The bracket
   * pass then sets numericText "3" and name "key", since nothing follows ']'.
   */
  public Directive(String line)
  {
    // A null or empty line leaves every field at its default: empty name and argument, not
    // valueless.
    if ((line == null) || (line.length() == 0))
      return;
    int equalPos = line.indexOf("=");
    if (equalPos == -1)
    {
      this.valueless = true;
      this.name = line.trim();
    }
    else
    {
      this.name = line.substring(0, equalPos).trim();
      // A trailing '=' leaves the argument empty.
      if (equalPos < line.length() - 1)
        this.argument = line.substring(equalPos + 1).trim();
      if (this.argument.startsWith("\"")) {
        int end = this.argument.length();
        if (this.argument.charAt(end - 1) == '"')
          end--;
        this.argument = this.argument.substring(1, end);
      }
    }
    int endPos;
    int bracketPos = this.name.indexOf("[");
    if (bracketPos != -1)
    {
      // Without a closing bracket, the end of the name is used, so "a[5" gives numericText "5" and
      // name "a".
      if ((endPos = this.name.indexOf("]", bracketPos)) < 0)
        endPos = this.name.length();
      if (endPos != bracketPos)
        this.numericText = this.name.substring(bracketPos + 1, endPos).trim();
      this.name = (this.name.substring(0, bracketPos) + (endPos == this.name.length() ? "" : this.name.substring(endPos + 1)));
    }
  }

  /**
   * A negative cache means not yet parsed, so a failed parse leaves -1 and is attempted again on
   * each call.
   */
  public int intValue()
  {
    if (this.cachedInt < 0)
    {
      try
      {
        this.cachedInt = Integer.parseInt(this.numericText);
      }
      catch (Exception e)
      {
      }
    }
    return this.cachedInt;
  }

  public boolean isValueless()
  {
    return this.valueless;
  }

  public boolean matches(String n)
  {
    return Base64Codec.equalsIgnoreCase(this.name, n);
  }

  public String getName()
  {
    return this.name;
  }

  public String getArgument()
  {
    return this.argument;
  }

  public String getArgumentText()
  {
    return this.argument;
  }

  public boolean isAffirmative()
    throws CodedException
  {
    String a = this.argument;
    if (Integer.parseInt("0") != 0)
      a = null;
    else
      a = a.toLowerCase().trim();
    // An empty argument counts as affirmative; that check comes before the matching empty check
    // for false.
    if ((a.equals("")) || (a.equals(StringDecoder.decode(51, ""))) || (a.equals(StringDecoder.decode(1239, ""))))
      return true;
    if ((a.equals("")) || (a.equals(StringDecoder.decode(10, ""))) || (a.equals(StringDecoder.decode(6, ""))))
      return false;
    throw new CodedException(202, StringDecoder.decode(703, "") + this.name + StringDecoder.decode(144, "") + this.argument + "");
  }

  public int getIntArgument()
    throws CodedException
  {
    String a = this.argument.toLowerCase().trim();
    try
    {
      // When the argument starts with the prefix string, its first two characters are dropped and
      // the rest is parsed as hex. Otherwise it is parsed as decimal.
      if (a.startsWith(StringDecoder.decode(6, "")))
        return (int)Base64Codec.parseHexInt(a.substring(2));
      return Integer.parseInt(a);
    }
    catch (Exception e)
    {
      throw new CodedException(202, BitOps.concat(new StringBuilder().append(StringDecoder.decode(-28, "")).append(this.name).append(StringDecoder.decode(3, "")), this.argument, ""));
    }
  }

  public long getLongArgument()
    throws CodedException
  {
    String a = this.argument.toLowerCase().trim();
    try
    {
      // Same rule as getIntArgument, but with long parsing, so values beyond the int range are
      // accepted.
      if (a.startsWith(StringDecoder.decode(5, "")))
        return Base64Codec.parseHexLong(a.substring(2));
      return Long.parseLong(a);
    }
    catch (Exception e)
    {
      throw new CodedException(202, BitOps.concat(new StringBuilder().append(StringDecoder.decode(3111, "")).append(this.name).append(StringDecoder.decode(71, "")), this.argument, ""));
    }
  }
}
