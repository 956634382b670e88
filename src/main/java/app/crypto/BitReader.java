package app.crypto;

public class BitReader
{	public byte[] data;
	public int pos = 0, end = 0;
	public int bitBuffer = 0, bitCount = 0;
	
	/**This method returns the next n bits without consuming them, or -1 if there
	* is not enough data. Returns the bits as the n least-significant bits of an int.
	*/
	public int peekBits(int n)
	{	int data0, data1;
		// When fewer than n bits are buffered, up to two bytes are loaded little-endian above the
		// existing bits, e.g. bytes 0x34,0x12 into an empty buffer give 0x1234.
		if (bitCount < n)
		{	if (pos == end) return -1;
			else if (pos == end - 1)
			{	if (bitCount + 8 >= n)
				{	bitBuffer |= (this.data[pos++]&0xFF) << bitCount;
					bitCount += 8;
				}
				else return -1;
			}
			else
			{	data0 = (data[pos++]&0xFF); data1 = (data[pos++]&0xFF);
				bitBuffer |= (data0|(data1<<8)) << bitCount;
				bitCount += 16;
			}
		}
		// Bits are taken least-significant first; peekBits(4) on 0x1234 returns 0x4.
		return bitBuffer & ((1<<n)-1);
	}
	/**
	 * No bounds check, so call this only after a successful peekBits(n).
	 */
	public void skipBits(int n)
	{	bitBuffer = bitBuffer>>n; bitCount = bitCount - n;
	}
	public int readBits(int n) throws CodedException
	{	int res = peekBits(n);
		if (res != -1) skipBits(n);
		return res;
	}
	public int readBitsSafe(int n)
	{	int res = peekBits(n);
		if (res != -1) skipBits(n);
		return res;
	}
	/**
	 * Counts only whole bytes in the bit buffer.
	 */
	public int available()
	{	return (end - pos) + (bitCount >> 3);
	}
	public void alignToByte()
	{	bitBuffer = bitBuffer>>(bitCount&7);
		// Clears the low three bits, e.g. a bitCount of 13 becomes 8.
		bitCount = bitCount & 0xFFF8;
	}
	public boolean isExhausted() {return (pos == end);}
	
	/**Reads up to count bytes, first from the bit buffer and then from the data.
	* Returns the number of bytes read.
	*/
	public int read(byte[] dst, int startIndex, int count)
	{	int originalCount = count;
		// Buffered bytes come out first, low byte first.
		while(bitCount > 0 && count > 0)
		{	dst[startIndex++] = (byte)bitBuffer;
			bitBuffer = bitBuffer>>8;
			bitCount = bitCount-8; count--;
		}
		if (count == 0) return originalCount - count;
		// Here, bitCount should always be 0.
		// Copy min(count, end-pos) bytes.
		int byteCount = (count<=(end-pos))?count:(end-pos);
		System.arraycopy(data, pos, dst, startIndex, byteCount);
		pos = pos + byteCount; count = count-byteCount;
		if (((pos - end)&1) != 0)
		{	bitBuffer = data[pos++] & 0xFF;
			bitCount = 8;
		}
		return originalCount - count;
	}
}
