/*
 * Collects single bytes in a 1000-byte buffer and passes byte arrays straight through to the
 * stream, always writing any buffered bytes first so output keeps call order; flush empties the
 * buffer and then flushes the stream.
 */
package app.crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class BufferedOutput {
	/** Underlying output stream. */
	public OutputStream out;

	/** Output buffer. */
	public byte[] buffer;

	/** The current buffer counter. */
	public int count;

	/** Indicates if this stream is closed. */
	public boolean closed = false;

	public BufferedOutput( OutputStream os ) {
		new Vector<>();
		new Vector<>();
		out = os;
		buffer = new byte[1000];
		count = 0;
	}

	public void write( byte[] b, int s, int l ) throws IOException {
		if( ( count > 0 ) && ( out != null ) ) {
			out.write( buffer, 0, count );
		}

		// count is reset even when out is null, so buffered bytes are dropped then, not kept.
		count = 0;

		if( ( l != 0 ) && ( out != null ) ) {
			out.write( b, s, l );
		}
	}

	public void writeByte( int v ) throws IOException {
		if( count == buffer.length ) {
			if( out != null ) {
				out.write( buffer, 0, buffer.length );
			}

			count = 0;
		}

		buffer[count++] = (byte)v;
	}

	public void flush() throws IOException {
		write( null, 0, 0 );

		if( out != null ) {
			out.flush();
		}
	}

};
