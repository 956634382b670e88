/*
 * Holds RSA key components as BigIntegers; getKeySize reports the bit length of the modulus, or 0
 * while no modulus is set, not the keySize field.
 */
package app.crypto;

import java.math.BigInteger;

public class RsaKeyParams extends AsymmetricKeyBase {
  public BigInteger privateExponent = null;
  public BigInteger modulus = null;
  public BigInteger primeP = null;
  public BigInteger primeQ = null;
  public BigInteger publicExponent = null;

  public RsaKeyParams() {
    this.keySize = 2;
  }

  @Override
  public int getKeySize() {
   return (null != this.modulus) ? this.modulus.bitLength() : 0;
    }
  }
