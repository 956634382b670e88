/*
 * Runs one TCP connection on worker threads that share the monitor lock and coordinate through
 * numeric state fields and wait/notifyAll. An InputBufferThread opens or adopts the socket, fills
 * a ring buffer from it and cuts the bytes into lines, delimiter-terminated records or fixed-size
 * chunks that go to onWrite. A WriteThread sends buffered output to the socket's stream under an
 * optional bytes-per-second limit, while raw input goes to an attached TlsHandshake2 listener
 * through a ReadThread or readIntoListener. Callers start with connect(true, ...), which wakes the
 * input thread; it connects, attaches the writer and calls markConnected, after which writes and
 * the live socket setters take effect. close and errors move state through 3 back to 0, and the
 * input and write threads end once no new connection arrives within idleWait milliseconds.
 */
package app.crypto;

import app.text.StringDecoder;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * The inner thread classes reach this object through their connection field and coordinate with it
 * by waiting and notifying on lock.
 */
public class SocketConnection extends ProtocolHandler implements Tagged {
	/**
	 * Connection phase: 0 no connection, 1 connect requested, 2 connected, 3 closing. The host,
	 * port and local address setters are allowed only in 0 or 3, and the live socket setters touch
	 * the socket only in 2.
	 */
	public int state = 0;
	/**
	 * Write progress: 3 while writeBlock is copying, 2 while it waits for buffer space, 4 when
	 * connect asks a running write to stop, 0 once writeBlock finishes, and 1 after a direct write
	 * in writeRange.
	 */
	public int writeState = 0;
	/**
	 * 0 when the last connect call blocked its caller; in that mode errors are stored with
	 * session.setError for the waiting caller instead of going to onError.
	 */
	public int blocking = 0;
	public Socket socket = null;
	public InputBufferThread readThread = null;
	public WriteThread writeThread = null;
	public String host = "";
	public int port = 0;
	public String localAddress = "";
	public int localPort = 0;
	/**
	 * Together with readChunkSize this sizes the input ring buffer, where it is capped at 65536;
	 * configureSocket also passes it to the socket.
	 */
	public int receiveBufferSize = 1024 * 1024;
	/**
	 * Size of each of the WriteThread's three buffers, so at most this many bytes can wait to be
	 * sent.
	 */
	public int sendBufferSize = 1024 * 256;
	public boolean lineMode = false;
	/**
	 * A non-empty value makes processBuffer split input at this byte sequence, leaving the
	 * sequence itself out of the record.
	 */
	public byte[] delimiter = ProtocolHandler.EMPTY_BYTES;
	/**
	 * Largest record processBuffer hands out in one onWrite call.
	 */
	public int readChunkSize = 2048;
	/**
	 * Extra cap on record size, kept no larger than readChunkSize by setReadLimit; zero means
	 * readChunkSize alone applies.
	 */
	public int readLimit = 0;
	/**
	 * While false, deliver waits, so no received data reaches onWrite and the ring buffer stops
	 * draining.
	 */
	public boolean flowEnabled = true;
	public boolean lingerEnabled = true;
	/**
	 * Linger seconds used when lingerEnabled is set; zero turns SO_LINGER off.
	 */
	public int lingerTime = 0;
	public boolean tcpNoDelay = false;
	public boolean keepAlive = false;
	public int sendTimeout = 0;
	public int receiveTimeout = 0;
	/**
	 * Set when a write is refused because another is in progress; writeBlock then leaves
	 * bytesWritten as it is.
	 */
	public boolean dataPending = false;
	/**
	 * Bytes the last writeBlock managed to buffer; flushPending also uses it to trim
	 * pendingBuffer.
	 */
	public int bytesWritten = 0;
	/**
	 * Milliseconds the worker threads wait: the ReadThread between polls, the other two for a new
	 * connection before they end.
	 */
	public int idleWait = 1;
	public ClientSession session = null;
	public long bytesSent = 0;
	/**
	 * Bytes per second allowed by the writer's throttle; zero or less disables it.
	 */
	public long rateLimit = 0;
	/**
	 * rateWindowStart and lastActivity are kept up to date by WriteThread.throttleDelay and
	 * writeLoop.
	 */
	public long rateWindowStart = 0;
	public long lastActivity = 0;
	public boolean randomLocalPort = false;
	public TlsHandshake2 listener = null;
	public ReadThread reader = null;
	/**
	 * Output produced while writeRange is dispatching, kept until it fits into the write buffer.
	 */
	public ByteStringBuilder pendingBuffer = null;
	/**
	 * True only while writeRange is inside listener.sendBytes, so that queueWrite buffers instead
	 * of blocking.
	 */
	public boolean dispatching = false;
	public boolean reuseAddress = false;

	/**
	 * The socket may be null; the input thread then opens one from host and port when connect is
	 * called.
	 */
	public SocketConnection(ClientSession session1, Socket socket1, Object lock) {
		super(lock);

		session = session1;
		socket = socket1;
	}

	/**
	 * Static accessor the inner threads use to reopen their streams on the current socket.
	 */
	public static Socket getSocket(SocketConnection connection) {
		return connection.socket;
	}

	/**
	 * Callers hold lock, which notifyAll requires. Setting state to 0 ends connect's polling loop;
	 * a blocked caller finds the error through the session, while a non-blocking one gets onError.
	 */
	public static void failConnection(SocketConnection connection, CodedException error) {
		connection.state = 0;

		if (connection.blocking == 0) {
			connection.session.setError((Exception) error);
			connection.lock.notifyAll();
		} else {
			connection.onError(error);
		}
	}

	/**
	 * Lets WriteThread.afterFlush resume a writer that is waiting for buffer space.
	 */
	public static void completeWriteFor(SocketConnection connection) {
		connection.completeWrite();
	}

	/**
	 * Both worker threads reopen their streams from the new socket before it is checked, so a null
	 * or closed replacement leaves them with null streams and then closes the connection.
	 */
	public void replaceSocket(Socket newSocket) {
		synchronized (lock) {
			socket = newSocket;

			if (readThread != null) {
				InputBufferThread.openInput(readThread);
			}

			if (writeThread != null) {
				WriteThread.openOutput(writeThread);
			}

			if (newSocket == null || newSocket.isClosed()) {
				close();
			}
		}
	}

	/**
	 * Reopens both worker threads' streams and closes the connection when the socket is null or
	 * closed, as replaceSocket does; a null handshake stops there, with listener cleared.
	 */
	public void attachListener(TlsHandshake2 handshake) {
		listener = handshake;

		synchronized (lock) {
			if (readThread != null) {
				InputBufferThread.openInput(readThread);
			}

			if (writeThread != null) {
				WriteThread.openOutput(writeThread);
			}

			if (socket == null || socket.isClosed()) {
				close();
			}
		}

		if (handshake == null) {
			return;
		}

		// The ReadThread is created once; passing true to setReadEnabled pauses the
		// InputBufferThread so that the ReadThread alone consumes raw input.
		if (reader == null) {
			ReadThread readThread1 = new ReadThread(session != null && session.enabled, socket, this);
			boolean started;
			if (Integer.parseInt("0") != 0) {
				started = false;
			} else {
				reader = readThread1;
				started = true;
			}

			setReadEnabled(started);
			reader.start();
		}

		// Binds the handshake to this connection and clears its pending and active state and its
		// text before it starts.
		TlsHandshake2 current = listener;
		current.connectionListener = this;

		try {
			if (Integer.parseInt("0") == 0) {
				current.pendingState = null;
			}

			current.activeState = null;
			current.text = "";

			// An active handshake sends new keys when option A is set without option E and builds
			// a client hello otherwise; a passive one is put into handshake state 2.
			if (current.active) {
				if (current.hasOptionA() && !current.hasOptionE()) {
					current.sendNewKeys();
					return;
				}

				current.buildClientHello();
			} else {
				current.handshakeState = 2;
			}
		} catch (Exception error) {
			current.reportError(error);

			throw new CodedException(error);
		}
	}

	/**
	 * The flag is passed straight to setPaused, so true pauses the input thread and false resumes
	 * it. A false request is ignored while a ReadThread is still running; readerClosed clears
	 * reader before calling this, so its call does resume input.
	 */
	public void setReadEnabled(boolean enabled) throws CodedException {
		if (!enabled && reader != null && !reader.stopped) {
			return;
		}

		readThread.setPaused(enabled);
	}

	/**
	 * lock.wait below requires the caller to hold lock. A write in progress is first cancelled
	 * with state 4, and a blocking caller waits until writeBlock's finally resets writeState. With
	 * enabled, the input thread is set to state 1 so it starts a fresh buffer and connects;
	 * otherwise close starts shutdown.
	 */
	public void connect(boolean enabled, boolean blocking1) throws CodedException {
		if (writeState == 3 || writeState == 2) {
			writeState = 4;

			while (writeState == 4 && blocking1) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
				}
			}
		}

		// blocking is stored inverted: 0 means this caller waits below for the outcome.
		blocking = blocking1 ? 0 : 1;

		int previousState = state;

		if (enabled) {
			if (Integer.parseInt("0") == 0) {
				state = 1;
				writeState = 0;
			} else {
				writeState = 1;
			}

			// An input thread busy opening a socket (readable false), or one that has already
			// ended, is abandoned with state 5 and replaced by a new thread.
			if (readThread != null && !InputBufferThread.isReadable(readThread)) {
				readThread.state = 5;
				readThread = null;
			}

			if (readThread == null) {
				readThread = new InputBufferThread(session != null && session.enabled);
				readThread.start();
			}

			// The old writer is marked inactive before it closes, so its closeOutput does not
			// reset the new attempt's state.
			if (writeThread != null) {
				writeThread.active = false;
				WriteThread.requestClose(writeThread);
			}

			// A null socket here makes readFromStream open one from host and port.
			readThread.socket = socket;

			if (Integer.parseInt("0") == 0) {
				readThread.state = 1;
			}

			// Wakes the input thread's waitForState, which sees state 1, calls initBuffer and so
			// moves to state 2.
			readThread.connection.lock.notifyAll();
		} else {
			// Disconnecting a connection that is already idle does nothing.
			if (previousState == 0) {
				return;
			}

			close();
		}

		// wait while the state set above (1 connecting, 3 closing) lasts
		previousState = state;

		// Only a blocking call polls here: connecting ends at 2 on success or at 0 through
		// failConnection, and closing ends at 0 in the writer's closeOutput. A poll failure closes
		// the connection and propagates.
		if (blocking == 0) {
			while (previousState == state) {
				try {
					session.pollSession();
				} catch (CodedException error) {
					close();
					throw error;
				}
			}
		}
	}

	/**
	 * Re-enabling flow while connected wakes deliver, which waits on lock while flow is off.
	 */
	public void setFlowEnabled(boolean enabled) {
		synchronized (lock) {
			flowEnabled = enabled;

			if (state == 2 && enabled) {
				lock.notifyAll();
			}
		}
	}

	/**
	 * A null array is ignored; otherwise the whole array is written.
	 */
	public void write(byte[] bytes) throws CodedException {
		if (bytes == null) {
			return;
		}

		writeRange(bytes, 0, bytes.length);
	}

	public void writeRange(byte[] bytes, int offset, int length) throws CodedException {
		synchronized (lock) {
			// A refusal sets dataPending so the running writeBlock keeps its bytesWritten, and
			// calls onReadDone before throwing code 135, the same code bufferData uses for a full
			// buffer.
			if (writeState == 3 || writeState == 2 || writeState == 4) {
				if (Integer.parseInt("0") == 0) {
					dataPending = true;

					onReadDone();
				}

				throw new CodedException(135, StringDecoder.decode("", 805));
			}

			if (bytes != null) {
				// pendingMode 0 never waits: a partial fit surfaces as code 135 from
				// writeToSocket, with writeThread.count telling how much was taken.
				if (session.pendingMode == 0) {
					try {
						// Older queued bytes go first so output order is kept.
						flushPending(false);

						TlsHandshake2 handshake = listener;
						if (handshake != null) {
							// While dispatching is true, queueWrite appends output to
							// pendingBuffer rather than blocking inside this call.
							dispatching = true;

							try {
								handshake.sendBytes(bytes, offset, length, 1);
							} finally {
								dispatching = false;
							}
						} else {
							writeToSocket(bytes, offset, length, 1);
						}
					} finally {
						// Runs even when the write throws, so a non-blocking write never leaves
						// writeState at a busy value.
						writeState = 1;
					}
				} else {
					// Other modes wait in writeBlock until every byte is buffered, unless a
					// listener takes the bytes.
					TlsHandshake2 handshake = listener;
					if (handshake != null) {
						handshake.sendBytes(bytes, offset, length, 1);
					} else {
						writeBlock(bytes, offset, length, 1);
					}
				}
			}
		}
	}

	/**
	 * Retries until all bytes fit into the write buffer. For example, 10000 bytes with 4096 free:
	 * writeToSocket takes 4096 and throws 135, so offset grows by 4096, length drops to 5904, c is
	 * 4096 and writeState becomes 2. After the writer flushes, completeWrite sets 3 and the rest
	 * is tried again. Errors other than 135 propagate, and writeState 4 from connect stops the
	 * loop early.
	 */
	public void writeBlock(byte[] bytes, int offset, int length, int mode) throws CodedException {
		if (Integer.parseInt("0") == 0) {
			bytesWritten = 0;
		}

		dataPending = false;
		writeState = 3;

		int c = 0;

		try {
			while (true) {
				if (writeState == 3) {
					try {
						writeToSocket(bytes, offset, length, mode);

						// A writeToSocket that did not throw took everything, so count equals the
						// remaining length.
						c += writeThread.count;

						break;
					} catch (CodedException error) {
						if (error.errorCode != 135) {
							throw error;
						}

						// the write buffer is full: keep the rest and wait for the writer
						int length2 = writeThread.count;
						offset += length2;
						length -= length2;
						c += length2;
						writeState = 2;
					}
				} else if (writeState == 4) {
					break;
				}

				// Between attempts the session is polled so that the state change from
				// completeWrite or connect can arrive.
				session.pollSession();
			}
		} finally {
			// writeState returns to 0 whatever happened, which is what a blocked connect waits
			// for.
			writeState = 0;

			// If another write was refused during this one, dataPending is set and bytesWritten is
			// left untouched.
			if (!dataPending) {
				bytesWritten = c;
			}
		}
	}

	/**
	 * Nothing happens without pending bytes. Whatever was accepted is removed from the front even
	 * when the write throws, so accepted bytes are not sent twice.
	 */
	public void flushPending(boolean resendOnFail) throws CodedException {
		if (pendingBuffer == null) {
			return;
		}

		if (pendingBuffer.length <= 0) {
			return;
		}

		// The waiting form uses writeBlock and trims by bytesWritten.
		if (resendOnFail) {
			try {
				writeBlock(Integer.parseInt("0") != 0 ? null : pendingBuffer.data, 0, pendingBuffer.length, 1);
			} catch (Throwable error) {
				pendingBuffer.removeRange(0, Integer.parseInt("0") != 0 ? 1 : bytesWritten);
				bytesWritten = 0;
				throw error;
			}

			pendingBuffer.removeRange(0, Integer.parseInt("0") != 0 ? 1 : bytesWritten);
			bytesWritten = 0;
		} else {
			// The single-attempt form trims by writeThread.count: 6000 pending bytes with 4096
			// free removes 4096, keeps 1904 and rethrows code 135.
			try {
				writeToSocket(Integer.parseInt("0") != 0 ? null : pendingBuffer.data, 0, pendingBuffer.length, 1);
			} catch (Throwable error2) {
				pendingBuffer.removeRange(0, Integer.parseInt("0") != 0 ? 1 : writeThread.count);
				bytesWritten = 0;
				throw error2;
			}

			pendingBuffer.removeRange(0, Integer.parseInt("0") != 0 ? 1 : writeThread.count);
			bytesWritten = 0;
		}
	}

	/**
	 * Only a connected connection accepts bytes; any other state throws code 0x45d. Outgoing bytes
	 * go to session.emitBytes tagged 0, while received bytes use tag 1.
	 */
	public void writeToSocket(byte[] bytes, int offset, int length, int mode) throws CodedException {
		if (state == 2) {
			session.emitBytes(0, bytes, offset, length);

			try {
				WriteThread.writeChunk(writeThread, bytes, offset, length);
			} finally {
				int writeCount = Integer.parseInt("0") != 0 ? 1 : writeThread.count;

				session.flushSession();

				// Mode 1 reports nothing; other modes call onData with the accepted count, and
				// mode 2 also passes a copy of the accepted bytes.
				if (mode != 1) {
					byte[] emptyBytes = ProtocolHandler.EMPTY_BYTES;
					if (mode == 2) {
						emptyBytes = new byte[writeCount];
						System.arraycopy(bytes, offset, emptyBytes, 0, writeCount);
					}

					onData(writeCount, emptyBytes);
				}

				// Wakes writeLoop, which waits on lock while its buffer is empty.
				lock.notifyAll();
			}
			return;
		}

		throw new CodedException(0x45d, StringDecoder.decode(75, ""));
	}

	public void setLineMode(boolean enabled) {
		synchronized (lock) {
			lineMode = enabled;
		}
	}

	/**
	 * The bytes are copied. While connected, clearing needsReset makes processBuffer rescan
	 * undelivered data from startIndex under the new delimiter, and notifyAll wakes it.
	 */
	public void setDelimiter(byte[] delimiterBytes) {
		synchronized (lock) {
			delimiter = ByteUtils.copyBytes(delimiterBytes);

			if (state == 2) {
				InputBufferThread.writeFrameless(readThread, false);

				lock.notifyAll();
			}
		}
	}

	/**
	 * For example, readChunkSize 2048 and limitSize 5000 store 2048. Undelivered data is rescanned
	 * the same way as in setDelimiter.
	 */
	public void setReadLimit(int limitSize) {
		synchronized (lock) {
			int limitLength = limitSize;

			if (limitSize > readChunkSize) {
				limitLength = readChunkSize;
			}

			readLimit = limitLength;

			if (state == 2) {
				InputBufferThread.writeFrameless(readThread, false);

				lock.notifyAll();
			}
		}
	}

	/**
	 * Zero or negative sizes are ignored.
	 */
	public void setReadChunkSize(int chunkSize) {
		synchronized (lock) {
			if (chunkSize > 0) {
				readChunkSize = chunkSize;

				if (state == 2) {
					lock.notifyAll();
				}
			}
		}
	}

	/**
	 * Enabled with lingerTime 0 turns SO_LINGER off, and with a positive time lingers that many
	 * seconds; disabled sets linger on with time 0, which under TCP aborts the connection on
	 * close. Only a connected socket is changed here; configureSocket applies the same rules on
	 * connect.
	 */
	public void setLingerEnabled(boolean enabled) throws CodedException {
		synchronized (lock) {
			lingerEnabled = enabled;

			if (state == 2) {
				try {
					if (enabled) {
						if (lingerTime == 0) {
							socket.setSoLinger(false, 0);
						} else {
							socket.setSoLinger(true, lingerTime);
						}
					} else {
						socket.setSoLinger(true, 0);
					}
				} catch (IOException error) {
					throw new CodedException(700, StringDecoder.decode("", 4) + error.getMessage());
				}
			}
		}
	}

	/**
	 * The value is stored for configureSocket on the next connect; while connected the call throws
	 * code 0xd4 after storing it.
	 */
	public void setTcpNoDelay(boolean enabled) throws CodedException {
		synchronized (lock) {
			tcpNoDelay = enabled;

			if (state == 2) {
				throw new CodedException(0xd4, StringDecoder.decode(5, ""));
			}
		}
	}

	/**
	 * Applied at once to a connected socket, otherwise on the next connect.
	 */
	public void setKeepAlive(boolean enabled) throws CodedException {
		synchronized (lock) {
			keepAlive = enabled;

			if (state == 2) {
				try {
					socket.setKeepAlive(enabled);
				} catch (SocketException error) {
					throw new CodedException(error);
				}
			}
		}
	}

	public void setSendTimeout(int timeoutMs) throws CodedException {
		synchronized (lock) {
			sendTimeout = timeoutMs;
		}
	}

	public void setReceiveTimeout(int timeoutMs) throws CodedException {
		synchronized (lock) {
			receiveTimeout = timeoutMs;
		}
	}

	/**
	 * While connected the size is handed to StreamSession.logger.setSocketTimeout, the same helper
	 * configureSocket uses for receiveBufferSize.
	 */
	public void setReceiveBufferSize(int size) throws CodedException {
		synchronized (lock) {
			receiveBufferSize = size;

			if (state == 2) {
				try {
					StreamSession.logger.setSocketTimeout(socket, size);
				} catch (SocketException error) {
					throw new CodedException(error);
				}
			}
		}
	}

	/**
	 * switching makes writeLoop allocate its three buffers at the new size before it takes its
	 * next chunk.
	 */
	public void setSendBufferSize(int size) throws CodedException {
		synchronized (lock) {
			sendBufferSize = size;

			if (state == 2) {
				try {
					if (Integer.parseInt("0") == 0) {
						StreamSession.logger.setSoLinger(socket, size);
					}

					writeThread.switching = true;
				} catch (SocketException error) {
					throw new CodedException(error);
				}
			}
		}
	}

	/**
	 * Allowed only while no connection is open or one is closing; null is stored as an empty
	 * string, which readFromStream treats as unset.
	 */
	public void setLocalAddress(String address) throws CodedException {
		synchronized (lock) {
			if (state != 0 && state != 3) {
				throw new CodedException(107, Integer.parseInt("0") != 0 ? null : StringDecoder.decode("", 605));
			}

			if (address == null) {
				address = "";
			}

			localAddress = address;
		}
	}

	/**
	 * While connected the socket's actual local address is returned instead of the configured one.
	 */
	public String getLocalAddress() {
		synchronized (lock) {
			if (state != 2) {
				return localAddress;
			}

			return socket.getLocalAddress().getHostAddress();
		}
	}

	/**
	 * Zero lets the system pick the port unless randomLocalPort is set.
	 */
	public void setLocalPort(int port2) throws CodedException {
		synchronized (lock) {
			if (state != 0 && state != 3) {
				throw new CodedException(106, Integer.parseInt("0") != 0 ? null : StringDecoder.decode(3087, ""));
			}

			localPort = port2;
		}
	}

	/**
	 * While connected the bound local port is returned.
	 */
	public int getLocalPort() {
		synchronized (lock) {
			if (state != 2) {
				return localPort;
			}

			return socket.getLocalPort();
		}
	}

	/**
	 * Same phase rule as the other address setters; null becomes an empty string, which makes the
	 * next connect fail with code 102.
	 */
	public void setHost(String host2) throws CodedException {
		synchronized (lock) {
			if (state != 0 && state != 3) {
				String message = "";
				if (Integer.parseInt("0") == 0) {
					message = StringDecoder.decode(message, 13);
				}

				throw new CodedException(101, message);
			}

			if (host2 == null) {
				host2 = "";
			}

			host = host2;
		}
	}

	/**
	 * While connected this returns the peer's numeric address rather than the configured name.
	 */
	public String getHost() {
		synchronized (lock) {
			if (state != 2) {
				return host;
			}

			return socket.getInetAddress().getHostAddress();
		}
	}

	/**
	 * Same phase rule as setHost.
	 */
	public void setPort(int port2) throws CodedException {
		synchronized (lock) {
			if (state != 0 && state != 3) {
				throw new CodedException(100, Integer.parseInt("0") != 0 ? null : StringDecoder.decode(1911, ""));
			}

			port = port2;
		}
	}

	/**
	 * onReady and onIdle do nothing here, and isSecure reports false.
	 */
	public void onReady() {
	}

	public boolean isSecure() {
		return false;
	}

	public void onIdle() {
	}

	/**
	 * With defaults the socket gets fixed values: 65535 for both buffer helpers, no linger, Nagle
	 * on, keep-alive off and reads with no timeout. Otherwise the fields are applied, and
	 * SO_TIMEOUT is 100 ms, so a read blocks at most that long before throwing
	 * SocketTimeoutException, an InterruptedIOException that readFromStreamOrFail treats as no
	 * data; this lets processBuffer recheck pauses and state. Each option is set in its own try,
	 * so one rejected option does not stop the others.
	 */
	public void configureSocket(Socket socket2, boolean defaults) {
		if (defaults) {
			try {
				StreamSession.logger.setSoLinger(socket2, 65535);
			} catch (SocketException ignored) {
			}

			try {
				StreamSession.logger.setSocketTimeout(socket2, 65535);
			} catch (SocketException ignored2) {
			}

			try {
				socket2.setSoLinger(false, 0);
			} catch (SocketException ignored3) {
			}

			try {
				socket2.setTcpNoDelay(false);
			} catch (SocketException ignored4) {
			}

			try {
				socket2.setKeepAlive(false);
			} catch (SocketException ignored5) {
			}

			try {
				socket2.setSoTimeout(0);
			} catch (SocketException ignored6) {
			}
		} else {
			try {
				StreamSession.logger.setSoLinger(socket2, sendBufferSize);
			} catch (SocketException ignored7) {
			}

			try {
				StreamSession.logger.setSocketTimeout(socket2, receiveBufferSize);
			} catch (SocketException ignored8) {
			}

			if (lingerEnabled) {
				try {
					if (lingerTime == 0) {
						socket2.setSoLinger(false, 0);
					} else {
						socket2.setSoLinger(true, lingerTime);
					}
				} catch (SocketException ignored9) {
				}
			} else {
				try {
					socket2.setSoLinger(true, 0);
				} catch (SocketException ignored10) {
				}
			}

			// tcpNoDelay and keepAlive are written only when true; otherwise a supplied socket
			// keeps the value it already had.
			if (tcpNoDelay) {
				try {
					socket2.setTcpNoDelay(tcpNoDelay);
				} catch (SocketException ignored11) {
				}
			}

			if (keepAlive) {
				try {
					socket2.setKeepAlive(true);
				} catch (SocketException ignored12) {
				}
			}

			try {
				socket2.setSoTimeout(100);
			} catch (SocketException ignored13) {
			}
		}
	}

	/**
	 * Throws NullPointerException here; writeToSocket calls it with the accepted count for write
	 * modes other than 1.
	 */
	public void onData(int length, byte[] data) {
		throw null;
	}

	/**
	 * Throws NullPointerException here; failConnection calls it for non-blocking callers, and
	 * markConnected calls it with null once connected.
	 */
	public void onError(CodedException error) {
		throw null;
	}

	/**
	 * Throws NullPointerException here; closeOutput calls it when a closing connection finishes,
	 * passing the session's pending error for blocking callers.
	 */
	public void onFatalError(CodedException error) {
		throw null;
	}

	/**
	 * Throws NullPointerException here; deliver passes each received record to it, with lastChunk
	 * true for a line or a delimiter-terminated record.
	 */
	public void onWrite(byte[] buffer, boolean lastChunk) {
		throw null;
	}

	/**
	 * Receives handleError's code and message; ignored here.
	 */
	@Override
	public void onMessage(int code, String message) {
	}

	/**
	 * Throws NullPointerException here; completeWrite calls it when no write is waiting for buffer
	 * space.
	 */
	public void onWriteDone() {
		throw null;
	}

	/**
	 * Throws NullPointerException here; it is called when a write is refused or the write buffer
	 * fills.
	 */
	public void onReadDone() {
		throw null;
	}

	/**
	 * While dispatching, the bytes are queued and one non-waiting flush is tried, so the caller
	 * inside writeRange is not blocked. Otherwise older queued bytes are flushed first, waiting,
	 * to keep order, and the new bytes are written with writeBlock. On normal return bytesWritten
	 * ends as bytesWritten1.
	 */
	public void queueWrite(byte[] bytes, int offset, int length, int mode, int bytesWritten1) {
		if (dispatching) {
			if (pendingBuffer == null) {
				pendingBuffer = new ByteStringBuilder();
			}

			if (Integer.parseInt("0") == 0) {
				pendingBuffer.append(bytes, offset, offset + length);
			}

			bytesWritten = bytesWritten1;

			flushPending(false);
		} else {
			flushPending(true);

			writeBlock(bytes, offset, length, mode);

			bytesWritten = bytesWritten1;
		}

		bytesWritten = bytesWritten1;
	}

	/**
	 * forceClosed marks the connection as closing first. The listener is dropped and queued bytes
	 * are flushed with the waiting writeBlock before pendingBuffer is discarded.
	 */
	public void abort(boolean forceClosed) {
		synchronized (lock) {
			if (forceClosed) {
				state = 3;
			}

			boolean closingError = false;
			if (Integer.parseInt("0") == 0) {
				listener = null;
				closingError = true;
			}

			flushPending(closingError);

			pendingBuffer = null;
			lock.notifyAll();
		}
	}

	/**
	 * Called when the ReadThread's loop ends. If it stopped on an I/O error the session is told
	 * under lock; reader is cleared first so that setReadEnabled(false) is honored and the
	 * InputBufferThread resumes.
	 */
	public void readerClosed() {
		ReadThread current = reader;
		if (current != null) {
			boolean wasStopped = Integer.parseInt("0") != 0 || current.stopped;
			reader = null;

			if (wasStopped) {
				synchronized (lock) {
					if (Integer.parseInt("0") == 0) {
						session.waitForState();
					}

					session.onSessionError(null, socket, null);
				}
			}

			setReadEnabled(false);
		}
	}

	/**
	 * state is set to 3 before the lock is taken. The input thread is told to leave its connected
	 * phase unless it has ended, and the writer writes what it holds (unless linger is disabled)
	 * and closes its output; the writer's closeOutput later returns state to 0.
	 */
	public final void close() {
		state = 3;

		synchronized (lock) {
			if (readThread != null && readThread.state != 5) {
				InputBufferThread inputThread = readThread;
				inputThread.state = 4;
				inputThread.connection.lock.notifyAll();
			}

			if (writeThread != null) {
				WriteThread.requestClose(writeThread);
			}
		}

		socket = null;
	}

	/**
	 * A writer is reused only while it idles in waitForWork (state 4); any other writer is marked
	 * ended and inactive and then replaced. Handing it the socket puts the writer in state 1, and
	 * markConnected's notifyAll then wakes it.
	 */
	public final void attachSocket(Socket socket2) {
		socket = socket2;

		if (writeThread != null && !WriteThread.isRunning(writeThread)) {
			writeThread.state = 5;
			writeThread.active = false;
			writeThread = null;
		}

		if (writeThread == null) {
			writeThread = new WriteThread(session != null && session.enabled);

			writeThread.start();
		}

		WriteThread.attachSocketTo(writeThread, socket2);
	}

	/**
	 * notifyAll requires the caller to hold lock; it wakes waiters on lock, including the new
	 * writer. onError(null) signals success, and completeWrite resumes a write waiting for space
	 * or reports onWriteDone.
	 */
	public final void markConnected() {
		if (Integer.parseInt("0") == 0) {
			state = 2;
		}

		lock.notifyAll();

		if (Integer.parseInt("0") == 0) {
			session.flushSession();
		}

		onError((CodedException) null);

		completeWrite();
	}

	/**
	 * A write waiting for space (2) becomes 3 so writeBlock retries; otherwise onWriteDone reports
	 * that writing can continue.
	 */
	public final void completeWrite() {
		if (writeState == 2) {
			writeState = 3;
		} else {
			onWriteDone();
		}

		lock.notifyAll();
	}

	/**
	 * Polls the socket every idleWait milliseconds and passes what is available to the listener's
	 * receiveBytes, all under lock. An IOException sets stopped; the loop then ends and reports to
	 * the owner's readerClosed.
	 */
	public class ReadThread extends Thread {
		public boolean stopped = false;
		public volatile InputStream input;
		public byte[] buffer = new byte[16384];
		public SocketConnection owner = null;
		public final SocketConnection connection;

		/**
		 * If the stream cannot be obtained, input stays null.
		 */
		public ReadThread(boolean daemon, Socket socket, SocketConnection owner) {
			super();
			this.connection = SocketConnection.this;
			setDaemon(daemon);
			this.owner = owner;

			try {
				input = socket.getInputStream();
			} catch (IOException ie) {
			}
		}

		@Override
		public void run() {
			// The thread is named after the session's class plus a fixed suffix.
			Thread thread = Thread.currentThread();
			StringBuilder builder = new StringBuilder();

			if (Integer.parseInt("0") == 0) {
				builder.append(connection.session.getClass());
			}

			int suffixOffset = Integer.parseInt("0") != 0 ? 1 : -29;
			thread.setName(builder.append(StringDecoder.decode("", suffixOffset)).toString());

			while (!stopped) {
				waitForData();
				readAvailable();
			}

			if (owner != null) {
				owner.readerClosed();
			}
		}

		/**
		 * Waits about idleWait milliseconds on lock, which releases the lock in the meantime; a
		 * notifyAll cuts the wait short.
		 */
		public final void waitForData() {
			synchronized (connection.lock) {
				long now = System.currentTimeMillis();

				if (!stopped) {
					long waitMs = now + (Integer.parseInt("0") != 0 ? 0L : connection.idleWait)
							- System.currentTimeMillis();

					if (waitMs > 0L) {
						try {
							connection.lock.wait(waitMs);
						} catch (InterruptedException ie) {
						}
					}
				}
			}
		}

		/**
		 * Reading only when available() is nonzero keeps read from blocking while lock is held. Up
		 * to 16384 bytes go to the listener per pass.
		 */
		public final void readAvailable() {
			synchronized (connection.lock) {
				if (stopped) {
					return;
				}

				try {
					if (input.available() != 0) {
						int bytesRead = input.read(Integer.parseInt("0") != 0 ? null : buffer, 0, buffer.length);

						if (bytesRead > 0) {
							connection.listener.receiveBytes(buffer, 0, bytesRead);
						}
					}
				} catch (IOException ie) {
					stopped = true;
				}
			}
		}
	}

	/**
	 * Producers fill currentBuffer under lock; writeLoop copies it into buffers[2], flips to the
	 * other fill buffer and writes the copy outside the lock, so new data can be buffered during a
	 * slow write.
	 */
	public class WriteThread extends Thread {
		/**
		 * Writer states: 1 socket attached, 2 writing, 3 close requested, 4 idle and waiting, 5
		 * ended.
		 */
		public int state = 4;
		public volatile Socket socket;
		public volatile OutputStream output;
		/**
		 * Bytes taken by the last bufferData call; writers read it after a partial fit.
		 */
		public int count;
		public byte[][] buffers;
		public byte[] currentBuffer;
		/**
		 * Bytes in currentBuffer not yet handed to writeLoop.
		 */
		public int bufferFill;
		public byte bufferIndex;
		/**
		 * Set by setSendBufferSize to make writeLoop reallocate its buffers.
		 */
		public boolean switching;
		/**
		 * Set when a write did not fit; the next flush then calls completeWrite.
		 */
		public boolean pendingFlush;
		/**
		 * False once the writer is retired, so its closeOutput and its write errors leave the
		 * connection alone.
		 */
		public boolean active = true;
		public final SocketConnection connection;

		public WriteThread(boolean daemon) {
			super();
			this.connection = SocketConnection.this;
			setDaemon(daemon);
		}

		/**
		 * A missing socket or a failure leaves output null, which makes writeLoop skip writing.
		 */
		public static void openOutput(WriteThread writeThread) {
			writeThread.socket = getSocket(writeThread.connection);

			try {
				if (writeThread.socket != null) {
					writeThread.output = writeThread.socket.getOutputStream();
				} else {
					writeThread.output = null;
				}
			} catch (Exception ie) {
				writeThread.output = null;
			}
		}

		/**
		 * An ended writer is left alone. State 3 lets writeLoop return once its buffer is empty;
		 * when linger is disabled the output is closed at once instead, so buffered bytes are not
		 * written.
		 */
		public static void requestClose(WriteThread writeThread) {
			if (writeThread.state == 5) {
				return;
			}

			writeThread.state = 3;

			if (!writeThread.connection.lingerEnabled && writeThread.socket != null) {
				writeThread.closeOutput();
			}

			writeThread.connection.lock.notifyAll();
		}

		public static void writeChunk(WriteThread writeThread, byte[] bytes, int offset, int length)
				throws CodedException {
			writeThread.bufferData(bytes, offset, length);
		}

		/**
		 * True only while the writer idles in waitForWork.
		 */
		public static boolean isRunning(WriteThread writeThread) {
			return writeThread.state == 4;
		}

		public static void attachSocketTo(WriteThread writeThread, Socket socket) {
			writeThread.attachSocket(socket);
		}

		/**
		 * Each pass waits for a socket, writes until a close is requested, then closes the output;
		 * with session.closeMonitor and waitForReader set it first waits in 20 ms steps until the
		 * input thread has ended. The loop ends when waitForWork sets state 5.
		 */
		@Override
		public void run() {
			Thread thread = Thread.currentThread();
			StringBuilder builder = new StringBuilder();

			if (Integer.parseInt("0") == 0) {
				builder.append(this.connection.session.getClass());
			}

			int suffixOffset = Integer.parseInt("0") != 0 ? 1 : -22 - 28;
			thread.setName(builder.append(StringDecoder.decode(suffixOffset, "")).toString());

			while (state != 5) {
				waitForWork();

				if (Integer.parseInt("0") == 0) {
					writeLoop();
				}

				synchronized (connection.lock) {
					if (socket != null) {
						if (connection.session.closeMonitor != null && connection.session.waitForReader) {
							while (connection.readThread != null && connection.readThread.isAlive()) {
								try {
									connection.lock.wait(20L);
								} catch (Exception ignored) {
								}
							}
						}

						closeOutput();
					}
				}
			}
		}

		/**
		 * While the connection is open, a handshake listener sends one alert and gets handshake
		 * state 20; one already at 20 is only unbound. The listener is dropped in both cases.
		 */
		public final void closeOutput() {
			TlsHandshake2 handshake = connection.listener;
			if (handshake != null) {
				int previousState = connection.state;

				if (previousState != 0 && previousState != 3) {
					if (handshake.handshakeState != 20) {
						try {
							handshake.sendAlert(1, 0);
						} catch (Exception ignored) {
						}

						handshake.handshakeState = 20;
					} else {
						handshake.connectionListener = null;
					}
				}

				connection.listener = null;
			}

			CodedException ce = null;

			// The socket goes to session.setFlagsAndWrite; an IOException there is kept as ce.
			try {
				connection.session.setFlagsAndWrite(false, socket);
			} catch (IOException ie) {
				ce = new CodedException(ie);
			}

			if (Integer.parseInt("0") == 0) {
				socket = null;
			}

			output = null;

			synchronized (connection.lock) {
				// Only an active writer updates the connection: it releases a write waiting for
				// space, hands ce to a blocked caller, resets state to 0 and calls onFatalError if
				// the connection was closing.
				if (active) {
					if (connection.writeState == 2) {
						connection.writeState = 3;
					}

					if (connection.blocking == 0) {
						connection.session.setError((Exception) ce);
					}

					boolean deliverError = connection.state == 3;
					connection.state = 0;

					if (deliverError) {
						if (connection.blocking == 0) {
							ce = connection.session.pendingError;
						}

						connection.onFatalError(ce);
					}

					connection.lock.notifyAll();
				}
			}
		}

		/**
		 * Starts a fresh writer run: state 1 for waitForWork, three buffers of sendBufferSize, an
		 * empty fill and reset flags. If the output stream cannot be opened, handleError closes
		 * the connection.
		 */
		public final void attachSocket(Socket socket2) {
			socket = socket2;

			if (Integer.parseInt("0") == 0) {
				state = 1;
			}

			count = 0;
			buffers = new byte[3][connection.sendBufferSize];
			currentBuffer = buffers[bufferIndex];
			bufferFill = 0;
			bufferIndex = 0;
			switching = false;
			pendingFlush = false;
			active = true;

			try {
				output = socket2.getOutputStream();
			} catch (IOException ie) {
				if (Integer.parseInt("0") == 0) {
					output = null;
				}

				connection.handleError(new CodedException(ie));
			}
		}

		/**
		 * Copies as much as fits into currentBuffer and records the amount in count. For example,
		 * with 262144-byte buffers, 260000 filled and 5000 offered, 2144 are taken, pendingFlush
		 * is set and code 135 is thrown for the rest.
		 */
		public final void bufferData(byte[] bytes, int offset, int length) throws CodedException {
			int remaining = Integer.parseInt("0") != 0 ? 1 : currentBuffer.length - bufferFill;

			if (Integer.parseInt("0") == 0) {
				count = Math.min(remaining, length);
				System.arraycopy(bytes, offset, currentBuffer, bufferFill, count);
			}

			bufferFill += count;

			if (count < length) {
				if (Integer.parseInt("0") == 0) {
					pendingFlush = true;
				}

				connection.onReadDone();

				throw new CodedException(135, StringDecoder.decode(2835, ""));
			}
		}

		/**
		 * After a chunk is written, a write that ran out of space is resumed, unless this writer
		 * has been retired.
		 */
		public final void afterFlush() {
			synchronized (connection.lock) {
				if (active && pendingFlush) {
					pendingFlush = false;
					SocketConnection.completeWriteFor(connection);
				}
			}
		}

		/**
		 * Returns only when the buffer is empty and the writer is no longer in state 2, so
		 * everything buffered before a close request is written first.
		 */
		public final void writeLoop() {
			while (true) {
				synchronized (connection.lock) {
					if (bufferFill == 0) {
						if (state != 2) {
							return;
						}

						try {
							connection.lock.wait();
						} catch (InterruptedException ignored) {
						}
					}

					// The reallocation happens under lock, before the next chunk is taken.
					if (switching) {
						if (Integer.parseInt("0") == 0) {
							switching = false;
						}

						buffers = new byte[3][connection.sendBufferSize];
					}
				}

				// An empty buffer after a wake-up goes back to the state check.
				if (bufferFill <= 0) {
					continue;
				}

				try {
					byte[] chunk;
					int chunkLength;
					synchronized (connection.lock) {
						// buffers[2] holds only the outgoing copy; indexes 0 and 1 alternate as
						// fill buffers.
						chunk = buffers[2];
						chunkLength = bufferFill;
						System.arraycopy(currentBuffer, 0, chunk, 0, chunkLength);

						bufferIndex = (byte) (1 - bufferIndex);
						currentBuffer = buffers[bufferIndex];
						bufferFill = 0;

						// With a rate limit the writer keeps polling the session, holding lock,
						// until the average rate no longer exceeds rateLimit; a result of -1 means
						// there is no limit.
						long rate = throttleDelay();
						if (rate >= 0L) {
							for (; rate > connection.rateLimit; rate = throttleDelay()) {
								connection.session.pollSession();
							}
						}
					}

					// A null output, after a close without linger, drops the chunk.
					if (output != null) {
						if (Integer.parseInt("0") == 0) {
							output.write(chunk, 0, chunkLength);
						}

						synchronized (connection.lock) {
							if (Integer.parseInt("0") == 0) {
								connection.lastActivity = System.currentTimeMillis();
							}

							// bytesSent feeds the average computed by throttleDelay.
							connection.bytesSent = connection.bytesSent + chunkLength;
						}

						afterFlush();
					}
				} catch (IOException error) {
					synchronized (connection.lock) {
						if (active) {
							connection.handleError(new CodedException(error));
						}
					}
				}
			}
		}

		/**
		 * Waits at most idleWait milliseconds for attachSocket to set state 1, then moves to 2, or
		 * to 5 if there is no output stream. Timing out also sets 5 and ends the thread; with
		 * idleWait 1, an idle writer ends about 1 ms after its run finishes.
		 */
		public final void waitForWork() {
			synchronized (connection.lock) {
				long startTime = System.currentTimeMillis();

				while (true) {
					long waitMs = startTime + (Integer.parseInt("0") != 0 ? 0L : connection.idleWait)
							- System.currentTimeMillis();

					if (state == 1) {
						state = output == null ? 5 : 2;
						return;
					}

					if (waitMs <= 0L) {
						state = 5;
						return;
					}

					// State 4 while waiting is what isRunning checks before attachSocket reuses
					// this writer.
					state = 4;

					try {
						connection.lock.wait(waitMs);
					} catch (InterruptedException ignored) {
					}
				}
			}
		}

		/**
		 * Returns the average send rate in bytes per second since rateWindowStart, 0 in the
		 * window's first millisecond, or -1 without a limit. After more than 60000 ms without
		 * activity, which includes the first call when lastActivity is 0, the window restarts with
		 * bytesSent at 0. For example, 500000 bytes over 2000 ms gives 250000; with rateLimit
		 * 100000, writeLoop keeps polling until 5000 ms have passed.
		 */
		public final long throttleDelay() {
			synchronized (connection.lock) {
				long now = System.currentTimeMillis();

				if ((Integer.parseInt("0") != 0 ? 0L : now) - connection.lastActivity > 60000L) {
					if (Integer.parseInt("0") == 0) {
						connection.rateWindowStart = now;
						connection.lastActivity = now;
					}

					connection.bytesSent = 0L;
				}

				if (connection.rateLimit > 0L) {
					if (now - connection.rateWindowStart <= 0L) {
						return 0L;
					}

					if (connection.bytesSent < 0L) {
						connection.bytesSent = 0L;
					}

					double sent = Integer.parseInt("0") != 0 ? 1.0 : connection.bytesSent;
					double elapsedMs = now - (Integer.parseInt("0") != 0 ? 0L : connection.rateWindowStart);
					return (long) (sent / (elapsedMs / 1000.0));
				}

				return -1L;
			}
		}
	}

	/**
	 * startIndex marks the first undelivered byte, position the scan cursor and endIndex the next
	 * free byte; one slot stays unused, so startIndex equal to endIndex means the buffer is empty.
	 */
	public class InputBufferThread extends Thread {
		/**
		 * States: 1 start requested by connect, 2 active, 4 leaving or idle, 5 ended.
		 */
		public int state = 4;
		public volatile Socket socket;
		public volatile InputStream input;
		/**
		 * Set by hasBufferedData when undelivered bytes remain; it forces a rescan just as a
		 * cleared needsReset does.
		 */
		public boolean stalled = false;
		/**
		 * false asks processBuffer to rescan from startIndex; deliver also stops waiting when it
		 * turns false.
		 */
		public boolean needsReset = true;
		/**
		 * False while a socket is being opened; connect replaces a thread in that phase.
		 */
		public boolean readable = true;
		public boolean eof = false;
		public byte[] buffer;
		public byte[] resultBuffer = null;
		public boolean dataAvailable;
		public int startIndex;
		public int position;
		public int endIndex;
		/**
		 * The CR or LF that ended the last line, or -1; an LF that follows a CR is skipped.
		 */
		public int pendingByte = -1;
		/**
		 * paused, acknowledged and inRead let setPaused wait until an ongoing read has finished.
		 */
		public boolean paused = false;
		public boolean acknowledged;
		public boolean inRead = false;
		public byte[] readBuffer = null;
		public final SocketConnection connection;

		public InputBufferThread(boolean daemon) {
			super();
			this.connection = SocketConnection.this;
			setDaemon(daemon);
		}

		/**
		 * Also clears eof so reading resumes on the new stream.
		 */
		public static void openInput(InputBufferThread inputThread) {
			inputThread.socket = getSocket(inputThread.connection);

			try {
				if (inputThread.socket != null) {
					inputThread.input = inputThread.socket.getInputStream();
				} else {
					inputThread.input = null;
				}
			} catch (Exception ie) {
				inputThread.input = null;
			}

			inputThread.eof = false;
		}

		public static boolean isReadable(InputBufferThread inputThread) {
			return inputThread.readable && inputThread.state != 5;
		}

		/**
		 * Returns the value it stores.
		 */
		public static boolean writeFrameless(InputBufferThread inputThread, boolean value) {
			inputThread.needsReset = value;
			return value;
		}

		/**
		 * If a read is in progress, polls the session until processBuffer sets acknowledged after
		 * that read, unless it is called from this thread itself.
		 */
		public void setPaused(boolean value) throws CodedException {
			synchronized (connection.lock) {
				paused = value;

				if (inRead) {
					acknowledged = false;
					while (!acknowledged && this != Thread.currentThread()) {
						connection.session.pollSession();
					}
				}
			}
		}

		/**
		 * Per connection, waitForState sees state 1 and calls initBuffer, readFromStream opens or
		 * adopts the socket, and processBuffer runs until the connection ends. The first pass only
		 * reaches waitForState, since both other methods return outside state 2.
		 */
		@Override
		public void run() {
			StringBuilder builder = new StringBuilder();

			if (Integer.parseInt("0") == 0) {
				builder.append(this.connection.session.getClass());
			}

			int suffixOffset = Integer.parseInt("0") != 0 ? 1 : 105;
			setName(builder.append(StringDecoder.decode("", suffixOffset)).toString());

			while (state != 5) {
				readFromStream();
				processBuffer();
				waitForState();
			}
		}

		/**
		 * Copies bytes into free ring space and returns how many fit: first up to the physical
		 * end, then into the gap before startIndex. For example, with length 10, startIndex 4,
		 * endIndex 7 and 6 bytes: 3 go to slots 7 to 9, endIndex wraps to 0, and 3 go to slots 0
		 * to 2, ending at 3.
		 */
		public int feed(byte[] source, int sourceOffset, int count) {
			int remaining;

			if (endIndex >= startIndex) {
				int freeSpace = (Integer.parseInt("0") != 0 ? 1 : buffer.length) - endIndex;

				if (startIndex == 0) {
					freeSpace--;
				}

				if (freeSpace == 0) {
					return 0;
				}

				int copyCount = 1;
				if (Integer.parseInt("0") == 0) {
					copyCount = Math.min(freeSpace, count);
					System.arraycopy(source, sourceOffset, buffer, endIndex, copyCount);
				}

				connection.session.emitBytes(1, buffer, endIndex, copyCount);

				endIndex = advance(endIndex, copyCount);
				remaining = count - copyCount;
				sourceOffset += copyCount;
				dataAvailable = true;
			} else {
				remaining = count;
			}

			if (endIndex < startIndex) {
				int freeBeforeRead = startIndex - endIndex - 1;
				int writeCount = Integer.parseInt("0") != 0 ? 1 : Math.min(freeBeforeRead, remaining);

				System.arraycopy(source, sourceOffset, buffer, endIndex, writeCount);

				connection.session.emitBytes(1, buffer, endIndex, writeCount);

				endIndex = advance(endIndex, writeCount);
				remaining -= writeCount;
				dataAvailable = true;
			}

			return count - remaining;
		}

		/**
		 * The ring holds max(readChunkSize, min(65536, receiveBufferSize)) plus the one byte kept
		 * empty; the defaults give max(2048, 65536) + 1 = 65537. With session.reuseBuffers, one
		 * result array of that size is reused and the record length is passed in
		 * session.resultLength.
		 */
		public final void initBuffer() {
			if (Integer.parseInt("0") == 0) {
				state = 2;
			}

			pendingByte = -1;
			connection.readLimit = Integer.parseInt("0") != 0 ? 1 : connection.readLimit;
			stalled = false;

			int chunkSize = Integer.parseInt("0") != 0 ? 1 : connection.readChunkSize;
			chunkSize = Math.max(chunkSize, Math.min(65536, connection.receiveBufferSize));
			chunkSize = Integer.parseInt("0") != 0 ? 1 : chunkSize + 1;

			buffer = new byte[chunkSize];

			dataAvailable = false;
			needsReset = true;
			endIndex = 0;
			position = 0;
			startIndex = 0;
			resultBuffer = connection.session.reuseBuffers ? new byte[buffer.length] : null;
		}

		/**
		 * Opens the socket when connect supplied none, then configures it, attaches the writer and
		 * calls markConnected. The state is rechecked under lock after each blocking step, so a
		 * connection closed in the meantime is abandoned.
		 */
		public final void readFromStream() {
			synchronized (connection.lock) {
				if (state != 2) {
					return;
				}
			}

			boolean created = socket != null;

			try {
				if (!created) {
					// An empty host fails with code 102, with a different message when the session
					// uses a proxy.
					if (connection.host.length() == 0) {
						if (connection.session.usesProxy()) {
							throw new CodedException(102, StringDecoder.decode("", 26));
						}

						throw new CodedException(102, StringDecoder.decode("", 5));
					}

					synchronized (connection.lock) {
						if (state != 2) {
							return;
						}

						// readable is false while connecting, so a new connect replaces this
						// thread instead of waiting for it.
						readable = false;
					}

					InetAddress remoteAddress = Integer.parseInt("0") != 0 ? null
							: InetAddress.getByName(connection.host);

					// Without a local address, local port or random-port setting, the system
					// chooses the local side.
					if (connection.localAddress.length() <= 0 && connection.localPort == 0
							&& !connection.randomLocalPort) {
						socket = new Socket(remoteAddress, connection.port);
					} else {
						String localAddress1 = connection.localAddress;

						// An empty local address is replaced by a fixed default, and by the local
						// host name when the peer is not a loopback address.
						if (localAddress1 == null || localAddress1.length() == 0) {
							localAddress1 = "";

							if (Integer.parseInt("0") == 0) {
								localAddress1 = StringDecoder.decode(localAddress1, 0x87d);
							}

							if (!remoteAddress.isLoopbackAddress()) {
								localAddress1 = InetAddress.getLocalHost().getHostName();
							}
						}

						InetAddress selectedAddress = null;
						InetAddress[] allAddresses = InetAddress.getAllByName(localAddress1);

						// The first local address of the same class as the remote one is used, so
						// an IPv4 peer gets an IPv4 local address and an IPv6 peer an IPv6 one.
						for (int i = 0; i < allAddresses.length; i++) {
							if (allAddresses[i].getClass() == remoteAddress.getClass()) {
								selectedAddress = allAddresses[i];
								localAddress1 = selectedAddress.getHostAddress();
								break;
							}
						}

						if (selectedAddress == null) {
							throw new CodedException(0x475, StringDecoder.decode("", -23));
						}

						SecurityManager securityManager = System.getSecurityManager();

						if (connection.localPort != 0) {
							if (securityManager != null) {
								securityManager.checkConnect(localAddress1, connection.localPort);
							}

							// With reuseAddress the socket is bound before connecting so that
							// SO_REUSEADDR takes effect.
							if (connection.reuseAddress) {
								if (Integer.parseInt("0") == 0) {
									socket = new Socket();
								}

								socket.setReuseAddress(true);
								socket.bind(new InetSocketAddress(selectedAddress, connection.localPort));
								socket.connect(new InetSocketAddress(remoteAddress, connection.port));
							} else {
								socket = new Socket(remoteAddress, connection.port, selectedAddress,
										connection.localPort);
							}
						} else if (!connection.randomLocalPort) {
							socket = new Socket(remoteAddress, connection.port, selectedAddress, 0);
						} else {
							boolean connected = false;

							// start somewhere between 512 and 811 and probe upwards
							int localPortCandidate = (Integer.parseInt("0") != 0 ? 256 : 512)
									+ (int) (System.currentTimeMillis() % 300L);

							// A refused connection stops the probing with code 10061; any other
							// SocketException moves on to the next port.
							for (; localPortCandidate < 1000 && !connected; localPortCandidate++) {
								try {
									if (securityManager != null) {
										securityManager.checkConnect(localAddress1, localPortCandidate);
									}

									socket = new Socket(remoteAddress, connection.port, selectedAddress,
											localPortCandidate);
									connected = true;
								} catch (ConnectException refused) {
									throw new CodedException(refused, 10061, StringDecoder.decode("", -111));
								} catch (SocketException ignored) {
									connection.session.flushSession();
								}
							}

							// No port below 1000 worked, so the connection is closed and failed
							// with code 5001.
							if (!connected) {
								CodedException failure = null;
								if (Integer.parseInt("0") == 0) {
									connection.close();
									failure = new CodedException(5001, StringDecoder.decode("", 6));
								}

								synchronized (connection.lock) { SocketConnection.failConnection(connection, failure); }
								return;
							}
						}
					}

					// A connect that outlived its connection hands the new socket to
					// session.setFlagsAndWrite and stops.
					synchronized (connection.lock) {
						if (state != 2) {
							connection.session.setFlagsAndWrite(false, socket);
							return;
						}
					}
				}

				// A socket supplied by the caller gets linger off before the normal configuration.
				if (created) {
					socket.setSoLinger(false, 0);
				}

				connection.configureSocket(Integer.parseInt("0") != 0 ? null : socket, false);

				synchronized (connection.lock) {
					// The input stream and the writer are attached only if the thread is still
					// active, and markConnected follows; otherwise a socket opened here is passed
					// to session.setFlagsAndWrite.
					if (state == 2) {
						if (Integer.parseInt("0") == 0) {
							input = socket.getInputStream();
						}

						connection.attachSocket(socket);
					}

					if (state == 2) {
						connection.markConnected();
					} else if (!created) {
						try {
							connection.session.setFlagsAndWrite(false, socket);
						} catch (IOException ignored) {
						}
					}

					readable = true;
				}
			} catch (Exception error) {
				// On failure a socket opened here goes to session.setFlagsAndWrite, and an active
				// thread fails the connection and moves to state 4, which ends processBuffer's
				// work for this connection.
				if (!created && socket != null) {
					try {
						connection.session.setFlagsAndWrite(false, socket);
					} catch (IOException ignored) {
					}
				}

				synchronized (connection.lock) {
					if (state == 2) {
						SocketConnection.failConnection(connection,
								Integer.parseInt("0") != 0 ? null : new CodedException(error));

						state = 4;
					}

					readable = true;
				}
			}

			// The field is cleared here; the writer and the connection keep their own references.
			socket = null;
		}

		/**
		 * Also stores the result in stalled, so processBuffer rescans from startIndex on its next
		 * pass.
		 */
		public final boolean hasBufferedData() {
			int datasize = Integer.parseInt("0") != 0 ? 1 : endIndex;

			return stalled = advance(datasize, -startIndex) != 0;
		}

		/**
		 * Moves index by delta and returns -1 when fewer than requiredSpace bytes lie between the
		 * new index and endIndex. For example, with length 10, endIndex 3, index 8 and delta 1,
		 * the result is 9, with 4 bytes left.
		 */
		public final int wrapIndex(int index, int delta, int requiredSpace) {
			int nextIndex = Integer.parseInt("0") != 0 ? 1 : advance(index, delta);

			if (advance(endIndex, -nextIndex) < requiredSpace) {
				nextIndex = -1;
			}

			return nextIndex;
		}

		/**
		 * Copies length bytes starting at startIndex, splitting at the physical end. For example,
		 * with length 10, startIndex 8 and 5 bytes: slots 8 and 9, then slots 0 to 2.
		 */
		public final void copyOut(byte[] destination, int length) {
			if (endIndex > startIndex) {
				System.arraycopy(buffer, startIndex, destination, 0, length);
			} else if (startIndex + length <= buffer.length) {
				System.arraycopy(buffer, startIndex, destination, 0, length);
			} else {
				if (Integer.parseInt("0") == 0) {
					System.arraycopy(buffer, startIndex, destination, 0, buffer.length - startIndex);
				}

				int secondLength = Integer.parseInt("0") != 0 ? 1 : length - (buffer.length - startIndex);

				System.arraycopy(buffer, 0, destination, buffer.length - startIndex, secondLength);
			}
		}

		/**
		 * Wraps only once, so delta must stay within one buffer length.
		 */
		public final int advance(int index, int delta) {
			int nextIndex = index + delta;

			if (nextIndex < 0) {
				nextIndex += buffer.length;
			} else if (nextIndex >= buffer.length) {
				nextIndex -= buffer.length;
			}

			return nextIndex;
		}

		/**
		 * Scans from position for the delimiter, checking position itself first and then one byte
		 * further each round. Too few bytes left returns null with position kept, so the next call
		 * resumes there. Reaching chunkSize undelivered bytes without a match returns exactly
		 * chunkSize bytes with endFlag false.
		 */
		public final byte[] readUntilDelimiter(byte[] delimiterBytes, boolean[] endFlag) {
			int step = Integer.parseInt("0") != 0 ? 1 : 0;
			int delimiterLength = delimiterBytes.length;
			int chunkSize = connection.readChunkSize;
			int limit = connection.readLimit;

			if (limit > 0) {
				chunkSize = Math.min(limit, chunkSize);
			}

			int matchPosition;

			while (true) {
				int nextPosition = wrapIndex(position, step, delimiterLength);
				if (nextPosition == -1) {
					return null;
				}

				position = nextPosition;

				if (chunkSize > 0 && advance(position, -startIndex) == chunkSize) {
					byte[] resultBytes = resultBuffer;

					if (resultBytes != null) {
						connection.session.resultLength = chunkSize;
					} else {
						resultBytes = new byte[chunkSize];
					}

					copyOut(resultBytes, chunkSize);
					return resultBytes;
				}

				matchPosition = position;
				int i = 0;

				while (i < delimiterLength && buffer[matchPosition] == delimiterBytes[i]) {
					matchPosition = advance(matchPosition, 1);
					i++;
				}

				if (i == delimiterLength) {
					break;
				}

				step = 1;
			}

			// The payload excludes the delimiter, and position moves past it so deliver drops it.
			// For example, with "ab" then CR LF and delimiter CR LF, the match starts at 2,
			// matchPosition ends at 4, and the payload is 4 - 2 = 2 bytes.
			int payloadLength = advance(matchPosition, Integer.parseInt("0") != 0 ? 1 : -startIndex)
					- delimiterLength;

			byte[] resultBytes = resultBuffer;

			if (resultBytes != null) {
				connection.session.resultLength = payloadLength;
			} else {
				resultBytes = new byte[payloadLength];
			}

			copyOut(resultBytes, payloadLength);

			if (Integer.parseInt("0") == 0) {
				position = matchPosition;
			}

			endFlag[0] = true;
			return resultBytes;
		}

		/**
		 * With a listener, raw input goes to readIntoListener. Otherwise one read fills the space
		 * up to the physical end, keeping one slot free when startIndex is 0, and another fills
		 * the gap before startIndex, at most 2048 bytes. false means end of stream; a read timeout
		 * returns true with nothing read.
		 */
		public final boolean readFromStreamOrFail() throws IOException {
			if (connection.listener != null) {
				return readIntoListener();
			}

			if (endIndex >= startIndex) {
				int freeSpace = (Integer.parseInt("0") != 0 ? 1 : buffer.length) - endIndex;

				if (startIndex == 0) {
					freeSpace--;
				}

				int bytesRead;
				try {
					bytesRead = input.read(buffer, endIndex, freeSpace);

					if (bytesRead > 0) connection.session.emitBytes(1, buffer, endIndex, bytesRead);
				} catch (InterruptedIOException ie) {
					return true;
				}

				if (bytesRead == -1) {
					return false;
				}

				endIndex = advance(Integer.parseInt("0") != 0 ? 1 : endIndex, bytesRead);
				dataAvailable = true;
			}

			if (endIndex < startIndex) {
				int freeSpace = startIndex - endIndex - 1;

				if (freeSpace > 2048) {
					freeSpace = 2048;
				}

				int bytesRead;
				try {
					bytesRead = input.read(buffer, endIndex, freeSpace);

					if (bytesRead > 0) connection.session.emitBytes(1, buffer, endIndex, bytesRead);
				} catch (InterruptedIOException ie) {
					return true;
				}

				if (bytesRead == -1) {
					return false;
				}

				endIndex = advance(Integer.parseInt("0") != 0 ? 1 : endIndex, bytesRead);
				dataAvailable = true;
			}

			return true;
		}

		/**
		 * Each read of up to 16384 bytes goes to listener.receiveBytes under lock; end of stream
		 * returns false.
		 */
		public final boolean readIntoListener() throws IOException {
			if (readBuffer == null) {
				readBuffer = new byte[16384];
			}

			try {
				int byteCount = input.read(Integer.parseInt("0") != 0 ? null : readBuffer, 0, readBuffer.length);

				if (byteCount == -1) {
					return false;
				}

				synchronized (connection.lock) {
					connection.listener.receiveBytes(Integer.parseInt("0") != 0 ? null : readBuffer, 0, byteCount);
				}

				return true;
			} catch (InterruptedIOException ie) {
				return true;
			}
		}

		/**
		 * Runs until the thread leaves state 2. Each pass delivers at most one record from the
		 * buffered data, and only when none can be cut does it read more from the stream. End of
		 * stream or an error stops reading, and once the buffer is empty the connection is closed
		 * through connect(false, false).
		 */
		public final void processBuffer() {
			boolean keepReading = true;
			CodedException lastError = null;

			scan: while (true) {
				synchronized (connection.lock) {
					if (state != 2) {
						return;
					}

					// A requested rescan restarts at startIndex and allows delivery again.
					if (!needsReset || stalled) {
						if (Integer.parseInt("0") == 0) {
							position = startIndex;
						}

						dataAvailable = true;
						needsReset = true;
						stalled = false;
					}
				}

				if (dataAvailable && position != endIndex) {
					// Runs once after each line; when the next byte is not an LF, only pendingByte
					// is reset.
					if (pendingByte != -1) {
						// swallow the LF of a CR LF pair
						if (pendingByte == 13 && buffer[position] == 10) {
							if (Integer.parseInt("0") == 0) {
								position = wrapIndex(position, 1, 0);
							}

							startIndex = position;
						}

						pendingByte = -1;
						continue;
					}

					// Line mode cuts at the first CR or LF and leaves the terminator out. For
					// example, with "hi" CR LF, the CR at 2 moves position to 3, the length is 3 -
					// 0 - 1 = 2, and the LF at 3 is skipped on the next pass.
					if (connection.lineMode) {
						int step = 0;
						byte[] lineData = null;

						while (true) {
							int lineEnd = wrapIndex(position, step, 1);

							if (lineEnd != -1) {
								if (Integer.parseInt("0") == 0) {
									position = lineEnd;
								}

								byte lineByte = buffer[position];

								if (lineByte != 13 && lineByte != 10) {
									step = 1;
									continue;
								}

								position = advance(position, 1);

								int lineLength = advance(position, -startIndex) - 1;
								lineData = resultBuffer;

								if (lineData != null) {
									connection.session.resultLength = lineLength;
								} else {
									lineData = new byte[lineLength];
								}

								copyOut(lineData, lineLength);
								pendingByte = lineByte;
							}

							if (lineData != null) {
								deliver(lineData, true);
								continue scan;
							}

							break;
						}
					}

					// When no line was cut, a delimiter-terminated record and then a chunk are
					// tried.
					byte[] delimiterBytes = connection.delimiter;
					if (delimiterBytes.length != 0) {
						boolean[] endFlag = new boolean[1];
						if (Integer.parseInt("0") == 0) {
							endFlag[0] = false;
						}

						byte[] delimited = readUntilDelimiter(delimiterBytes, endFlag);

						if (delimited != null) {
							deliver(delimited, endFlag[0]);
							continue;
						}
					}

					int chunkSize = connection.readChunkSize;
					int limit = connection.readLimit;

					if (limit != 0) {
						chunkSize = Math.min(limit, chunkSize);
					}

					byte[] chunk;

					// At least chunkSize buffered bytes deliver exactly chunkSize; without a
					// delimiter, a smaller remainder is delivered whole; with a delimiter, a short
					// remainder waits for more input.
					if (advance(Integer.parseInt("0") != 0 ? 1 : endIndex, -startIndex) >= chunkSize) {
						chunk = resultBuffer;

						if (chunk != null) {
							connection.session.resultLength = chunkSize;
						} else {
							chunk = new byte[chunkSize];
						}

						copyOut(chunk, chunkSize);

						position = advance(startIndex, chunkSize);
					} else if (connection.delimiter.length == 0) {
						int remainingStream = advance(Integer.parseInt("0") != 0 ? 1 : endIndex, -startIndex);

						chunk = resultBuffer;

						if (chunk != null) {
							connection.session.resultLength = remainingStream;
						} else {
							chunk = new byte[remainingStream];
						}

						copyOut(chunk, remainingStream);

						position = endIndex;
					} else {
						chunk = null;
					}

					if (chunk != null) {
						deliver(chunk, false);
						continue;
					}

					// Nothing could be cut, so scanning stops until new bytes set dataAvailable.
					dataAvailable = false;
				}

				boolean doRead;
				synchronized (connection.lock) {
					// While paused no read is made, and the thread rechecks every 100 ms.
					if (paused) {
						try {
							connection.lock.wait(100L);
						} catch (InterruptedException ignored) {
						}

						continue;
					}

					doRead = keepReading;
					// inRead marks the read that setPaused may have to wait for.
					inRead = true;
				}

				CodedException error;
				if (doRead && !eof) {
					try {
						boolean more = readFromStreamOrFail();
						keepReading = more;

						// End of stream while the session still reports a connection sets eof and
						// keeps the loop going, so no further reads are made but buffered data is
						// still handled.
						if (!more && connection.session.isConnected()) {
							eof = true;
							keepReading = true;
						}

						error = lastError;
					} catch (IOException ioError) {
						error = new CodedException(ioError);
						keepReading = false;
					}
				} else {
					error = lastError;
				}

				synchronized (connection.lock) {
					// Tells a waiting setPaused that the read has finished.
					if (!acknowledged) {
						acknowledged = true;
						connection.lock.notifyAll();
					}

					inRead = false;
				}

				check: {
					if (eof) {
						synchronized (connection.lock) {
							// After end of stream on an open connection the session is reset
							// unless it is in phase 3; a closing connection stops reading instead.
							if (connection.state == 2 && connection.session.phase != 3) {
								connection.session.resetConnection();
								break check;
							}

							if (connection.state == 3) {
								keepReading = false;
							}
						}
					}

					if (!keepReading) {
						CodedException pending;
						synchronized (connection.lock) {
							// Shutdown waits until no rescan is pending and the buffer is empty.
							if (!needsReset || hasBufferedData()) {
								break check;
							}

							pending = error;
						}

						if (pending != null) {
							reportError(error);
						}

						// If the thread is still active, a blocked caller gets the error unless
						// session.verbose2 is set, and the connection is closed without waiting.
						synchronized (connection.lock) {
							if (state == 2) {
								try {
									if (connection.state == 2 && !connection.session.verbose2) {
										connection.session.setError((Exception) error);
									}

									connection.connect(false, false);
								} catch (CodedException ignored) {
								}
							}
						}
					}
				}

				// The error is carried into the next pass so it survives passes that make no read.
				lastError = error;
			}
		}

		/**
		 * Waits at most idleWait milliseconds for connect to set state 1, then prepares a fresh
		 * buffer; timing out sets 5 and ends the thread.
		 */
		public final void waitForState() {
			synchronized (connection.lock) {
				long startTime = System.currentTimeMillis();

				while (true) {
					long waitMs = startTime + (Integer.parseInt("0") != 0 ? 0L : connection.idleWait)
							- System.currentTimeMillis();

					if (state == 1) {
						initBuffer();
						return;
					}

					if (waitMs <= 0L) {
						state = 5;
						return;
					}

					state = 4;

					try {
						connection.lock.wait(waitMs);
					} catch (InterruptedException ignored) {
					}
				}
			}
		}

		/**
		 * Waits while flow is off; once allowed, calls onWrite and consumes the record by moving
		 * startIndex to position. If the thread leaves state 2 or a rescan is requested during the
		 * wait, nothing is delivered: position returns to startIndex and pendingByte is cleared,
		 * so the bytes are scanned again.
		 */
		public final void deliver(byte[] data, boolean discardRead) {
			synchronized (connection.lock) {
				while (state == 2 && needsReset) {
					if (connection.flowEnabled) {
						// length of the delivered data; not used further
						int length = data == resultBuffer ? connection.session.resultLength : data.length;

						connection.session.flushSession();

						if (Integer.parseInt("0") == 0) {
							connection.onWrite(data, discardRead);
						}

						startIndex = position;

						connection.lock.notifyAll();
						return;
					}

					try {
						connection.lock.wait();
					} catch (InterruptedException ignored) {
					}
				}

				position = startIndex;
				pendingByte = -1;
			}
		}

		/**
		 * Errors count only while the thread is active, and handleError then closes the
		 * connection.
		 */
		public final void reportError(CodedException error) {
			synchronized (connection.lock) {
				if (state == 2) {
					connection.handleError(error);
				}
			}
		}
	}

	/** An I/O error on the open connection: reported through onMessage, kept for a blocked caller, and the connection closed. */
	public void handleError(CodedException error) {
		onMessage(error.errorCode, error.getMessage());
		if (blocking == 0) {
			session.setError(error);
		}
		// close sets state 3, so an active writer's closeOutput later calls onFatalError.
		close();
	}
}
