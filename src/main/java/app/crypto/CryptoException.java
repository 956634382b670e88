/*
 * Checked exception carrying only a message, thrown by key and cipher setup.
 */
package app.crypto;

public class CryptoException extends Exception {
	 public CryptoException( String msg )
	 {
	    super( msg );
	 }
}
