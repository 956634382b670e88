/*
 * Configures an SSL socket's cipher suites and runs its TLS handshake, reporting each stage as a
 * status message. applyCipherSuites takes the suites from the configured list or from the socket,
 * drops those below minStrength as scored by cipherStrength, can move marked suites to the front,
 * then enables them and sets client or server mode. handshake runs startHandshake inline, or on a
 * HandshakeThread when a parent session exists. Both paths end in finishHandshake under the shared
 * lock, which sets a done flag, records any error and wakes waiters. handshake then rethrows any
 * pending error and, if asked, waits until the flag is set.
 */
package app.crypto;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import app.text.StringDecoder;

public class Cipher2 extends StreamSession
{
	public static final int[] EMPTY_INTS = new int[0];
	
	
	public Socket plainSocket;
	public SSLSocket sslSocket;
	
	public KeyRecord requestQueue = null;
	public KeyRecord responseQueue = null;
	public KeyRecord statusListener = null;
	public String statusText = "";

	public String keyPrefix = StringDecoder.decodeFromKey(109, "");
	public String keyStoreName = "";

	public String defaultProtocol = StringDecoder.decodeFromKey(141, "");
	public String protocolName = defaultProtocol;

	public int minStrength = 0;                   // cipher strength filter (bits, >= ), 0 = no filter
	public boolean preferStrongCiphers = false;   // move marked cipher suites to the front

	/**
	 * 252*16 gives 4032.
	 */
	public int bufferSize = 252*16;

	public boolean useEnabledSuites;  // use enabled instead of supported cipher suites

	/**
	 * The single empty entry means applyCipherSuites takes the socket's own enabled or supported
	 * list instead; a zero-length array skips that choice and the strength filter.
	 */
	public String[] cipherSuites = new String[]{""};  // restrict cipher suites (if not empty)
	
	public String hostName = "";

	public StreamSession parent;   // parent session, polled while waiting for the handshake
	                                        
	
	public static final String[] DEFAULT_VALUES = 
      new String[]{StringDecoder.decode("", 2907), StringDecoder.decode("", 3), StringDecoder.decode("", 54), StringDecoder.decode("", 6), StringDecoder.decode("", 236), ""};
	

	public Cipher2(StreamSession parent, Object lock)
	{
		super(lock);
		this.parent = parent;
		// versionNumber comes from StreamSession; 5.0 or above selects the socket's enabled suites
		// over its supported ones.
		useEnabledSuites = versionNumber >= 5.0;
	}
	
	

	public void connect(Socket socket, String hostName, boolean secure, Object target, boolean asService)
		throws CodedException
	{
		
	}


	public void handleError(CodedException e, Object data, Object status)
	{
		
	}


	public void fireSSLStatus(String s)
	{
		
	}


	public void fireSSLServerAuthentication(byte[] key, String host, String type, String otp, boolean[] done)
	{
		
	}


	public void verifyServerAuthentication(byte[] key, String host, String type, String otp, boolean[] done)
	{
		
	}


	public boolean isSslSocket(Socket socket)
	{
		return socket instanceof SSLSocket;
	}
	
	
	/**
   Extract the cipher strength from the cipher suite name, using heuristics based
   on string matching.
   @param cipherName the name of the cipher, as returned by Java's standard API.
   @return an (approximate) key length.
   */
	public final int cipherStrength(String cipherName)
	{
		int nameIndex = -1;
		int strength = 0;

		// Upper-casing makes the marker and prefix matching below case-insensitive.
		cipherName = cipherName.toUpperCase();

		if ((nameIndex = cipherName.indexOf(StringDecoder.decodeFromKey(3009, ""))) != -1)
		{
			// Moves nameIndex past the matched marker so the prefix checks start at the text after
			// it.
			nameIndex += StringDecoder.decodeFromKey(-30, "").length();

			String nameSuffix = cipherName.substring(nameIndex);

			if (nameSuffix.startsWith(StringDecoder.decodeFromKey(198, "")))
			{
				// Each known prefix sets a default strength (96, 128, 40, 56 or 168, or leaves 0)
				// and advances nameIndex past the prefix.
				strength = 96;
				nameIndex += StringDecoder.decodeFromKey(75 - 13, "").length();
			}
			else if (nameSuffix.startsWith(StringDecoder.decodeFromKey(5, "")))
			{
				strength = 128;
				nameIndex += StringDecoder.decodeFromKey(222 / 48, "").length();
			}
			else if (nameSuffix.startsWith(StringDecoder.decodeFromKey(-22, "")))
			{
				nameIndex += StringDecoder.decodeFromKey(55, "").length();
			}
			else if (nameSuffix.startsWith(StringDecoder.decodeFromKey(67, "")))
			{
				nameIndex += StringDecoder.decodeFromKey(135, "").length();
			}
			else if (nameSuffix.startsWith(StringDecoder.decodeFromKey(3135, "")))
			{
				strength = 40;
				nameIndex += StringDecoder.decodeFromKey(1635 / 252, "").length();
			}
			else if (nameSuffix.startsWith(StringDecoder.decodeFromKey(50, "")))
			{
				strength = 56;
				nameIndex += StringDecoder.decodeFromKey(57 - 20, "").length();
			}
			else if (nameSuffix.startsWith(StringDecoder.decodeFromKey(7, "")))
			{
				strength = 168;
				nameIndex += StringDecoder.decodeFromKey(21 + 62, "").length();
			}
			else
				nameIndex = -1;

			// Every token that parses as an integer replaces the strength, so the last number
			// wins; for a remainder "X_256_Y" the tokens X, 256 and Y give 256, and with no number
			// the prefix default stays.
			StringTokenizer tok = new StringTokenizer(cipherName.substring(nameIndex+1), "_");
			
			while (tok.hasMoreTokens())
			{
				try { strength = Integer.parseInt(tok.nextToken()); } 
				catch (Exception ex) {}
			}
		}

		// A name without the marker scores 0, which any nonzero minStrength filters out.
		return strength;
	}



	public void close()
	{
		
	}





	public void disconnect()
	{
		
	}





	public Object getResult()
	{
		return null;
	}





	public void setResult(Object result)
	{
		
	}





	public void beginHandshake() throws CodedException
	{
		
	}



	/**
   Split the given list into trimmed entries and use them as the cipher suite
   restriction.
	 */
	public void setProtocols(String protocolName)
	{
      // Fills cipherSuites, not protocolName; a null or empty input yields a zero-length array,
      // which applyCipherSuites passes to the socket as it is.
      Vector list = new Vector();
      StringTokenizer tok = new StringTokenizer(ByteUtils.nullToEmpty(protocolName), ",");

      while (tok.hasMoreTokens())
         list.addElement(tok.nextToken().trim());

      this.cipherSuites = new String[list.size()];
      list.toArray(this.cipherSuites);
	}
	
	
	
	public String getCertificateFingerprint(X509Certificate serverCert)
	{
      try
      {
         byte[] encoded = serverCert.getEncoded();
         // The DER encoding goes through ByteUtils.signDefault and the result is turned into a
         // string; any failure, including a null certificate, returns "".
         byte[] digest = ByteUtils.signDefault(encoded);
         
         return ByteUtils.getBytesUtf8(digest);
      }
      catch (Exception ex)
      {
         return "";
      }
	}
	
	
	
	/**
	   Select the cipher suites, report them and enable them on the SSL socket.
	 */
	public void applyCipherSuites(boolean client)
	{
		String[] suites = cipherSuites;

		if (suites.length != 0)
		{
			// A first entry of "" means no explicit list, so the socket's own list is used.
			suites = suites[0].equals("") ? (useEnabledSuites ? sslSocket.getEnabledCipherSuites() : sslSocket.getSupportedCipherSuites()) : cipherSuites;

			if (minStrength != 0)
			{
				Vector vector = new Vector();

				// Keeps only suites whose heuristic strength is at least minStrength, in their
				// original order.
				for (int i = 0; i < suites.length; i++)
				{
					String suite = suites[i];
					
					if (cipherStrength(suite) >= minStrength)
						vector.addElement(suite);
				}

				suites = new String[vector.size()];
				vector.toArray(suites);
			}
		}
		
		if (preferStrongCiphers)
		{
			// Swaps each marked suite to position pos, so marked suites end up first in their
			// original order while the others may be reordered; [a, M1, c, M2] becomes [M1, a, c,
			// M2] and then [M1, M2, c, a]. When no filtered copy was made, this reorders the
			// cipherSuites array itself.
			for (int i = 0, pos = 0; i < suites.length; i++)
			{
				if (suites[i].contains(StringDecoder.decode("", 30)))
				{
					String temp = suites[pos];
					suites[pos] = suites[i];
					suites[i] = temp;
					pos++;
				}
			}
		}
		
		StringBuffer buffer = new StringBuffer();
		
		// Joins the suites with a separator only between entries, for the status message.
		for (int i = 0; i < suites.length; i++)
		{
			buffer.append(suites[i]);
			
			if (i < suites.length - 1)
				buffer.append(StringDecoder.decode("", 70));
		}
		
		fireSSLStatus(new StringBuilder().append(StringDecoder.decode("", 283/55)).append(buffer).append("").toString());
		sslSocket.setEnabledCipherSuites(suites);

		// Client or server mode must be set before the handshake starts, since the socket fixes
		// its role then.
		sslSocket.setUseClientMode(client);
	}
	
	
	
	
	public void throwPendingError() throws CodedException
	{
		// Clearing the error before throwing ensures each error is reported and thrown once.
		if (pendingError != null)
		{
			fireSSLStatus(pendingError.getMessage());
			CodedException e = pendingError;
			pendingError = null;
			throw e;
		}
	}
	
	
	
	
	/**
	   Start the TLS handshake, in a separate thread if there is a parent session.
	   If remains is set, wait until the handshake has finished.
	 */
	public void handshake(boolean remains) throws CodedException
	{
		// The one-element array is shared with finishHandshake and HandshakeThread so either
		// thread can mark completion.
		boolean[] done = new boolean[1];

		fireSSLStatus(StringDecoder.decodeFromKey(5, ""));

		if (parent != null)
		{
			new HandshakeThread(this, done).start();
		}
		else
		{
			try
			{
				sslSocket.startHandshake();

				synchronized (lock)
				{
					finishHandshake(null, done);
				}
			}
			catch (IOException e) 
			{ 
				synchronized (lock)
				{
					finishHandshake(new CodedException(13003, StringDecoder.decodeFromKey(25, "") + e.getMessage() + ""), done); 
				}
			}
		}
		
		// Catches a failure that the inline handshake has already recorded before any waiting
		// starts.
		throwPendingError();

		if (remains)
		{
			synchronized (lock)
			{
				// Without a parent the inline handshake has already finished, so done is set and
				// the loop ends at once; with a parent, each pass polls it until the thread marks
				// completion. wait(100) releases the lock while sleeping, and interrupts are
				// ignored.
				for (;;)
				{
					throwPendingError();

					if (done[0])
						break;
					
					if (parent != null)
						parent.poll();
					else
						try { lock.wait(100); } catch (InterruptedException e) {}
				}
			}
			
			fireSSLStatus(StringDecoder.decodeFromKey(-39, ""));
		}
	}
	
	
	
	public final void finishHandshake(CodedException e, boolean[] done)
	{
		// The done guard makes repeated calls no-ops, so only the first outcome is reported.
		if (done[0])
			return;
		
		done[0] = true;
		
		if (e == null)
		{
			SSLSession session = sslSocket == null ? null : sslSocket.getSession();
			
			fireSSLStatus(new StringBuilder().append(StringDecoder.decodeFromKey(903, "")).append(session == null ? null : session.getCipherSuite()).toString());
			fireSSLStatus(new StringBuilder().append(StringDecoder.decodeFromKey(-6, "")).append(session == null ? null : session.getProtocol()).toString());
		}
		else
		{
			fireSSLStatus(new StringBuilder().append(StringDecoder.decodeFromKey(-41, "")).append(e.getMessage()).toString());
			setError((Exception)e);

			if (parent != null)
				parent.setError((Exception)e);
		}
		
		// Called on success too, with e null.
		handleError(e, plainSocket, sslSocket);

		// notifyAll requires the caller to hold lock, which is why every caller wraps this method
		// in synchronized (lock).
		lock.notifyAll();
	}

}
