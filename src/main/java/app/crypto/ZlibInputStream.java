/*
 * Reads a zlib-wrapped stream. The two-byte header is checked at construction or before the first
 * read, each decoded chunk updates a running checksum, and finish compares that checksum with the
 * four trailing bytes.
 */
package app.crypto;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream extends DecodingInputStream {

	public boolean headerRead = false;
	public Adler32Checksum checksum = new Adler32Checksum();

	public ZlibInputStream(InputStream i, boolean read) throws IOException {
		super(i, new CrcEngine(), 4096);
		if (read)
			readZlibHeader();
	}

	public void readZlibHeader() throws IOException {
		int a = source.read();
		if (a == -1)
			throw new IOException(StringDecoder.instance.lookup("", 3));
		int b = source.read();
		if (b == -1) {
			throw new IOException(StringDecoder.instance.lookup("", 945));
		}
		// Under the zlib header format, the low nibble of a must name deflate (8), a above 127
		// means a window over 32K, bit 32 of b flags a preset dictionary, and a*256+b must be a
		// multiple of 31, e.g. 0x78 0x9C gives 30876 = 31 × 996.
		if ((a & 15) != 8) {
			throw new IOException(StringDecoder.instance.lookup("", 3));
		} else if (a > 127) {
			throw new IOException(StringDecoder.instance.lookup("", -37));
		} else if ((b & 32) == 32) {
			throw new IOException(StringDecoder.instance.lookup("", 6));
		} else if (((a << 8) + b) % 31 != 0) {
			throw new IOException(StringDecoder.instance.lookup("", 341));
		} else
			position += 2L;
		headerRead = true;
	}

	@Override
	public int read(byte[] buf, int off, int lim) throws IOException {
		if (!headerRead) {
			readZlibHeader();
		}

		int num = super.read(buf, off, lim);
		if (num > 0) {
			checksum.update(buf, off, num);
		}

		return num;
	}

	@Override
	public void finish() throws IOException {
		// the stream ends with the checksum of the decoded data
		byte[] actual = readBytes(4);
		byte[] expected = checksum.toBytes();
		for (int i = 0; i < actual.length; i++) {
			if (actual[i] != expected[i]) {
				throw new CodedException(127, StringDecoder.instance.lookup("", 999));
			}
		}
	}

}
