/*
 * Runs a Cipher2 socket's TLS handshake on its own thread and reports success or failure through
 * finishHandshake while holding the cipher's lock, using the done flag shared with the waiting
 * handshake call.
 */
package app.crypto;

import java.io.IOException;

import app.text.StringDecoder;

public class HandshakeThread extends Thread
{
	final Cipher2 cipher;
	final boolean[] done;
	
	
	public HandshakeThread(Cipher2 cipher, boolean[] done)
	{
		this.cipher = cipher;
		this.done = done;
	}
	
	
	@Override
	public void run()
	{
		try
		{
			cipher.sslSocket.startHandshake();
			
			synchronized (cipher.lock)
			{
				cipher.finishHandshake(null, done);
			}
		}
		catch (IOException e) 
		{ 
			synchronized (cipher.lock)
			{
				cipher.finishHandshake(new CodedException(13003, StringDecoder.decodeFromKey(8, "") + e.getMessage() + ""), done);
			}
		}
	}
}
