/*
 * Implements SocketOps by forwarding each call to a java.net socket, packet or file method with
 * little logic of its own. The buffer-size setters share one rule: a requested size of 2048 or
 * less is ignored, so the socket keeps its current buffer. Datagram sockets are created bound to
 * the given local address and port. openFile opens a random-access file and resizes it to the
 * requested length.
 */
package app.crypto;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import text.StringDecoder;

public class DefaultSocketOptions implements SocketOps {
   @Override
   public boolean isBound(DatagramSocket socket) {
      return false;
   }

   @Override
   public void setSocketTimeout(Socket socket, int level) throws SocketException {
      if(level > 2048) {
         socket.setReceiveBufferSize(level);
      }
   }

   @Override
   public void setSoLinger(Socket socket, int level) throws SocketException {
      if(level > 2048) {
         socket.setSendBufferSize(level);
      }
   }

   @Override
   public DatagramSocket createDatagramSocket(InetAddress address, int port, boolean flag) throws IOException {
      // DatagramSocket's constructor takes the port before the address, and a null address binds
      // to the wildcard address.
      return new DatagramSocket(port, address);
   }

   @Override
   public void connectDatagram(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException {
      socket.connect(address, port);
   }

   @Override
   public void setSendBufferSize(DatagramSocket socket, int level) throws SocketException {
      if(level > 2048) {
         socket.setReceiveBufferSize(level);
      }

   }

   @Override
   public void setReceiveBufferSize(DatagramSocket socket, int level) throws SocketException {
      if(level > 2048) {
         socket.setSendBufferSize(level);
      }

   }

   @Override
   public void setPacketData(DatagramPacket packet, byte[] data, int offset, int length) {
      packet.setData(data, offset, length);
   }

   @Override
   public RandomAccessFile openFile(String path, long length) throws IOException {
      RandomAccessFile file = new RandomAccessFile(path, StringDecoder.decode(1617, "#%"));
      if(Integer.parseInt("0") != 0) {
         file = null;
      } else {
         // Seeking first leaves the file pointer at the target length, so later writes land just
         // after the resized region.
         file.seek(length);
      }

      // setLength truncates or extends the file, and the pointer stays at the new length in both
      // cases.
      file.setLength(length);
      return file;
   }
}
