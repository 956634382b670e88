/*
 * Callback that receives an integer code and a message when an error is reported.
 */
package app.crypto;

public abstract interface ErrorListener
{
  abstract void onError(int paramInt, String paramString);
}
