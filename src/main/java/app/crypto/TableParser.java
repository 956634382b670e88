/*
 * Loads a table from the file named by rawData and resolves its entries by tag. parse reads a
 * format byte and an entry count, then decodes MessageDecoder entries until no bytes remain;
 * resolveEntry copies the first matching entry's data into the working buffers.
 */
package app.crypto;

import java.util.Vector;

/** Parses a packed table of entries and resolves entries by their id.
 */
public class TableParser {
	public Vector entries = new Vector();

	public TextBuffer rawData = new TextBuffer();
	public TextBuffer decodeBuf = new TextBuffer();
	public TextBuffer outputBuf = new TextBuffer();
	public TextBuffer pathBuf = new TextBuffer();

	public int format;
	public int entryCount;

	public void parse() {
		byte[] raw = CryptoUtils.readFileBytes( rawData.getText() );
		PackedByteBuffer pbs = new PackedByteBuffer( raw );

		// Every entry is parsed with the same entryCount taken from the second byte.
		format = pbs.readByte();
		entryCount = pbs.readByte();

		while ( pbs.remaining() > 0 ) {
			MessageDecoder oa = new MessageDecoder();
			oa.parse( entryCount, pbs );
			entries.add( oa );
		}
	}

	public boolean resolveEntry( int operation ) {
		// Returns false without searching while rawData is empty; with duplicate tags only the
		// first entry in file order is used.
		if( rawData.size() > 0 ) {
			for( int k = 0; k < entries.size(); ++k ) {
				MessageDecoder oa = (MessageDecoder)entries.get( k );

				if( operation == oa.tag ) {
					decodeBuf.setBytesLimited( oa.dictionary.getBytes(), oa.dictionary.length() );
					// outputBuf is appended to, not cleared, so records from successive matches
					// pile up.
					outputBuf.append( oa.records.getBytes() );

					pathBuf.clear();

					// Identifiers are joined with slashes: three strings a, b, c give a/b/c, and
					// zero strings leave pathBuf empty.
					for( int v = 0; v < oa.stringCount; ++v ) {
						if( v != 0 ) {
							pathBuf.append( "/" );
						}

						pathBuf.append( oa.identifiers.getString( v ) );
					}

					return true;
				}
			}
		}

		return false;
	}
}
