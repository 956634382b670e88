package app.crypto;

import java.util.Enumeration;

/**
 * Simple tokenizer for items separated by delimiters.
 * Returns consecutive records with delimiters removed.
**/

public class DelimitedTokenizer implements Enumeration
{
	public String text;
	public String delimiters;
	public int position;
	public int nextDelimiter;
	public int limit;
	public boolean dirty;
	public boolean skipLeading;
	public char maxDelimiter;
	public boolean skipRuns = true;

	/**
	 * Create an empty tokenizer with the default separator characters.
	**/

	public DelimitedTokenizer()
	{
		text = "";
		position = 0;
		nextDelimiter = -1;
		dirty = false;
		limit = 0;
		delimiters = strings.StringConstants.getStringConstant(5, "%\u000f\r\u0005\u0005");
		skipLeading = false;
		skipRuns = true;
	}

	/**
	 * Returns the next position at which a non-delimiter
	 * character occurs.
	**/

	public final int skipDelimiters(int n_pos)
	{
		if (delimiters == null)
		{
			delimiters = "";
		}

		if (!skipRuns)
		{
			return n_pos;
		}

		while (!skipLeading && n_pos < limit)
		{
			char ch = text.charAt(n_pos);
			if (ch > maxDelimiter || delimiters.indexOf(ch) < 0) break;
			n_pos++;
		}

		return n_pos;
	}

	/**
	 * True if there are more tokens or records left in this
	 * input buffer.
	**/

	public boolean hasMoreTokens()
	{
		nextDelimiter = skipDelimiters(position);
		return (nextDelimiter < limit);
	}

	/**
	 * Return the next token.
	**/

	public String nextToken()
	{
		int next = nextDelimiter;

		if (next < 0 || dirty)
		{
			next = skipDelimiters(position);
		}

		// Start at the first non-delimiter.
		position = next;
		dirty = false;
		nextDelimiter = -1;

		if (position >= limit)
		{
			return "";
		}

		// Find the next delimiter.
		int start = position;
		for (; position < limit; position++)
		{
			char ch = text.charAt(position);
			if (ch <= maxDelimiter && delimiters.indexOf(ch) >= 0) break;
		}

		// Return a lone delimiter as its own token.
		if (skipLeading && start == position)
		{
			char ch = text.charAt(position);
			if (ch <= maxDelimiter && delimiters.indexOf(ch) >= 0)
			{
				position++;
			}
		}

		if (!skipRuns)
		{
			// Step past the delimiter that ends the field.
			return text.substring(start, ++position - 1);
		}

		return text.substring(start, position);
	}

	/**
	 * True if there are more tokens or records left in this
	 * input buffer (Enumeration interface).
	**/

	@Override public boolean hasMoreElements()
	{
		return hasMoreTokens();
	}

	/**
	 * Return the next token or record (Enumeration interface).
	**/

	@Override public Object nextElement()
	{
		return nextToken();
	}
}
