/*
 * Receives key and IV bytes and error reports with numeric codes.
 */
package app.crypto;

public interface KeySink
{
   public void setKey(byte[] keyBytes);
   public void setIv(byte[] iv);
   public void reportError(int code, String message);
}
