/*
 * Declares socket, datagram and file operations as one interface: timeouts, linger and buffer
 * sizes for sockets, creating, bind-checking and connecting datagram sockets, setting packet data,
 * and opening a random access file with a given length.
 */
package app.crypto;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public interface SocketConfigurer
{
  boolean isBound(DatagramSocket dg);
  void setSocketTimeout(Socket s, int i) throws SocketException;
  void setSoLinger(Socket s, int i) throws SocketException;
  DatagramSocket createDatagramSocket(InetAddress addr, int port,
      boolean wait) throws IOException;
  void connectDatagram(DatagramSocket sock, InetAddress inet, int i)
      throws IllegalArgumentException, SecurityException;
  void setSendBufferSize(DatagramSocket sock, int length)
      throws SocketException;
  void setReceiveBufferSize(DatagramSocket sock, int length)
      throws SocketException;
  void setPacketData(DatagramPacket dgram, byte[] binary, int b, int c);
  RandomAccessFile openFile(String filename, long length)
      throws IOException;
}
