/*
 * Holds platform constants that are set once during class initialization. These are the CRLF
 * bytes, the line separator read from a system property with a fallback, and a version suffix
 * built from another property.
 */
package app.crypto;

import java.io.File;

public class PlatformInfo
{
  public static String readVersionSuffix()
  {
    String propertyName = Integer.parseInt("0") != 0 ? null : StringDecoder.decode(69, "/'1)g<.>>' >");

    String property = System.getProperty(propertyName, Integer.parseInt("0") != 0 ? null : StringDecoder.decode(Integer.parseInt("0") != 0 ? 1 : 360 / 70, "4(6"));

    // Keeps what follows the first dot, so "1.8" gives "8"; with no dot, indexOf yields -1 and the
    // whole value is kept.
    return (Integer.parseInt("0") != 0 ? null : StringDecoder.decode(Integer.parseInt("0") != 0 ? 1 : 6, "LCC")) + property.substring(property.indexOf(".") + 1);
  }

  static {
    (new byte[1])[0] = 13;
    (new byte[1])[0] = 10;
    (new byte[1])[0] = 32;
    (new byte[1])[0] = 9;

    byte[] lineBreak = new byte[2];
    lineBreak[0] = 13;
    lineBreak[1] = 10;
    crlfBytes = lineBreak;

    byte[] doubleLineBreak = new byte[4];
    doubleLineBreak[0] = 13;
    doubleLineBreak[1] = 10;
    doubleLineBreak[2] = 13;
    doubleLineBreak[3] = 10;

    String separator = File.separator;

    // Static code runs in source order, so this block executes before emptyBytes below is
    // initialized; the calls made here don't read it.
    lineSeparator = loadLineSeparator();

    ByteUtils.getBytes(PlatformInfo.lineSeparator);

    readVersionSuffix();
  }

  public static String loadLineSeparator() {
    String propertyName = Integer.parseInt("0") != 0 ? null : StringDecoder.decode(6, "jnfl$xi}o}qe}a");

    return System.getProperty(propertyName, Integer.parseInt("0") != 0 ? null : StringDecoder.decode(88 + 118, "CE"));
  }

  public static final byte[] emptyBytes = new byte[0];
  public static final byte[] crlfBytes;
  public static final String lineSeparator;
}
