/*
 * Holds a connection's state objects as public fields, all null at construction, plus a byte
 * buffer.
 */
package app.crypto;

public class ConnectionState {
	 public  KeyExchangeState   suite           = null;
	 public  MessageCodec2      pending         = null;
	 public  EnvelopeParser         keyState        = null;
	 public  RawData            macState        = null;
	 public  TextBlock        randomState     = null;

	 public    byte[] buffer;

	 public ConnectionState() {
		 byte[] empty = ProtocolHandler.EMPTY_BYTES;
	 }
}
