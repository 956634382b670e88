package app.crypto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that can be re-opened to read additional files
 * with a similar naming convention.
 * The reopen condition applies if the file name contains a contiguous
 * string of one or more question marks. For example,
 * "testfile1.log" would be opened directly and "testfile?.log"
 * would be opened as testfile0.log, then testfile1.log, and so forth.
**/

public class ReopenableFileInputStream extends InputStream
{
	// Input stream and reopen condition.
	public InputStream stream;
	public String path = "";

	// If true, open the next file when the current one is exhausted.
	public boolean reopenOnEof = false;

	// Rolling counter for reopening files.
	public int reopenCount = 0;

	/**
	 * Prepare to open a file with the given name.
	**/

	public ReopenableFileInputStream
		(String file_path)
		throws CodedException
	{
		path = file_path;
		openFile(path);
	}

	/**
	 * Read the input stream, re-opening if necessary. Will
	 * return an EOF (-1) condition only if the file cannot
	 * be re-opened or other stream errors occur.
	**/

	@Override public int read()
		throws IOException
	{
		// Open the next file if nothing is left to read.
		boolean is_missing = reopenOnEof && (available() == 0);
		if (is_missing) openFile(path);
		return (stream == null ? -1 : stream.read());
	}

	/**
	 * Read the input stream into the given buffer.
	**/

	@Override public int read(byte[] array)
		throws IOException
	{
		return read(array, 0, array.length);
    }

	/**
	 * Read the input stream into the given buffer.
	**/

	@Override public int read(byte[] array, int start, int len)
		throws IOException
	{
		if (array == null)
		{
			throw new NullPointerException();
		}

		if (start < 0 || start > array.length ||
			len < 0 || (start + len) > array.length ||
			(start + len) < 0)
		{
			throw new IndexOutOfBoundsException();
		}

		if (len == 0)
		{
			return 0;
		}

		int ch = read();

		if (ch == -1)
		{
			return -1;
		}

		array[start] = (byte)ch;
		int idx = 1;

		// Read as many bytes as possible.
		try
		{
			for (; idx < len; idx++)
			{
				ch = read();
				if (ch == -1) break;
				array[start + idx] = (byte)ch;
			}
		}

		catch (IOException ex)
		{}

		return idx;
	}

	/**
	 * Skip a certain number of bytes.
	**/

	@Override public long skip(long n)
		throws IOException
	{
		return stream.skip(n);
	}

	/**
	 * Get the number of bytes available to read.
	**/

	@Override public int available()
		throws IOException
	{
		boolean is_available = reopenOnEof && (stream.available() == 0);
		if (is_available) openFile(path);
		return (stream == null ? 0 : stream.available());
	}

	/**
	 * Close the stream.
	**/

	@Override public void close()
		throws IOException
	{
		if (stream != null) stream.close();
	}

	/**
	 * Mark current stream position if supported.
	**/

	@Override public void mark(int readlimit)
	{
		stream.mark(readlimit);
	}

	/**
	 * Reset current stream position.
	**/

	@Override public void reset()
		throws IOException
	{
		stream.reset();
	}

	/**
	 * Determines whether mark/reset is supported.
	**/

	@Override public boolean markSupported()
	{
		return stream.markSupported();
	}

	/**
	 * Attempts to open the named file or generates an exception
	 * if the file does not exist.
	**/

	public final void openFile(String filename)
		throws CodedException
	{
		// Clean up old input stream if necessary.
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}

		catch (IOException ex)
		{
			throw new CodedException(304,
				lib.util.text.storage.BitOps.decode(208, "r\u007f",
				lib.util.text.storage.BitOps.appendDecoded(247, "\u0012*+5)|>20shld$cokm)(", new StringBuilder(), filename)));
		}

		// Record and expand any "?" characters in the filename.
		if (filename.indexOf("?") > 0)
		{
			reopenOnEof = true;
			int question_ix = filename.indexOf("?");
			int reopen_limit = 0;

			for (int pos = question_ix;
				pos < filename.length() && filename.charAt(pos) == '?';
				pos++)
			{
				reopen_limit++;
			}

			// Format the rolling counter with leading zeroes as needed.
			String out_str = new StringBuilder("").append(reopenCount).toString();

			while (reopen_limit > out_str.length())
			{
				out_str = new StringBuilder("0").append(out_str).toString();
			}

			// Substitute the formatted counter value.
			filename = new StringBuilder(filename.substring(0, question_ix)).append(out_str).append(filename.substring(question_ix +
				reopen_limit)).toString();
			reopenCount++;
		}

		boolean is_file = (new File(filename)).exists();

		if (reopenCount <= 1 && !is_file)
		{
			throw new CodedException(4,
				lib.util.text.storage.BitOps.decode(45, "/.k\u007fta3zzb7}ashh3", lib.util.text.storage.BitOps.appendDecoded(6, "@ndl*)", new StringBuilder(), filename)));
		}

		// Attempt to open a buffered file stream.
		try
		{
			stream = new BufferedInputStream(new FileInputStream(filename));
		}

		catch (IOException e)
		{
			// After a reopen, stop reopening and roll the counter back.
			if (reopenCount > 1)
			{
				stream = null;
				reopenOnEof = false;
				reopenCount--;
			}

			else
			{
				throw new CodedException(4,
					lib.util.text.storage.BitOps.decode(3, "!$ciu({ojhd`h>",
					lib.util.text.storage.BitOps.appendDecoded(-56, "\u000b($%#9n  4<s2<:2x{", new StringBuilder(), filename)));
			}
		}
	}
}
