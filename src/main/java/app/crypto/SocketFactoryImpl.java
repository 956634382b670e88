/*
 * Configures sockets and datagram packets, and opens files. openFile either recreates the file
 * empty or keeps only its first truncLen bytes. It keeps that prefix by renaming the file to a
 * temporary name, copying the prefix back and deleting the temporary file. The returned file is
 * positioned at truncLen.
 */
package app.crypto;

import app.common.util.storage.BitOps;
import app.text.StringDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketFactoryImpl implements SocketConfigurer {
	@Override
	public void setSocketTimeout(Socket sock, int ms) throws SocketException {
		// nothing
	}

	@Override
	public void setSoLinger(Socket sock, int linger) throws SocketException {
		// nothing
	}

	@Override
	public DatagramSocket createDatagramSocket(InetAddress localAddr, int localPort, boolean reuse) throws IOException {
		DatagramSocket ret = new DatagramSocket(localPort, localAddr);
		return ret;
	}

	@Override
	public void connectDatagram(DatagramSocket sock, InetAddress addr, int port) throws IllegalArgumentException, SecurityException {
		// nothing
	}

	@Override
	public void setSendBufferSize(DatagramSocket socket, int size) throws SocketException {
		// nothing
	}

	@Override
	public void setReceiveBufferSize(DatagramSocket socket, int size) throws SocketException {
		// nothing
	}

	@Override
	public boolean isBound(DatagramSocket socket) {
		return false; // not implemented
	}

	@Override
	public void setPacketData(DatagramPacket packet, byte[] data, int off, int len) {
		// copies the slice so the packet owns its data
		byte[] temp = new byte[len];
		System.arraycopy(data, off, temp, 0, len);
		packet.setData(temp);
		packet.setLength(len);
	}
	
	/**
	 * Suffix counter for temporary names, shared by all instances and incremented on each rename.
	 */
	public static int fileCounter = 0;
	
	@Override
	public RandomAccessFile openFile(String filename, long truncLen) throws IOException {
		final int blckSz = 4096;
		File f = new File(filename);
		// A zero length discards the old contents entirely by deleting the file before opening it.
		if (truncLen == 0L) {
			// trunc instead
			if (f.exists()) {
				f.delete();
			}
			return new RandomAccessFile(filename, StringDecoder.decode(1575, "u\u007f"));
		}
		//else copy the previous contents in a new file
		if (f.exists()) {
			// The temporary name is built from filename and the current counter.
			File f2 = new File(BitOps.builder(filename).append(fileCounter++).toString()); // a new temp file
			f.renameTo(f2);
			FileInputStream fis = new FileInputStream(f2);
			FileOutputStream fos = new FileOutputStream(filename);
			byte[] buffer = new byte[blckSz];
			int len, lenToEof = 0;
			long copySz = 0L;
			// A file shorter than truncLen is copied whole, and the loop ends at end of stream.
			while ((len = fis.read(buffer)) != -1) {
				boolean lastBlck = false;
				copySz += len;
				// Once the running total reaches truncLen, the overshoot is dropped from this
				// block. For example, truncLen 5000 with two full 4096-byte reads gives copySz
				// 8192 and lenToEof 3192, so 904 bytes are written, 5000 in all.
				if (copySz >= truncLen) {
					lenToEof = (int) (copySz - truncLen);
					lastBlck = true;
				}
				fos.write(buffer, 0, len - lenToEof);
				if (lastBlck) {
					break;
				}
			}
			fos.close();
			fis.close();
			f2.delete();
		}
		RandomAccessFile raf = new RandomAccessFile(filename, StringDecoder.decode(43, "y{"));
		// Positions at truncLen so writes continue after the kept prefix, even when the file was
		// missing or shorter.
		raf.seek(truncLen);
		return raf;
	}

}
