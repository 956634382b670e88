/*
 * Key specification created from raw key bytes plus a mode parameter spec.
 */
package app.crypto;

import java.security.spec.KeySpec;

public class KeyMaterial
  implements KeySpec
{
  public KeyMaterial(byte[] keyBytes, ModeParameterSpec spec)
  {
  }
}
