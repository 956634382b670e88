package app.crypto;

public class MessageDecoder {

	public ByteBuffer dictionary;
	public StringList identifiers;
	public int totalLength;
	public int stringCount;
	public int tag;
	public ByteRing records;
	
	public MessageDecoder() {
		this.dictionary = new ByteBuffer();
		this.identifiers = new StringList();
		this.records = new ByteRing();
		this.totalLength = 0;
		this.stringCount = 0;
		this.tag = 0;
	}
	
	public void parse(int mode, PackedByteBuffer br) {
		this.totalLength = br.readInt();
		// totalLength counts bytes after its own field, so the trailing-field check below measures
		// from here. With totalLength 100 and 96 bytes read, 4 remain and the int is read.
		int start = br.position;
		int i = 0;
		short s = br.readShort();
		// The count is a signed short; above 32767 it turns negative and no identifiers are read.
		this.stringCount = s;
		this.dictionary.setBytes(br.readBytes(br.readShort())); // two byte len indicates number of bytes of this blob
		for (i = 0; i < this.stringCount; ++i) {
			this.identifiers.items.addElement(ByteUtils.decodeUtf8(br.readBytes(br.readShort())));
		}
		// skipped fields
		if (mode != 1) {
			br.readInt();
		}
		br.readInt();
		br.readByte();
		this.tag = br.readShort();
		s = br.readShort();
		this.records.setBytesLimited(br.readBytes(s), s);
		// a trailing int follows when at least four bytes of the message remain
		if (this.totalLength - br.position + start >= 4) {
			br.readInt();
		}
	}
	
}
