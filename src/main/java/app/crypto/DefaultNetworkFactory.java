/*
 * Creates datagram sockets and opens files positioned for writing, falling back to a plainly bound
 * socket when the reuse-address setup fails.
 */
package app.crypto;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class DefaultNetworkFactory extends DefaultSocketOptions implements SocketConfigurer {

	@Override
	public boolean isBound(DatagramSocket s) {
		try {
			// Reports the reuse-address setting, or false if the socket throws.
			return s.getReuseAddress();
		} catch (Throwable t) {
			return false;
		}
	}

	@Override
	public DatagramSocket createDatagramSocket(InetAddress ip, int port, boolean ra) throws IOException {
		try {
			// The socket is created unbound so reuse-address can be set before bind; any failure
			// retries with the binding constructor, which skips the reuse flag.
			DatagramSocket s = new DatagramSocket(null);
			s.setReuseAddress(ra);
			s.bind(new InetSocketAddress(ip, port));
			return s;
		} catch (Throwable t) {
			return new DatagramSocket(port, ip);
		}
	}

	@Override
	public RandomAccessFile openFile(String path, long index) throws IOException {
		RandomAccessFile f = new RandomAccessFile(path, StringDecoder.instance.decode(28, ""));
		f.seek(index);
		// Setting the length to the seek position drops every byte after it.
		f.setLength(index);
		return f;
	}

}
