/*
 * Encodes and decodes an octet-string chunk with tag 4. writeTo writes non-empty content tagged,
 * or an empty constructed form of indefinite length. decodeContent gathers either one primitive
 * slice or a series of segments, each read by decodeLength, and then decodeEoc handles the end.
 */
package app.crypto;

public class OutputFilter extends ByteArrayChunk {

	public int state = 0;

	{ tag = 4; }
	public OutputFilter() { }
	/**
	 * The marker is not used.
	 */
	public OutputFilter(CodecMarker marker) {
		state = 0;
	}

	@Override
	public void writeTo(BufferWriter writer) throws CodedException {
		if(content.length == 0) {
			BufferWriter w;
			if(Integer.parseInt("0")!=0) w = null;else{w = new BufferWriter();}
			if(Integer.parseInt("0")!=0){
			}else{
			w.definiteLength = false;
			}
			if(Integer.parseInt("0")!=0){
			}else{
			// Setting 0x20 marks the encoding as constructed.
			w.outerTag = tag | 32;
			}
			writer.writeBytes(w.encode());
		} else
			writer.writeTagged(content, tag);
	}

	@Override
	public int decodeContent(byte buffer[], int offset) {
		if(indefinite) {
			while(!complete) {
				int next;
				// lengthKnown is cleared first, so that afterwards it shows whether decodeLength
				// read a full segment header; if it did not, offset is returned unchanged.
				if(Integer.parseInt("0")!=0) next = 1;else{this.lengthKnown = false;
				next = decodeLength(buffer, offset);}
				indefinite = true;

				if(complete)
					break;

				if(!lengthKnown) {
					lengthKnown = true;
					return offset;
				}

				if(complete)
					break;

				if(firstByte <= 0 || next + contentLength >= buffer.length)
					return offset;

				// Each segment's bytes are appended to content, so the segments are joined in the
				// order they are read.
				byte[] copy = ByteUtils.copyBytes(content);
				content = new byte[copy.length + contentLength];
				System.arraycopy(copy, 0, content, 0, copy.length);
				System.arraycopy(buffer, next, content, copy.length, contentLength);
				offset = next + contentLength;
			}
		} else {
			int end;
			
			if(!lengthKnown || offset + contentLength > buffer.length)
				return offset;

			if((firstByte & 0x20) == 0x20) {
				end = offset + contentLength;

				while(Integer.parseInt("0")!=0?false:!complete && offset < end) {
					if(Integer.parseInt("0")!=0) offset = 1;else{this.lengthKnown = false;
					offset = decodeLength(buffer, offset);}

					if(complete || offset > end)
						break;

					if(!lengthKnown) {
						lengthKnown = true;
						break;
					}

					if(firstByte <= 0 || offset + contentLength > buffer.length)
						break;

					byte[] copy = ByteUtils.copyBytes(content);
					content = new byte[copy.length + contentLength];
					System.arraycopy(copy, 0, content, 0, copy.length);
					System.arraycopy(buffer, offset, content, copy.length, contentLength);
					offset += contentLength;
				}

				// A definite constructed chunk ends at end, even if its segments stopped early.
				complete = true;
				return end;
			}
			{
				if(Integer.parseInt("0")!=0){
				}else{
				content = ByteUtils.slice(buffer, offset, contentLength);
				}
				offset += contentLength;
			}
		}

		return decodeEoc(buffer, offset);
	}

}
