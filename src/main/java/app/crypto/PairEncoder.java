/*
 * Encodes and decodes a constructed pair with tag 48 (0x30): a DefaultSpec head followed by a
 * BerElement tail. writeTo always writes head, then tail, into one buffer and marks it
 * constructed. decodeContent decodes head first and starts on tail only after head is complete.
 */
package app.crypto;

public class PairEncoder extends BerElement {
	 public  DefaultSpec head               = new DefaultSpec();
	 public  BerElement  tail        = new BerElement();

	 public PairEncoder() {
	    tag                           = 48; // 0x30
	    // The tail decodes with strictLength turned off.
	    tail    . strictLength        = false;
	 }

	 @Override
	 public void writeTo( BufferWriter output ) throws CodedException {
	    int                 pass   = 0;
	    BufferWriter        writer;

	    writer                       = new BufferWriter();
	    // pass goes 0, 1, 2 in turn, so head, tail and the final write each run exactly once, in
	    // that order.
	    if (pass == 0)
	       head                   . writeTo( writer );
	    pass++;
	    if (pass == 1)
	       tail           . writeTo( writer );
	    pass++;
	    if (pass == 2) {
	       writer . setConstructed();
	       output . writeChunk(writer.encode());
	    }
	 }

	 @Override
	 public int decodeContent( byte[] in, int pos )
	 {
	    pos                          = head     . decodeAt( in, pos );
	    // An incomplete head returns the position reached, so tail is never decoded from head's
	    // bytes.
	    if (!head     . complete)
	       return pos;
	    pos                          = tail     . decodeAt( in, pos );
	    if (tail     . complete) {
	       // Once the tail is complete its tag is restored, and then the end-of-contents marker is
	       // consumed.
	       tail        . restoreTag();
	       pos                       = decodeEoc( in, pos );
	    }
	    return pos;
	 }
}
