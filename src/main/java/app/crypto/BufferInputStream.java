/*
 * Returns the bytes of a ByteStringBuilder one at a time. position holds the index of the last
 * byte returned and is -1 before the first read. Running past the end, or closing, sets position
 * back to -1 and calls resizeToCapacity on the buffer, so the same stream can be refilled and read
 * again.
 */
package app.crypto;

import java.io.IOException;
import java.io.InputStream;

public class BufferInputStream extends InputStream
{
    public ByteStringBuilder buffer = new ByteStringBuilder();
    public int position = -1;

    @Override
    public int read() throws IOException
    {
        position++;

        int temp = position;
        if (temp >= 0)
        {
            if (temp < buffer.length)
            {
                return (buffer.byteAt(position) & 0xFF);
            }
        }

        position = -1;
        buffer.resizeToCapacity();
        return -1;
    }

    @Override
    public int available() throws IOException
    {
        if (position < 0)
            return buffer.length;

        int total = buffer.length - position;
        // position is the index already returned, so with length 5 and position 1 the bytes at
        // 2..4 remain: 5 - 1 - 1 = 3.
        return total - 1;
    }

    @Override
    public void close() throws IOException
    {
        buffer.resizeToCapacity();
        position = -1;
    }
}
