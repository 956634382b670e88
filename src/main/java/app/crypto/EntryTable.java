/*
 * Encodes and decodes the header block of an HTTP/2 HEADERS frame with HPACK. serialize encodes
 * the connection's header list into the frame payload. deserialize strips the padding and priority
 * fields, then decodeEntries walks the block and resolves indexes through lookup against the
 * static table and the connection's dynamic table. decoderTable, tableSize and tableLimit are read
 * and changed by every block decoded for a connection, so blocks must be decoded in the order they
 * arrive. Integers and strings go through the readInteger/readString and writeInteger/writeString
 * pairs.
 */
package app.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/*
 * HTTP/2 HEADERS frame (RFC 7540 6.2) with the HPACK header coding (RFC 7541): entries holds the decoded header
 * fields as StringPairs; serialize sends the connection's headers. Flags: 0x1 END_STREAM, 0x4 END_HEADERS,
 * 0x8 PADDED, 0x20 PRIORITY. The decoder's dynamic table lives in the Http2Connection.
 */
public class EntryTable extends PacketRecord {
    /** Connection-specific header fields, which HTTP/2 forbids (RFC 7540 8.1.2.2). */
    public static final String[] labels = {"connection", "keep-alive", "proxy-connection", "transfer-encoding",
            "upgrade"};

    /** HPACK static table (RFC 7541 Appendix A), index 1 to 61. */
    public static final String[][] staticTable = {
            {":authority", ""}, {":method", "GET"}, {":method", "POST"}, {":path", "/"},
            {":path", "/index.html"}, {":scheme", "http"}, {":scheme", "https"}, {":status", "200"},
            {":status", "204"}, {":status", "206"}, {":status", "304"}, {":status", "400"}, {":status", "404"},
            {":status", "500"}, {"accept-charset", ""}, {"accept-encoding", "gzip, deflate"},
            {"accept-language", ""}, {"accept-ranges", ""}, {"accept", ""}, {"access-control-allow-origin", ""},
            {"age", ""}, {"allow", ""}, {"authorization", ""}, {"cache-control", ""},
            {"content-disposition", ""}, {"content-encoding", ""}, {"content-language", ""},
            {"content-length", ""}, {"content-location", ""}, {"content-range", ""}, {"content-type", ""},
            {"cookie", ""}, {"date", ""}, {"etag", ""}, {"expect", ""}, {"expires", ""}, {"from", ""},
            {"host", ""}, {"if-match", ""}, {"if-modified-since", ""}, {"if-none-match", ""}, {"if-range", ""},
            {"if-unmodified-since", ""}, {"last-modified", ""}, {"link", ""}, {"location", ""},
            {"max-forwards", ""}, {"proxy-authenticate", ""}, {"proxy-authorization", ""}, {"range", ""},
            {"referer", ""}, {"refresh", ""}, {"retry-after", ""}, {"server", ""}, {"set-cookie", ""},
            {"strict-transport-security", ""}, {"transfer-encoding", ""}, {"user-agent", ""}, {"vary", ""},
            {"via", ""}, {"www-authenticate", ""}};

    /**
     * Supplies the headers that serialize sends and the dynamic table that decoding reads and
     * updates, so it is dereferenced on both paths.
     */
    public Http2Connection connection;
    /**
     * Holds the StringPair fields produced by the last deserialize; serialize does not read it.
     */
    public Vector entries = new Vector();
    /** Send the strings Huffman-coded. */
    public boolean useHuffman = false;
    /**
     * Set from the first payload byte only when PADDED is present; otherwise it keeps its earlier
     * value, as dependency and weight do without PRIORITY.
     */
    public int padLength = 0;
    public int dependency = 0;
    public int weight = 0;

    public EntryTable(Http2Connection connection) {
        this.connection = connection;
    }

    /** END_STREAM is set. */
    public boolean isFlagSet() {
        return (this.flags & 1) == 1;
    }

    @Override
    public byte[] serialize() {
        // Frame type 1 is HEADERS; it is set on every call, so a reused record always goes out as
        // HEADERS.
        this.type = 1;
        // The payload is rebuilt from connection.headers on each call; entries plays no part.
        this.payload = encodeEntries(this.connection.headers, this.useHuffman);
        return super.serialize();
    }

    @Override
    public void deserialize(byte[] data) {
        // The base class must set flags and payload, which every step below reads.
        super.deserialize(data);
        int start = 0;
        int end = this.payload.length;
        // PADDED: the first byte is the pad length and the padding sits at the end. For example, a
        // 20-byte payload with pad length 3 gives start 1 and end 17.
        if ((this.flags & 8) == 8) {
            this.padLength = this.payload[0] & 255;
            start = 1;
            end -= this.padLength;
        }
        // PRIORITY: a 4-byte stream dependency and a 1-byte weight come before the header block,
        // so start moves by 5 (to 6 when PADDED is also set).
        if ((this.flags & 0x20) == 0x20) {
            PackedByteBuffer reader = new PackedByteBuffer(this.payload, start, 5);
            this.dependency = reader.readInt();
            this.weight = reader.readByte() & 255;
            start += 5;
        }
        // Catches padding or priority fields longer than the payload, for example pad length 30 in
        // a 20-byte payload.
        if (end < start) {
            throw new CodedException(1, "Invalid frame length");
        }
        // The dynamic table is updated as fields are decoded, so entries added before a failing
        // field stay in it.
        this.entries = decodeEntries(this.payload, start, end - start, this.connection);
    }

    /**
     * Encodes header fields (StringPairs; names sent in lower case) as an HPACK block: a field the static table
     * holds whole is sent as its index, any other as a literal without indexing (with the static name index when
     * there is one).
     */
    public static byte[] encodeEntries(Vector fields, boolean huffman) {
        ByteStringBuilder out = new ByteStringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            StringPair field = (StringPair) fields.get(i);
            // Only names are lowercased, to match the lower-case static table; values keep their
            // case.
            String name = field.first.toLowerCase();
            String value = field.second;
            int nameIndex = 0;
            int fullIndex = 0;
            // The loop stops at the first entry that matches both name and value. nameIndex keeps
            // the first name-only match, so ":status" with "404" ends with nameIndex 8 and
            // fullIndex 13.
            for (int j = 0; j < staticTable.length && fullIndex == 0; j++) {
                if (staticTable[j][0].equals(name)) {
                    if (nameIndex == 0) {
                        nameIndex = j + 1;
                    }
                    if (staticTable[j][1].equals(value)) {
                        fullIndex = j + 1;
                    }
                }
            }
            // Indexed field: the top bit is set and a 7-bit index follows, so ":method: GET"
            // (index 2) becomes the single byte 0x82.
            if (fullIndex != 0) {
                writeInteger(out, 0x80, 7, fullIndex);
            } else {
                // Literal without indexing, with a 4-bit name index where 0 means the name follows
                // as a string. ":path" with "/a b" gives 0x04 and then the value; "user-agent"
                // (index 58) needs 0x0F and then 43 (0x2B). No table entry results.
                writeInteger(out, 0x00, 4, nameIndex);
                if (nameIndex == 0) {
                    writeString(out, name, huffman);
                }
                writeString(out, value, huffman);
            }
        }
        return out.toByteArray();
    }

    /**
     * Decodes length bytes of an HPACK block from offset into StringPairs, keeping the connection's dynamic table
     * (indexed fields, literals with and without indexing, table size updates).
     */
    public static Vector decodeEntries(byte[] data, int offset, int length, Http2Connection connection) {
        Vector result = new Vector();
        // pos is a one-element array so that readInteger and readString can advance one shared
        // cursor.
        int[] pos = {offset};
        int end = offset + length;
        // Each pass consumes one representation, chosen by the high bits of its first byte.
        while (pos[0] < end) {
            int b = data[pos[0]] & 255;
            if ((b & 0x80) != 0) {
                String[] field = lookup(connection, readInteger(data, pos, end, 7));
                result.add(new StringPair(field[0], field[1]));
            } else if ((b & 0xe0) == 0x20) {
                connection.tableLimit = readInteger(data, pos, end, 5);
                if (connection.tableLimit > 4096) {
                    // above the SETTINGS_HEADER_TABLE_SIZE sent, which is the default (RFC 7541 6.3)
                    throw new CodedException(9, "Header table size update above the setting " + connection.tableLimit);
                }
                // Shrinking the limit drops the oldest entries until tableSize fits; room 0 asks
                // for no extra space.
                evict(connection, 0);
            } else {
                // 01xxxxxx is a literal with incremental indexing and a 6-bit name index. The
                // others, 0000xxxx and 0001xxxx, carry a 4-bit name index and are not stored.
                boolean indexing = (b & 0xc0) == 0x40;
                int index = readInteger(data, pos, end, indexing ? 6 : 4);
                // A name index of 0 means the name is sent as a string literal.
                String name = index != 0 ? lookup(connection, index)[0] : readString(data, pos, end);
                String value = readString(data, pos, end);
                result.add(new StringPair(name, value));
                if (indexing) {
                    int size = name.length() + value.length() + 32;
                    // Eviction runs before the insert. An entry larger than the whole limit
                    // empties the table and is then not stored.
                    evict(connection, size);
                    if (size <= connection.tableLimit) {
                        // New entries go to position 0, so dynamic index 62 is the newest entry
                        // and eviction takes from the end.
                        connection.decoderTable.add(0, new String[]{name, value});
                        connection.tableSize += size;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Indexes 1 to 61 come from the static table, and 62 upward map to decoderTable position index
     * minus 62. Index 0, or any index past the dynamic entries, throws.
     */
    public static String[] lookup(Http2Connection connection, int index) {
        if (index >= 1 && index <= staticTable.length) {
            return staticTable[index - 1];
        }
        int dynamic = index - staticTable.length - 1;
        if (index == 0 || dynamic >= connection.decoderTable.size()) {
            throw new CodedException(9, "Invalid header table index " + index);
        }
        return (String[]) connection.decoderTable.get(dynamic);
    }

    /** Drops the oldest dynamic entries until room bytes more fit the table's limit. */
    public static void evict(Http2Connection connection, int room) {
        Vector table = connection.decoderTable;
        // Stops on an empty table even if room still exceeds the limit; each removed entry's size
        // is recomputed with the same formula used when it was added.
        while (table.size() > 0 && connection.tableSize + room > connection.tableLimit) {
            String[] last = (String[]) table.remove(table.size() - 1);
            connection.tableSize -= last[0].length() + last[1].length() + 32;
        }
    }

    /** HPACK integer with an N-bit prefix (RFC 7541 5.1). */
    public static int readInteger(byte[] data, int[] pos, int end, int prefixBits) {
        // The prefix holds values up to 2^N - 2 directly. All N bits set means 7-bit groups
        // follow, low bits first, with the top bit marking another byte. With N = 5, bytes 1F 9A
        // 0A give 31 + 26 + (10 << 7) = 1337.
        int max = (1 << prefixBits) - 1;
        // The first byte is read without an end check, so callers must ensure pos[0] < end; the
        // mask drops the representation's pattern bits above the prefix.
        int value = data[pos[0]++] & max;
        if (value < max) {
            return value;
        }
        int shift = 0;
        int b;
        do {
            // Allows at most five continuation bytes (shifts 0 to 28) and refuses a block that
            // ends in the middle of an integer.
            if (pos[0] >= end || shift > 28) {
                throw new CodedException(9, "Invalid header integer");
            }
            b = data[pos[0]++] & 255;
            value += (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /**
     * firstBits supplies the representation's pattern bits and must leave the N prefix bits clear,
     * since value is ORed into them.
     */
    public static void writeInteger(ByteStringBuilder out, int firstBits, int prefixBits, int value) {
        int max = (1 << prefixBits) - 1;
        if (value < max) {
            out.appendByte((byte) (firstBits | value));
            return;
        }
        out.appendByte((byte) (firstBits | max));
        // The remainder goes out in 7-bit groups, low bits first, with the continuation bit on all
        // but the last; 58 with N = 4 gives 0F then 2B.
        value -= max;
        while (value >= 0x80) {
            out.appendByte((byte) ((value & 0x7f) | 0x80));
            value >>>= 7;
        }
        out.appendByte((byte) value);
    }

    /** HPACK string literal (RFC 7541 5.2): Huffman-coded when the H bit is set, else octets (ISO 8859-1). */
    public static String readString(byte[] data, int[] pos, int end) {
        if (pos[0] >= end) {
            throw new CodedException(9, "Truncated header block");
        }
        // The H flag must be taken before readInteger consumes this byte; the 7-bit length mask
        // then drops it.
        boolean huffman = (data[pos[0]] & 0x80) != 0;
        int length = readInteger(data, pos, end, 7);
        // The length is checked against the bytes left in the block, not against the whole array.
        if (length > end - pos[0]) {
            throw new CodedException(9, "Truncated header block");
        }
        byte[] bytes = new byte[length];
        System.arraycopy(data, pos[0], bytes, 0, length);
        pos[0] += length;
        // Under ISO 8859-1 each raw octet maps to one char, so byte E9 decodes to é.
        return huffman ? HuffmanCodec.decode(bytes) : new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** Writes a string literal, Huffman-coded when asked and the code covers every character (printable ASCII). */
    public static void writeString(ByteStringBuilder out, String text, boolean huffman) {
        // Any character outside 0x20 to 0x7E, such as the é of "café", sends the string raw even
        // when Huffman is asked for.
        boolean printable = true;
        for (int i = 0; i < text.length() && printable; i++) {
            printable = text.charAt(i) >= 0x20 && text.charAt(i) < 0x7f;
        }
        byte[] bytes = huffman && printable ? HuffmanCodec.encode(text) : text.getBytes(StandardCharsets.ISO_8859_1);
        // The H bit is set only when the bytes really are Huffman-coded, and the length counts
        // encoded bytes, not characters.
        writeInteger(out, huffman && printable ? 0x80 : 0x00, 7, bytes.length);
        out.append(bytes);
    }
}
