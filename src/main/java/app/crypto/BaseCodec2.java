/*
 * Runs a UDP session over a DatagramSocket that is configured while closed (state 1) and used
 * while open (state 2), with every change guarded by the inherited lock. setConnected(true) calls
 * openSocket to build the socket and a shared outgoing packet, then starts a ReceiveThread. That
 * thread loops on receive, copies each datagram, waits while ready is false, and passes the copy
 * to the listener through sendTo. write sends through the same packet, and closeSocket stops the
 * thread and releases the socket. handleCommand maps directives onto the getters and setters,
 * either reading a value back as text or setting it.
 */
package app.crypto;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import text.Strings;

public class BaseCodec2 extends StreamSession {
  // 1 = closed, 2 = open
  public int                      state             = 1;
  public DatagramSocket           socket            = null;
  /**
   * Outgoing datagram built by openSocket for the remote address and port; write puts new data
   * into it for each send, setRemoteHost and setRemotePort retarget it while open, and it is null
   * while closed.
   */
  public DatagramPacket           packet;
  public ReceiveThread            receiveThread;
  public String                   remoteHost        = "";
  public int                      remotePort        = 0;
  public String                   localAddress      = "";
  public int                      localPort         = 0;
  /**
   * The receive thread reads this on every loop pass, so a change takes effect on the next
   * datagram without reopening the socket.
   */
  public int                      receiveBufferSize = 2048;
  public int                      sendBufferSize    = 2048;
  /**
   * Flow gate for delivery: while false the receive thread holds each received datagram instead of
   * passing it to the listener.
   */
  public boolean                  ready             = true;
  public boolean                  multicast         = false;
  /**
   * Only stored and reported by handleCommand; openSocket applies its own fixed 100 ms receive
   * timeout.
   */
  public int                      soTimeout         = 2048;
  public int                      ttl               = 1;
  public boolean                  broadcast         = false;
  /**
   * When true, the receive thread tries to reopen the socket after an error with code 700 and one
   * particular message.
   */
  public boolean                  autoReconnect     = false;
  /**
   * Set only when the constructor's handler is a KeyParams2; otherwise it stays null and received
   * data and errors are dropped.
   */
  public KeyParams2               listener          = null;

  public BaseCodec2(Object handler, Object source) {
    super(source);
    if (handler instanceof KeyParams2) {
      listener = (KeyParams2) handler;
    }
  }

  /**
   * Connecting while already open throws 104; disconnecting while closed does nothing.
   */
  public void setConnected(boolean connect) throws CodedException {
    synchronized (lock) {
      if (connect) {
        if (state == 2)
          throw new CodedException(104, Strings.get(5, ""));
        try {
          openSocket();
          receiveThread = new ReceiveThread(daemon);
          receiveThread.start();
          // State becomes 2 only after the socket is open and the thread has started, so any
          // failure before this point leaves the session closed.
          state = 2;
        } catch (IOException ex) {
          closeSocket();	// Clean it up!
          throw new CodedException(ex);
        }
      }
      else {
        if (state == 2)
          closeSocket();
      }
    }
  }

  /**
   * Rejected while open because openSocket reads this flag only when it connects.
   */
  public void setMulticast(boolean multiCast) throws CodedException {
    synchronized (lock) {
      if (state == 2) {
        throw new CodedException(117, Strings.get("", 5));
      }
      this.multicast = multiCast;
    }
  }

  public void setReady(boolean ready) {
    synchronized (lock) {
      this.ready = ready;
      // Wakes a receive thread that is blocked in lock.wait(100), so delivery resumes at once
      // instead of on the next poll.
      lock.notifyAll();
    }
  }

  public void setSoTimeout(int value) throws CodedException {
    synchronized (lock) {
      if (state == 2)
        throw new CodedException(112, Strings.get(157, ""));
      this.soTimeout = value;
    }
  }

  /**
   * A null buffer or zero length returns silently, even while closed; otherwise the session must
   * be open, or error 109 is thrown.
   */
  public void write(byte[] buffer, int offset, int length) throws CodedException {
    if (buffer == null || length == 0)
      return;
    synchronized (lock) {
      if (state != 2) {
        throw new CodedException(109, Strings.get("", 189));
      }
      try {
        // Sending under the lock keeps setRemoteHost and setRemotePort from retargeting the shared
        // packet during a send.
        logger.setPacketData(packet, buffer, offset, length);
        socket.send(packet);
        refreshDeadline();
      }
      catch (IOException ex) {
        throw new CodedException(ex);
      }
    }
  }

  public void setBroadcast(boolean opt) throws CodedException {
    synchronized (lock) {
      if (state == 2) {
        throw new CodedException(113, Strings.get("", 134));
      }
      this.broadcast = opt;
    }
  }

  /**
   * While open, the size is also applied to the live socket first; if that fails, the exception is
   * thrown and the stored value stays unchanged.
   */
  public void setReceiveBufferSize(int size) throws CodedException {
    synchronized (lock) {
      if (state == 2) {
        try {
          logger.setSendBufferSize(socket, size);
        }
        catch (SocketException ex) {
          throw new CodedException(ex);
        }
      }
      this.receiveBufferSize = size;
    }
  }

  /**
   * Same pattern as setReceiveBufferSize: while open the live socket is updated first, and a
   * failure leaves the field unchanged.
   */
  public void setSendBufferSize(int size) throws CodedException {
    synchronized (lock) {
      if (state == 2) {
        try {
          logger.setReceiveBufferSize(socket, size);
        }
        catch (SocketException ex) {
          throw new CodedException(ex);
        }
      }
      this.sendBufferSize = size;
    }
  }

  @Override
  public String handleCommand(Directive directive) throws CodedException {
    if (directive.matches(Strings.get("", 357))) {
          if (directive.valueless) {
              return "" + 0;
          } else {
              // The argument is still parsed before the option is refused with 702.
              directive.getIntArgument();
              throw new CodedException(702, Strings.get("", 4));
          }
      } else if (directive.matches(Strings.get("", 43))) {
          if (directive.valueless) {
              return "" + broadcast;
          } else {
          setBroadcast(directive.isAffirmative());
          return "";
          }
      } else if (directive.matches(Strings.get("", -47))) {
          if (directive.valueless) {
              return "" + multicast;
          } else {
          setMulticast(directive.isAffirmative());
          return "";
       }
      } else if (directive.matches(Strings.get("", 41))) {
          if (directive.valueless) {
              return "" + soTimeout;
          } else {
          setSoTimeout(directive.getIntArgument());
          return "";
       }
      } else if (directive.matches(Strings.get("", 5))) {
          if (directive.valueless) {
              return "" + receiveBufferSize;
          } else {
              setReceiveBufferSize(directive.getIntArgument());
          return "";
          }
      } else if (directive.matches(Strings.get("", 73))) {
          if (directive.valueless) {
              return "" + sendBufferSize;
          } else {
          setSendBufferSize(directive.getIntArgument());
          return "";
       }
      } else if (directive.matches(Strings.get("", 80))) {
          return "";
      } else if (directive.matches(Strings.get("", 104))) {
          if (directive.valueless) {
              return "" + socket;
          } else {
          throw new CodedException(702, Strings.get(3, ""));
       }
      } else if (directive.matches(Strings.get("", 6))) {
          if (directive.valueless) {
              return "" + 0;
          } else {
              directive.getIntArgument();
              throw new CodedException(702, Strings.get(3, ""));
          }
      } else if (directive.matches(Strings.get("", 4))) {
          if (directive.valueless) {
              return autoReconnect ? Strings.get("", 12) : Strings.get("", -15);
          } else {
          autoReconnect = directive.isAffirmative();
          return "";
       }
      } else if (directive.matches(Strings.get("", 184))) {
          if (directive.valueless) {
              return getLocalAddress();
          } else {
          setLocalAddress(directive.argument);
       }
      } else if (directive.matches(Strings.get("", 4))) {
          if (directive.valueless) {
              return "" + getLocalPort();
          } else {
          setLocalPort(directive.getIntArgument());
       }
      } else if (directive.matches(Strings.get("", 4))) {
          if (directive.valueless) {
              return "" + getStatus();
          } else {
          setStatus(directive.getIntArgument());
       }
      } else if (directive.matches(Strings.get("", 3))) {
          if (directive.valueless) {
              return "" + ready;
          } else {
          setReady(directive.isAffirmative());
       }
      } else {
          return super.handleCommand(directive);
      }
  
          return "";
     }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (listener != null) listener.onError(errorCode, errorMessage);
    }

    /**
     * Null becomes the empty string. While open, the packet is retargeted at once, unless the
     * socket is in multicast mode (error 114). An unresolvable host throws and keeps the previous
     * remoteHost.
     */
    public void setRemoteHost(String host) throws CodedException {
        synchronized (lock) {
            if (host == null)
                host = "";
            if (state == 2) {
                if (multicast)
                    throw new CodedException(114, Strings.get("", 5));
                try {
                    packet.setAddress(InetAddress.getByName(host));
                }
                catch (UnknownHostException ex) {
                    throw new CodedException(ex);
                }
            }
            this.remoteHost = host;
        }
    }

    /**
     * As with the host, an open socket in multicast mode refuses the change (115); otherwise the
     * packet's port is updated at once.
     */
    public void setRemotePort(int port) throws CodedException {
        synchronized (lock) {
            if (state == 2) {
                if (multicast)
                    throw new CodedException(115, Strings.get(153, ""));
                packet.setPort(port);
            }
            this.remotePort = port;
        }
    }

    /**
     * Allowed only while closed; an empty value makes openSocket pass a null local address to the
     * socket factory.
     */
    public void setLocalAddress(String aValue) throws CodedException {
        synchronized (lock) {
            if (state == 2) {
                throw new CodedException(107, Strings.get("", 103));
            }
            if (aValue == null)
                aValue = "";
            this.localAddress = aValue;
        }
    }

    /**
     * While open, this reports the address the socket actually bound to, which can differ from the
     * configured localAddress.
     */
    public String getLocalAddress() {
        synchronized (lock) {
            if (state == 2) {
                return socket.getLocalAddress().getHostAddress();
            }
            
    	    return localAddress;
	     }
     }

    public void setLocalPort(int aValue) throws CodedException {
        synchronized (lock) {
            if (state == 2) {
                throw new CodedException(106, Strings.get(405, ""));
            }
            this.localPort = aValue;
        }
     }

    /**
     * While open, this reports the socket's real local port, which can differ from the configured
     * value.
     */
    public int getLocalPort() {
        synchronized (lock) {
            if (state == 2) {
                return socket.getLocalPort();
            }
            
            return localPort;
        }
        
    }

    /**
     * Callers hold the lock: setConnected and the receive thread both call it from inside
     * synchronized blocks. Any earlier socket is closed first, so a reopen never leaks the old
     * one.
     */
    public final void openSocket() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }

        InetAddress localIpAddress = null, remoteIpAddress = null;

        if (localAddress.length() != 0) {
            localIpAddress = InetAddress.getByName(localAddress);
        }

        remoteIpAddress = InetAddress.getByName(remoteHost);

        // Create the transport
        socket = logger.createDatagramSocket(localIpAddress, localPort, broadcast);

        boolean tmpBroadcast = logger.isBound(socket);
        // The configured broadcast value is replaced by whatever logger.isBound reports for the
        // new socket.
        broadcast = tmpBroadcast;

        // Short timeout; the receive loop retries on InterruptedIOException
        socket.setSoTimeout(100);
        // Multicast mode needs a nonzero remote port (116 otherwise) and connects the socket to
        // that peer. That connection is why setRemoteHost and setRemotePort refuse changes in this
        // mode.
        if (multicast) {
            if (remotePort == 0) {
                throw new CodedException(116, Strings.get(5, ""));
            }
            logger.connectDatagram(socket, remoteIpAddress, remotePort);
        }

        // Buffer sizes
        logger.setReceiveBufferSize(socket, sendBufferSize);
        logger.setSendBufferSize(socket, receiveBufferSize);

        // Starts with empty data; write fills it for each send.
        packet = new DatagramPacket(
                EMPTY_BYTES, 0, remoteIpAddress, remotePort
                );
     }

    /**
     * Must run while holding the lock, because notifyAll needs the monitor. Clearing running and
     * closing the socket makes a blocked receive fail; the thread then sees running false and
     * exits without reporting an error.
     */
    public final void closeSocket() {
        state = 1;

        if (receiveThread != null) {
            receiveThread.running = false;
            receiveThread.owner.lock.notifyAll();
            receiveThread = null;
        }
        if (socket != null) {
            socket.close();
        }
        socket = null;
        packet = null;
     }

    /**
     * Passes a received datagram, with its sender's host and port, to the listener's onDataIn;
     * nothing happens when there is no listener.
     */
    public void sendTo(byte[] buf, String host, int port) {
        if (listener != null) listener.onDataIn(buf, host, port);
    }

    @Override
    public void setStatus(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public int getStatus() {
        return ttl;
    }

    @Override
    public void dispose() {
        synchronized (lock) {
            super.dispose();
            try {
                setConnected(false);
            } catch (CodedException ignore) {
            }
        }
    }

    /**
     * Inner thread tied to the enclosing session through owner; closeSocket stops it by clearing
     * running.
     */
    public class ReceiveThread extends Thread {
        public boolean running = true;
        public final BaseCodec2 owner;

        public ReceiveThread(boolean daemon) {
            owner = BaseCodec2.this;
            setDaemon(daemon);
        }

        @Override
        public void run() {
            int size;
            DatagramPacket packet;
            DatagramSocket source;

            // Takes a snapshot of the buffer size, allocates the receive packet and captures the
            // socket under the lock; it exits at once if closeSocket already ran.
            synchronized (owner.lock) {
                if (!running) return;

                size = owner.receiveBufferSize;
                packet = new DatagramPacket(
                    new byte[owner.receiveBufferSize], owner.receiveBufferSize
                );
                source = owner.socket;
            }

            while (true) {
              try {
                  while (true) {
                      synchronized (owner.lock) {
                          // Example: size 2048 with receiveBufferSize lowered to 1024 only shrinks
                          // the length to 1024, so longer datagrams are cut off. Raised to 4096, a
                          // new 4096-byte array is allocated and size becomes 4096.
                          if (owner.receiveBufferSize < size) {
                              packet.setLength(owner.receiveBufferSize);
                          } else if (owner.receiveBufferSize > size) {
                              // The length can't exceed the current buffer, so allocate a larger one
                              packet.setData(new byte[owner.receiveBufferSize]);
                              size = owner.receiveBufferSize;
                          }
                      }

                      // Receives outside the lock so writers and setters are not blocked; a
                      // timeout raises InterruptedIOException and the outer loop continues.
                      source.receive(packet);
                      // The payload is copied because the packet's array is reused for the next
                      // receive.
                      byte[] raw = new byte[packet.getLength()];
                      System.arraycopy(packet.getData(), 0, raw, 0, raw.length);
                      owner.refreshDeadline();
                      // receive shrinks the length to the datagram just read; without this reset
                      // the next datagram would be cut to that length.
                      packet.setLength(size);

                      synchronized (owner.lock) {
                          // Wait until we're a) marked ok to continue, or
                          // b) shutting down this thread.
                          while (running && !owner.ready) {
                              try {
                                  // wait releases the lock so setReady and closeSocket can run;
                                  // the 100 ms limit also rechecks running.
                                  owner.lock.wait(100);
                              } catch (InterruptedException ignore) {
                              }
                          }

                          // Delivery runs while holding the lock, so the listener callback blocks
                          // writers and setters until it returns.
                          owner.sendTo(raw, packet.getAddress().getHostAddress(), packet.getPort());

                          if (!running) return;
                      }
                  }
              } catch (InterruptedIOException e) {
                  // Receive timed out; keep listening
                  continue;
              } catch (IOException e) {
                  // Error on the socket => report if we are not trying
                  // to shut down under normal conditions.
                  synchronized (owner.lock) {
                      // Errors that come from closeSocket closing the socket arrive with running
                      // false and are not reported.
                      if (running) {
                          CodedException cx = new CodedException(e);
                          owner.onError(cx.errorCode, cx.getMessage());
                          if (owner.autoReconnect &&
                                  cx.errorCode == 700 &&
                                  cx.getMessage().equalsIgnoreCase(Strings.get(2, ""))) try {
                              // Try to reopen the socket
                              owner.openSocket();
                              // The local socket reference has to follow the reopened socket, or
                              // receive would keep using the closed one.
                              source = owner.socket;
                          } catch (IOException ignore) {
                          }

                          continue;
                      }
                  }
              }
              // Reached only when an IOException arrives after running was cleared.
              return;
            }
        }
    }

}
