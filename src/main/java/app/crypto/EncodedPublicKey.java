/*
 * Holds raw key bytes together with a ModeParameterSpec. Its encoded form wraps those bytes in a
 * KeyedTagBuilder labelled with the algorithm that EncodedKeyHolder picks from the spec's mode.
 * Equality and the hash code depend on the key bytes only, so two instances that differ only in
 * spec compare equal.
 */
package app.crypto;

import java.security.PublicKey;

import text.StringDecoder;

public class EncodedPublicKey
  implements PublicKey
{
  public byte[] keyBytes;
  public ModeParameterSpec algorithmId;

  public EncodedPublicKey(byte[] keyData, ModeParameterSpec pp)
  {
    this.algorithmId = pp;
    this.keyBytes = keyData;
  }

  public byte[] getEncoded()
  {
    // A new encoding is built on every call from the current keyBytes and mode.
    KeyedTagBuilder k = new KeyedTagBuilder();
    if (Integer.parseInt("0") == 0)
      k.label = EncodedKeyHolder.algorithmFor(this.algorithmId.mode);
    k.payload = this.keyBytes;
    return k.encodeToBytes();
  }

  public String getAlgorithm()
  {
    return StringDecoder.decode(24, "");
  }

  public String getFormat()
  {
    return "";
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof EncodedPublicKey))
      return false;
    EncodedPublicKey epk = (EncodedPublicKey)obj;
    byte[] encodedKey;
    boolean keysEqual;
    if (Integer.parseInt("0") != 0)
    {
      encodedKey = null;
      epk = null;
    }
    else
    {
      encodedKey = this.keyBytes;
    }
    keysEqual = ByteStringBuilder.contentEquals(encodedKey, epk.keyBytes);
    return keysEqual;
  }

  public int hashCode()
  {
    return java.util.Arrays.hashCode(this.keyBytes);
  }
}
