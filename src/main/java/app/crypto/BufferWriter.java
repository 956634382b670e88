/*
 * Reads and writes ASN.1 encodings that use single-byte tags, lengths of up to four bytes and the
 * indefinite-length form. As a reader, it moves a cursor (data, pos, limit) through headers with
 * readHeader and readByte. hasNext looks ahead and restores the cursor, seekTo skips whole
 * elements, and readValue joins the parts of indefinite constructed values through child readers
 * that write their position back to the parent. As a writer, it appends to buffer: beginTagged and
 * finishContainer bracket nested containers by stacking header offsets and patching each length
 * when its content is complete, so each begin needs a matching finish in reverse order. A tree
 * mode (parseChildren, parseAll) splits an element into child readers using parseNodeBounds.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import app.strings.StringDecoder;

public class BufferWriter {
	// This is for reading and writing ASN.1
	
	public byte[] data = BaseCodec.EMPTY_BYTES;
	/**
	 * Read cursor into data; each header and content read advances it.
	 */
	public int pos = 0;
	/**
	 * Position just after the last element skipped by seekTo; extractContent reuses it as the byte
	 * count of the leading element.
	 */
	public int markPos = 0;
	/**
	 * Number of elements seekTo has skipped counting from markPos being 0; a backward seek
	 * restarts from 0.
	 */
	public int depth = 0;
	/**
	 * End of readable bytes; readByte throws error 447 once pos reaches it.
	 */
	public int limit = 0;
	public int tag = 0;
	/**
	 * Content length from the last definite header; indefinite and end-of-contents headers leave
	 * the previous value in place.
	 */
	public int length = 0;
	public boolean indefinite = false;
	/**
	 * Set when this reader was created by an indefinite parent in readValue; hasNext then accepts
	 * any next header without a bounds check.
	 */
	public boolean parentIndefinite = false;
	public boolean endOfContents = false;
	/**
	 * Tag put around buffer by encode and writeNode; 0 means the buffer is emitted bare.
	 */
	public int outerTag = 0;
	
	/**
	 * Write-side output; only the no-argument constructor and reset create it, so readers built
	 * over data have none.
	 */
	public ByteArrayOutputStream buffer = null;
	public BufferWriter parent = null;
	/**
	 * When false, encode emits outerTag in indefinite form with a 00 00 terminator even without a
	 * carried position.
	 */
	public boolean definiteLength = true;
	/**
	 * Offset inside this buffer of a position carried in by writeChunk, passed on through encode.
	 */
	public int prefixLength = 0;
	
	// parsing part
	public Vector offsets = new Vector();
	/**
	 * Filled only by parseChildren; null means not parsed or a primitive element.
	 */
	public Vector children = null;

	public BufferWriter(byte[] initialData, int tag, BufferWriter parent) {
		data = initialData;
		outerTag = tag;
		// Copies the parent's indefinite flag; readValue calls this while the parent has just read
		// an indefinite header.
		parentIndefinite = parent.indefinite;
		limit = initialData.length;
		this.parent = parent;
	}

	public BufferWriter(byte[] initialData, int tag) {
		data = initialData;
		outerTag = tag;
		limit = initialData.length;
	}

	public BufferWriter(byte[] initialData) {
		data = initialData;
		limit = initialData.length;
	}
	
	public BufferWriter() {
		buffer = new ByteArrayOutputStream();
	}

	/**
	 * Each run of digits becomes one number and any other characters act as separators, so
	 * "1.2.840" gives {1, 2, 840}. Values are parsed as long and cast, so a number up to
	 * 4294967295 wraps into a negative int, which getOidString prints back as unsigned.
	 */
	public static int[] parseDotted(String dotted) {
		int v[] = new int[255];
			
		int count = 0;
		int i = 0;
		int mark = 0;
		int len = dotted.length();
	
		while (i < len)	{
			while (i < len && !Character.isDigit(dotted.charAt(i)))
				i ++;
			mark = i;
	
			while (i < len && Character.isDigit(dotted.charAt(i)))
				i ++;
			if (mark != i)
				v[count++] = (int) Long.parseLong(dotted.substring(mark, i));
		}
		int result[] = new int[count];
		System.arraycopy(v, 0, result, 0, count);
		return result;
	}

	/**
	 * Short form for lengths below 128; otherwise 0x80 plus the byte count, then the big-endian
	 * length bytes. Example: 300 is 0x12C, so bytes becomes 2 and the output is tag, 0x82, 0x01,
	 * 0x2C.
	 */
	public static void writeHeader(OutputStream stream, int tag, int length) throws IOException {
		stream.write(tag);

		if (length < 0x80)	{
			stream.write(length);
		}
		else {
			// first count what is needed
			int bytes = 0;
			for (int i = 0; i < 4; i ++) {
				int n = length >>> (i * 8);
				if (n != 0)
					bytes = i + 1;
			}
			// then write it out - we've got the length and bytecount
			stream.write(bytes | 0x80);
			for (int i = bytes; i > 0; i--) {
				stream.write((length >>> ((i * 8) - 8)) & 0xFF);
			}
		}
	}
	
	public static boolean isWellFormed(byte[] data) {
		return validate(data, false);
	}
	
	/**
	 * Breadth-first check over a queue of byte arrays: each item's first element is parsed, its
	 * content is queued if constructed and the bytes after it are queued as a tail. Any exception,
	 * overrun or missing terminator gives false. With doNotCheckTail, only the first item's tail
	 * is skipped, so trailing data after the outer element is ignored.
	 */
	public static boolean validate(byte[] data, boolean doNotCheckTail) {
		// quickly test if parsing is possible
		Vector startItems = new Vector();
		boolean original = true;
		startItems.add(data);
		
		while(startItems.size() > 0) {	
			byte[] item = (byte[]) startItems.get(0);
			startItems.removeElementAt(0);
			
			try {
				int length = 0;
				byte[] child = null, tail = null;
	
				BufferWriter node = new BufferWriter(item);
				node.readHeader();
				length = node.length;
				if (node.indefinite) {
					boolean found = false;
					// step over the inner elements: the end-of-contents that closes this value is the one met with no indefinite value open
					BufferWriter inner = new BufferWriter(node.data);
					inner.pos = node.pos;
					// i holds the offset of the header just read; open counts nested indefinite
					// values so that their own terminators are not taken as this value's.
					for (int i = node.pos, open = 0; i < node.limit - 1; i = inner.pos) {
						inner.readHeader();
						if (inner.endOfContents && open-- == 0) {
							found = true;
							// A constructed value's content runs from the header end to the
							// terminator; i + 2 skips the two terminator bytes for the tail.
							if ((node.tag & 0x20) == 0x20 && i > node.pos) {
								child = ByteArrays.subArray(node.data, node.pos, i - node.pos);
							}							
							if (i + 2 < node.limit) {
								tail = ByteArrays.subArray(node.data, i + 2, node.limit - i - 2);
							}
							break;
						}
						if (inner.indefinite)
							open++;
						else if (!inner.endOfContents)
							inner.pos += inner.length;
					}
					if (!found)
						return false;
				}
				else {
					if (node.pos + length > node.limit)
						return false;
						// split
					if ((node.tag & 0x20) == 0x20 && length > 0)
						child = ByteArrays.subArray(node.data, node.pos, length);
					if (node.pos + length < node.limit)
						tail = ByteArrays.subArray(node.data, node.pos + length, node.limit - node.pos - length);
				} 
				if (child != null)
					startItems.add(child);
				// original is true only for the first item, so later tails are always checked.
				if (tail != null && (!original || !doNotCheckTail))
					startItems.add(tail);
				
			} catch (Exception e) {
				return false;
			}
			original = false;
		}
		return true;
	}
	
	/**
	 * Clears both write and read state; indefinite, children, prefixLength and definiteLength keep
	 * their values.
	 */
	public void reset() {
		buffer = new ByteArrayOutputStream();
		data = BaseCodec.EMPTY_BYTES;
		pos = 0;
		markPos = 0;
		depth = 0;
		limit = 0;
		tag = 0;
		length = 0;
		outerTag = 0;
		parent = null;
		
		offsets.clear();
	}
	
	public int getOuterTag() {
		return outerTag;
	}
	
	public int getTag() {
		return tag;
	}
	
	public boolean isEnd() throws CodedException {
		return !hasNext();
	}

	/**
	 * Peeks one header and restores pos, length and tag afterward, but endOfContents and
	 * indefinite stay as the peek set them. Without an indefinite parent, true needs the whole
	 * content to fit within data.length; error 447 from running out of bytes means no next
	 * element.
	 */
	public boolean hasNext() throws CodedException {
		int oldPos = pos;
		int oldLength = length;
		int oldTag = tag;
		boolean result;
		try {
			if (pos < limit) {
				readHeader();
				if (endOfContents)
					result = false;
				else if (parentIndefinite)
					result = true;
				else
					result = pos + length - 1 < data.length;
			}
			else
				result = false;
		} catch (CodedException e) {
			if (e.errorCode == 447)
				result = false;
			else
				throw e;
		}
		pos = oldPos;
		length = oldLength;
		tag = oldTag;
		return result;
	}
		
	/**
	 * Steps into the next element: data is replaced by a copy of its content and the cursor
	 * restarts at 0.
	 */
	public void advance() throws CodedException {
		readHeader();
		if (pos + length <= data.length) {
			byte[] b = new byte[length];
			System.arraycopy(data, pos, b, 0, length);
			data = b;
			limit = length;
			markPos = pos = depth = 0;
		}
		else {
			throw new CodedException(447, StringDecoder.decode("", -43));
		}
	}
	
	/**
	 * seekTo(1) moves markPos to the end of the first element, whose bytes from offset 0 are
	 * returned. data keeps only what follows, and the cursor restarts. This assumes the first
	 * element starts at offset 0.
	 */
	public byte[] extractContent() throws CodedException {
		if (hasNext()) {
			seekTo(1);
			byte[] contentBuffer = new byte[markPos];
			System.arraycopy(data, 0, contentBuffer, 0, contentBuffer.length);

			limit -= pos;
			byte[] content = data;
			data = new byte[limit];
			System.arraycopy(content, pos, data, 0, limit);

			markPos = pos = depth = tag = length = outerTag = 0;

			return contentBuffer;
		}
		else {
			return null;
		}
	}
	
	public BufferWriter readNextNode() throws CodedException {
		return new BufferWriter(readValue(), tag);
	}
	
	/**
	 * seekTo counts elements from markPos, so i is the number of elements to skip before the one
	 * read.
	 */
	public BufferWriter readNodeAt(int i) throws CodedException {
		seekTo(i);
		return new BufferWriter(readValue(), tag);
	}
	
	/**
	 * Extra leading bytes beyond four must be zero. The sign comes from the first remaining byte:
	 * FF 7F starts at -1, shifts to 0xFFFFFFFF and then 0xFFFFFF7F, giving -129.
	 */
	public int readInt() throws CodedException {
		readHeader();
		if (length > 4) {
			for (int i = 0; i < length - 4; i ++) {
				if (readByte() != 0) 
					throw new CodedException(446, StringDecoder.decode(5, ""));
			}
			length = 4;
		}
		if (pos < limit) {
			int result = 0;
			if ((data[pos] & 0xff & 0x80) != 0)
				result = -1;
			for (int i = 0; i < length; i ++) {
				result <<= 8;
				result |= readByte();
			}
			return result;
		}
		else
			throw new CodedException(447, StringDecoder.decode(5, ""));
	}
	
	/**
	 * Definite values are copied and skipped. For an indefinite constructed value, a child reader
	 * collects each part's content up to 00 00 and returns them joined, so segmented strings come
	 * back as one array.
	 */
	public byte[] readValue() throws CodedException {
		readHeader();
		if (!indefinite) {
			if (pos + length <= data.length) {
				byte[] value = new byte[length];
				System.arraycopy(data, pos, value, 0, length);
				pos += length;
				return value;
			}
			else
				throw new CodedException(447, StringDecoder.decode(65, ""));
		}
		else if ((tag & 0x20) != 0) {
			BufferWriter xs;
			// collect the parts through a child reader over the same data
			pos -= 2;
			readHeader(); // reread header
			xs = new BufferWriter(data, tag, this);			
			xs.pos = pos;
			if (!indefinite)
				xs.limit = pos + length;
			
			ByteStringBuilder buf = new ByteStringBuilder();
			while (!xs.isEnd()) {
				buf.append(xs.readValue());
			}
			if (xs.isEnd()) {
				// move past 00 00
				if (xs.parentIndefinite)
					xs.pos += 2;
				if (xs.parent != null)
					xs.parent.pos = xs.pos;
				return buf.toByteArray();
			}
			else 
				throw new CodedException(446, StringDecoder.decode("", 179));
		}
		else {
			throw new CodedException(446, StringDecoder.decode(-74, ""));
		}
	}
	
	/**
	 * The first content byte is the count of unused bits (0 to 7) and is dropped from the result.
	 */
	public byte[] readBitString() throws CodedException {
		byte[] buffer = readValue();
		if (length == 0 || buffer[0] > 7)
			throw new CodedException(446, StringDecoder.decode("", 38));
		else {
			if (buffer.length == 1)
				return BaseCodec.EMPTY_BYTES;
			else {
				byte[] r = new byte[buffer.length - 1];
				System.arraycopy(buffer, 1, r, 0, r.length);
				return r;			
			}
		}
	}
	
	public String  getOidString() throws CodedException {
		int[] v = readOid();
		StringBuffer buf = new StringBuffer();

        for (int i = 0, len = v.length; i != len; i++)
        {
			// Masking to long prints each arc as unsigned, matching how parseDotted wraps large
			// arcs.
			buf.append(v[i] & 0xffffffffL);
            if (i < len - 1)
            	buf.append('.');
        }

		return buf.toString();		
	}

	/**
	 * Each arc is base-128 with 0x80 marking continuation; before each shift, any of the top seven
	 * bits set would overflow and raises 446. Index 0 is left free so the first subidentifier can
	 * be split into two arcs, which caps the count at 254. Example: 0x2A is 42, giving arcs 1 and
	 * 2.
	 */
	public int[] readOid() throws CodedException {
		int cI = 1;
		int[] oid = null;
		int tmp = 0;

		oid = new int[255];
		
		readHeader();
		
		int bytelen = length;
		if (bytelen == 0) 
			return new int[] {0};
		
		while (bytelen > 0) {
			int oidval = 0;
			int outoflimit = 0;
			do {
				tmp = readByte();
				outoflimit = (oidval & 0xfe000000);
				if (outoflimit != 0) 
					throw new CodedException(446, StringDecoder.decode("", 4));
				
				oidval = oidval << 7;
				oidval += (tmp & 127);
				bytelen--;
			} while ((tmp & 128) != 0);
			if (cI != 255)
				oid[cI++] = oidval;
			else {
				throw new CodedException(446, StringDecoder.decode("", 169));
			}
		}
		int temp[] = new int[cI];
		System.arraycopy(oid, 0, temp, 0, cI);
		oid = temp;
		tmp = oid[1];
		oid[0] = tmp / 40;
		oid[1] = tmp % 40;		
		return oid;
	}

	/**
	 * Only single-byte tags are accepted; low bits 11111 mean a multi-byte tag and raise 305. Both
	 * bytes being 0x00 or 0x20 counts as end-of-contents. A length byte of 0x80 means indefinite,
	 * and 0x81 to 0x84 give one to four length bytes.
	 */
	public void readHeader() throws CodedException {
		tag = readByte();
		if ((tag & 31) != 31) {
			int length_ = readByte();
			endOfContents = (tag & ~0x20) == 0 && (length_ & ~0x20) == 0;
			indefinite = false;

			if (!endOfContents) {
				if ((length_ & 0x80) > 0) { // some length bytes present 
					byte count = (byte)(length_ & ~0x80);
					indefinite = count == 0;
					if (indefinite) {
						return;
					}
					else if (count > 4)
						throw new CodedException(446, StringDecoder.decode("", 2295));

					length = 0;
					for (int i = 0; i < count; i ++) {
						length = (length << 8) | readByte();
					}
				}
				else { // one length byte present
					length = length_;
				}
				// Four length bytes with the top bit set overflow into a negative int.
				if (length < 0)
					throw new CodedException(446, StringDecoder.decode("", 6));
			}
		}
		else
			throw new CodedException(305, StringDecoder.decode("", 4));
	}

	public int readByte() throws CodedException {
		if (pos < limit)
			return data[pos++] & 0xff;
		else
			throw new CodedException(447, StringDecoder.decode(-78, ""));
	}
	
	/**
	 * Forward seeks continue from markPos rather than pos; each step skips one header plus its
	 * content.
	 */
	public void seekTo(int position) throws CodedException {
		if (position < depth) {
			depth = markPos = 0;
		}
		
		pos = markPos;
		while (depth < position) {
			readHeader();
			pos = pos + length;
			depth = depth + 1;
		}
		markPos = pos;
	}
	
	public void writeChunk(ByteCursor chunk) throws CodedException {
		if (chunk.position > 0) {
			// Records where the chunk's carried position lands inside this buffer, counted before
			// the chunk is appended.
			prefixLength = chunk.position + buffer.size();
		}
		try {
			buffer.write(chunk.bytes);
		}
		catch (IOException e) {
			throw new CodedException(e);
		}
	}
	
	public void writeBytes(ByteCursor chunk) throws CodedException {
		writeChunk(chunk);
	}

	public void writeNode(ByteCursor chunk) throws CodedException {
		writeChunk(chunk);
	}

	public void writeBytes(byte[] value) throws CodedException {
		try {
			buffer.write(value);
		}
		catch (IOException e) {
			throw new CodedException(e);
		}
	}
	
	public void writeOctetString(byte[] value) throws CodedException {
		writeTagged(value, 4); // OCTET STRING
	}
	
	public void writeInt(int value) throws CodedException {
		writeIntBytes(value, 2); // INTEGER
	}
	
	/**
	 * Wraps an INTEGER in a context tag: tag 0xA0 with value 5 gives A0 03 02 01 05 once
	 * endContainer patches the length.
	 */
	public void writeInt(int tag, int value) {
		beginTagged(tag);
		writeInt(value);
		endContainer();
	}
	
	public void writeNull() throws CodedException {
		try {
			writeHeader(buffer, 5, 0); // NULL
		}
		catch (IOException e) {
			throw new CodedException(e);
		}		
	}
	
	public void writeOid(String oid) throws CodedException {
		writeOidValues(parseDotted(oid), 6); // OBJECT IDENTIFIER
	}
	
	public void writeOidString(String oid) throws CodedException {
		writeOidValues(parseDotted(oid), 6); // OBJECT IDENTIFIER
	}
	
	/**
	 * 48 is 0x30, the constructed SEQUENCE tag, so encode wraps the buffer as a sequence.
	 */
	public void setConstructed() throws CodedException { 
		outerTag = 48;
	}
	
	/**
	 * Strips leading bytes while the top nine bits are all 0 or all 1, keeping at least one. For
	 * 128 the value shifts twice to 0x00800000 and stops, writing 02 02 00 80; for -1 it shrinks
	 * to the single byte FF.
	 */
	public void writeIntBytes(int number, int tag) throws CodedException {
		int byteCount = 4;
		
		// drop leading bytes that only repeat the sign
		while (((number & 0xff800000) == 0 || (number & 0xff800000) == 0xff800000) && byteCount > 1) {
			byteCount--;
			number <<= 8;
		}
		
		try {
			writeHeader(buffer, tag, byteCount);

			for (int i = 0; i < byteCount; i++) {
				int topmask = 0xFF000000;
				buffer.write((byte)((number & topmask) >>> 24));
				number <<= 8;
			}
		}
		catch (IOException e) {
			throw new CodedException(e);
		}
	}
	
	public void writeTagged(byte[] value, int tag) throws CodedException {
		if (value == null)
			throw new CodedException(445, StringDecoder.decode("", -25));

		try {
			writeHeader(buffer, tag, value.length);
			buffer.write(value);
		}
		catch (IOException e) {
			throw new CodedException(e);
		}
	}
	
	public void writeIntegerBytes(byte[] bytes) throws CodedException {
		writeSignedBytes(bytes, 2); // INTEGER
	}
	
	public void writeSignedBytes(byte[] bytes, int tag) throws CodedException {
		if (bytes == null) {
			throw new CodedException(445, StringDecoder.decode(38, ""));
		}
		
		// A zero byte is added only when there is more than one byte and the first has its top bit
		// set; a single byte is written as is.
		boolean padNeeded = bytes.length > 1 && (bytes[0] & 0xFF) >= 0x80;
		
		try
		{
			writeHeader(buffer, tag, bytes.length + (padNeeded ? 1 : 0));
			if (padNeeded) {
				buffer.write(0);
			}
			buffer.write(bytes);
		}
		catch (IOException e) {
			throw new CodedException(e);
		}
	}
	
	/**
	 * Always prefixes a zero byte, so the value reads back as non-negative.
	 */
	public void writeUnsignedBytes(byte[] bytes, int tag) throws CodedException {
		if (bytes == null || bytes.length == 0)
			throw new CodedException(445, StringDecoder.decode("", 451));
		byte[] copy = new byte[bytes.length + 1];
		copy[0] = 0;
		System.arraycopy(bytes, 0, copy, 1, bytes.length);
		writeTagged(copy, tag);
	}
	
	/**
	 * The first byte must be an unused-bits count, as readBitString expects on reading.
	 */
	public void writeCheckedBytes(byte[] bytes, int tag) throws CodedException {
		if (bytes == null || bytes.length == 0 || bytes[0] > 7)
			throw new CodedException(445, StringDecoder.decode(629, ""));
		writeTagged(bytes, tag);
	}
	
	/**
	 * The node's buffer is wrapped with a definite header of its outerTag when it has one.
	 */
	public void writeNode(BufferWriter node) throws CodedException {
		try {
			if (node.outerTag != 0)
				writeHeader(buffer, node.outerTag, node.buffer.size());
			buffer.write(node.buffer.toByteArray());
		}
		catch (IOException e) {
			throw new CodedException(e);
		}
	}
	
	public byte[] getEncoded() {
		return encode().bytes;
	}

	/**
	 * With a carried position or definiteLength false, the output uses indefinite form (tag, 0x80,
	 * content, 00 00), and the position moves by the two header bytes. Otherwise it gets a
	 * definite header, or none without outerTag.
	 */
	public ByteCursor encode() throws CodedException {
		ByteCursor chunk = new ByteCursor();
		
		if (outerTag != 0) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			try {
				if (prefixLength > 0 || !definiteLength) {
					stream.write(outerTag);
					stream.write(0x80);
					chunk.position = prefixLength + 2;
				}
				else
					writeHeader(stream, outerTag, buffer.size());
				stream.write(buffer.toByteArray());
				if (chunk.position != 0) {
					stream.write(new byte[2]);
				}
				chunk.bytes = stream.toByteArray();
			}
			catch (IOException e) {
				throw new CodedException(e);
			}
		}
		else {
			chunk.bytes = buffer.toByteArray();
			chunk.position = prefixLength;
		}
		
		return chunk;
	}
	// -----------------------------------
	// parsing part

	public void parseAll()	{
		parseChildren();
		for(int i = 0; i < getChildCount(); i++) {
			getChild(i).parseAll();
		}		
	}
	
	/**
	 * The element at pos must end exactly at limit. Each constructed child becomes a reader over a
	 * copy of its full encoding with its tag set; an indefinite parent's terminator lies beyond
	 * childTags and is not included.
	 */
	public void parseChildren()	{
		int[] tagv = new int[1];
		int[] lenInTag = new int[1];
		int[] childTags = new int[1];
		int[] childStarts = new int[1];
		int[] childEnds = new int[1];
		int[] start = new int[1];
		int[] end = new int[1];
		
		BufferWriter node = this;
		if (!node.parseNodeBounds(node.pos, node.limit, tagv, lenInTag, childTags, childStarts, childEnds))
			throw new CodedException(446, StringDecoder.decode(3, ""));
		if (childEnds[0] != node.limit)
				throw new CodedException(446, StringDecoder.decode(209, ""));

		node.tag = tagv[0];
		
		if ((node.tag & 0x20) == 0x20) {
			node.children = new Vector();

			start[0] = lenInTag[0];
			end[0] = childTags[0];			

			while (start[0] < end[0]) {
				if (node.parseNodeBounds(start[0], end[0], tagv, lenInTag, childTags, childStarts, childEnds)) {
					BufferWriter child = new BufferWriter(ByteArrays.subArray(node.data, childStarts[0], childEnds[0] - childStarts[0]));
					child.tag = tagv[0];
					node.children.add(child);
					start[0] = childEnds[0];
				}
				else
					throw new CodedException(446, StringDecoder.decode(158, ""));
			}
		}
	}
	
	/**
	 * Returns the first child with a matching tag, or null; parseChildren must have run first.
	 */
	public BufferWriter findChild(int tag) {
		for(int i = 0; i < getChildCount(); i++) {
			if (getChild(i).tag == tag)
				return getChild(i);
		}
		return null;
	}

	public int getChildCount() {
		return children == null ? 0 : children.size();
	}
	
	public BufferWriter getChild(int i) {
		return (BufferWriter) children.get(i);
	}

	/**
	 * Writes the tag and 0x80, which finishContainer later replaces with the real length or keeps
	 * as the indefinite marker.
	 */
	public void beginTagged(int tag) {
		int position = buffer.size();
		offsets.add(position);
		try {
			// length byte is a placeholder until the container is finished
			buffer.write(new byte[] { (byte) tag, (byte) 0x80 });
		}
		catch (Exception e) {
			throw new CodedException(e);
		}
	}

	public void endContainer()
	{
		finishContainer(false);
	}

	/**
	 * Pops the most recent offset, so containers close innermost first. Inserting long-form length
	 * bytes shifts only later content, leaving outer offsets valid. Example: 300 content bytes
	 * fill lengthBuffer with 01 2C, count becomes 4 and the placeholder becomes 0x82.
	 */
	public void finishContainer(boolean indefinite)
	{
		if (offsets.size() > 0) {
			int offset = (Integer) offsets.lastElement();
			offsets.removeElementAt(offsets.size() - 1);
			int count = 2;
			int length = buffer.size() - offset - 2;
			// Indefinite closing keeps the 0x80 placeholder and appends the 00 00 terminator.
			if (indefinite) {
				try {
					buffer.write(new byte[] { 0, 0 });
				}
				catch (Exception e)	{
					throw new CodedException(e);
				}
			}
			else {
				byte[] buffer2 = buffer.toByteArray();
	
				byte[] newBuffer;
				if (length < 0x80) {
					buffer2[offset + 1] = (byte) length;
					newBuffer = buffer2;
				}
				else {
					byte[] lengthBuffer = new byte[4];
					for (int i = 0; length > 0; i ++) {
						lengthBuffer[3 - i] = (byte) (length & 0xff);
						length >>= 8;
						count ++;
					}
					
					buffer2[offset + 1] = (byte) (0x80 | (count - 2));
					newBuffer = new byte[buffer2.length + (count - 2)];
					System.arraycopy(buffer2, 0, newBuffer, 0, offset + 2);
					System.arraycopy(lengthBuffer, 4 - (count - 2), newBuffer, offset + 2, count - 2);
					System.arraycopy(buffer2, offset + 2, newBuffer, offset + count, buffer2.length - offset - 2);
				}
				
				buffer.reset();
				try {
					buffer.write(newBuffer);
				}
				catch (Exception e) {
					throw new CodedException(e);
				}
			}
		}
		else {
			// Finishing with no open container raises 445.
			throw new CodedException(445, StringDecoder.decode("", 12));
		}
	}

	public void beginSequence() {
		beginTagged(48);
	}

	public void endSequence() {
		finishContainer(false);
	}
	
	/**
	 * The first two arcs share one byte as sid[0]*40 + sid[1]. Each later arc is written in 7-bit
	 * groups from the highest non-empty one, with 0x80 on all but the last. Example: 300 gives 82
	 * 2C.
	 */
	public final void writeOidValues(int[] sid, int tag) throws CodedException {
		int sidlen = sid.length;
		int i = 0;
		
		ByteArrayOutputStream idByteStream = new ByteArrayOutputStream();
		
		if (sidlen < 2) {
			idByteStream.write(0);
			i++;
		}
		else {
			idByteStream.write(sid[0]*40 + sid[1]);
			i += 2;
		}		
		
		while (i < sidlen) {
			int onbits = 127;
			int idval = sid[i++]; // no byte conversion
			if (idval < 0 || idval >= 127) {
				int bits = 0;
				int shiftbits = 0;
				int topbits = 127;
				// find the highest 7-bit group that has a bit set
				for (int onbits_init = 127; onbits_init != 0; onbits_init <<= 7) {
					if ((idval & onbits_init) != 0) {
						onbits = onbits_init;
						shiftbits = bits;
					}
					bits += 7;
				}
				while (onbits != topbits) {
					// Shifting the cut top mask right by seven gives 0x1E00000, which is widened
					// back to the full group 0x7F << 21.
					if (onbits == 0x1E00000)
						onbits = 0xFE00000;
					idByteStream.write((idval & onbits) >>> shiftbits | 0x80);
					onbits >>>= 7;
					shiftbits -= 7;
				}
				onbits = topbits;
			}
			
			idByteStream.write(idval & onbits);
		}
		byte bytes[] = idByteStream.toByteArray();

		try {
			writeHeader(buffer, tag, bytes.length);
			buffer.write(bytes);
		}
		catch (IOException e) {
			throw new CodedException(e);
		}
	}
	
	/**
	 * Results go through one-element arrays: tag, header end (lenInTag), content end (childTags,
	 * at the terminator for indefinite values), element start and element end including any
	 * terminator. Returns false when the element runs past limit or no terminator is found.
	 */
	public final boolean parseNodeBounds(int start, int limit, int[] tag, int[] lenInTag, int[] childTags, int[] childStarts, int[] childEnds) {
		int	position = 0;
		int i = start;
		
		childStarts[0] = start;
		int v = data[i++] & 0xff;
		tag[0] = v;
		v = data[i++] & 0xff;
		
		// end of level check
		if (tag[0] == 0 && v == 0) {
			lenInTag[0] = i;
			childTags[0] = childEnds[0] = i;
			return true;
		}
			
		if ((v & 0x80) > 0) {
			int count = (byte) (v & ~0x80);
			if (count > 4) {
				throw new CodedException(446, StringDecoder.decode(5, ""));
			}
			else if (count == 0) {
				position = 1; // indefinite length
			}
			else { // fetch actual target length
				v = 0;
				for (int k = 0; k < count; k ++) {
					v = (v << 8)
						| data[i++] & 0xff;
				}
			}
		}
		if (v < 0)
			throw new CodedException(446, StringDecoder.decode(3, ""));

		lenInTag[0] = i;
		if (position != 0) { // indefinite context
			// Nested elements are walked recursively so that their own terminators are skipped;
			// the first two-byte tag-0 child closes this value.
			if ((tag[0] & 0x20) == 0x20) {
				int[] tmpTag = new int[1];
				int[] tmpLenInTag = new int[1];
				int[] tmpChildTags = new int[1];
				int[] tmpChildStarts = new int[1];
				int[] tmpChildEnds = new int[1];
				
				while(i < limit && parseNodeBounds(i, limit, tmpTag, tmpLenInTag, tmpChildTags, tmpChildStarts, tmpChildEnds)) { 
					if (	tmpTag[0] == 0
						&&	tmpChildEnds[0] - tmpChildStarts[0] == 2) {
						childTags[0] = tmpChildEnds[0] - 2;
						childEnds[0] = tmpChildEnds[0];
						return true;
					}
					else
						i = tmpChildEnds[0];
				}
				return false;
			}
			else {
				// A primitive indefinite value has no inner structure, so the first pair of bytes
				// that are each 0x00 or 0x20 ends it.
				for (int j = i; j < limit - 1; j ++) {
					v = data[j];

					if ((v & ~0x20) == 0
						&& (data[j + 1] & ~0x20) == 0) {
						childTags[0] = j;
						childEnds[0] = j + 2;
						return true;
					}
				}
				return false;
			}
		}
		else {
			if (i + v > limit)
				return false;
			childTags[0] = i + v;
			childEnds[0] = childTags[0];
			return true;
		}
	}	
}
