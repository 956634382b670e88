/*
 * Key agreement driven by curve ids. setCurve maps an id to a key type in params, generateKeyPair
 * derives the own key pair of that type, setPeerValueBytes loads the peer's value into params, and
 * getSharedSecret combines the own scalar with it. setCurve must run before generateKeyPair and
 * getSharedSecret, since both read params.
 */
package app.crypto;

import app.strings.StringDecoder;

import java.math.BigInteger;

public class KeyPairHolder extends DhKeyAgreement
{

  public KeyPair privateKey2 = null;
  public KeyPair params = null;


  /**
   * Entries 3 and 5 both give 29, and entries 4 and 6 both give 30, so this is not the exact
   * inverse of setCurve; unknown entries throw.
   */
  public static int toCurveId(int entry)
  {

    int id=0;
    switch(entry)
    {
        case 0:id= 23;break;
        case 1:id= 24;break;
        case 2:id= 25;break;
        case 3:
        case 5:
          id= 29;break;
        case 4:
        case 6:
          id= 30;break;
        default:
          throw new CodedException(StringDecoder.decodeKeyed(58, ""));

    }
    return id;
  }

  @Override
  public byte[] getPublicValue() {

    byte[] public_value=null;
    // Group-zero keys encode the public value; other keys return the stored public bytes as they
    // are.
    if (privateKey2.isGroupZero())
    {
       public_value= privateKey2.encodePublic(false);
    }
    else
    {
      public_value = privateKey2.publicKey;
    }

    return public_value;


  }

  @Override
  public byte[] getPublicValuePadded()
  {
    return getPublicValue();
  }

  /**
   * setPublicValue, setPeerValue and computeSharedSecret do nothing; the secret is computed on
   * demand in getSharedSecret.
   */
  @Override
  public void setPublicValue(BigInteger b) {
    ;
  }


  @Override
  public void setPeerValue(BigInteger n)
  {
    ;
  }

  @Override
  public void computeSharedSecret() {
      ;
  }


  @Override
  public void generateKeyPair(int n) throws CryptoException {

    loadKey();
  }

  @Override
  public byte[] getSharedSecret() throws CryptoException {

    if(privateKey2==null)
    {
        throw new CryptoException(StringDecoder.decodeKeyed(3339, ""));
    }
    // Fails if params was switched to another curve after the key was generated.
    if(privateKey2.keyType!=params.keyType)
    {
      throw new CryptoException(StringDecoder.decodeKeyed(15, ""));
    }

    byte[] scalarKey=(privateKey2.isGroupZero())?privateKey2.curveKeyA:privateKey2.privateKey;
    return Signer.extractKey(scalarKey,params,false);

  }

  @Override
  public byte[] getSharedSecretPadded()throws CryptoException
  {
      return getSharedSecret();
  }


  public void loadKey() throws CryptoException {

    String id=StringDecoder.decodeKeyed(575, "");

    Signer engine = (Signer)RsaCodec.parseSpec(id);
    engine.verifyOnly=false;

    //Resolve EC type
    engine.setKeyType(params.keyType);

    privateKey2 = engine.deriveState(true);

  }

  @Override
  public void setPeerValueBytes(byte[]ans) {

    if(params.isGroupZero())
    {
      params.decodeBytes(ans);
      keySize=(params.curveKeyB==null)?0:params.curveKeyB.length;
    }
    else
    {
      params.publicKey=ans;
      keySize=ans.length;
    }

  }

  public void setCurve(int curve,boolean store) {

    int keyType;

    switch(curve)
    {
        case 23:keyType=0;break;
        case 24:keyType=1;break;
        case 25:keyType=2;break;
        case 29:keyType=5;break;
        case 30:keyType=6;break;
        default:throw new CodedException(StringDecoder.decode("", 6));
    }

    if(params==null)
      params=new KeyPair();

      params.keyType=keyType;

    // When store is true, the curve id is recorded as the requested key size.
    if(store)requestedKeySize=curve;

  }


}
