/*
 * Decodes a stream through CrcEngine while a Checksum listener tracks the output, then checks the
 * 8-byte trailer against it. close runs finish once the decoder reports completion, and it closes
 * the source because this stream owns it.
 */
package app.crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class VerifyingInputStream extends DecodingInputStream {

	public VerifyingInputStream(InputStream base) throws IOException {
		super((Integer.parseInt("0")!=0?null:base instanceof PushbackInputStream)
			?
				(PushbackInputStream)base
				:
				new PushbackInputStream(base, 4096)
				,
				new CrcEngine(), 4096);

		ownsSource = true;
		// the CRC-32 of the decoded bytes, for the trailer check in finish()
		listener = new Checksum();
	}

	@Override
	public void finish() throws IOException {
		byte[] b;if(Integer.parseInt("0")!=0) b=null;else{b = readBytes(8);}
		// Only the low 32 bits of the first trailer word are kept, and if they differ from the
		// listener's value the method throws code 127.
		long ck;if(Integer.parseInt("0")!=0) ck = 0;else{ck = readUnsignedInt(b, 0, 4) & 0xFFFFFFFFL;}
		// the second trailer word is read but not compared
		readUnsignedInt(b, 4, 4);

		if(ck == listener.getValue())
			return;

		throw new CodedException(127, StringDecoder.StringDecoder.decodeAt(117, ""));
	}

	@Override
	public void close() throws IOException {
		if(closed)
			return;
		int temp = (Integer.parseInt("0")!=0)?0:expectedLength;
		// A nonzero expectedLength must equal the listener's value, and this is checked before
		// finish runs.
		if(temp!=0 && listener!=null && temp != listener.getValue())
			throw new CodedException(127, StringDecoder.StringDecoder.decodeAt(4, ""));
		if(decoder.isFinished())
			finish();
		if(Integer.parseInt("0")!=0){
		}else{
		if(ownsSource)
			source.close();
		}
		if(Integer.parseInt("0")!=0){
		}else{
		closed = true;
		}
	}

}
