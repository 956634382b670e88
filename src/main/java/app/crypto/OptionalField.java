/*
 * A BER element that holds one child element. writeTo encodes the child into its own buffer and
 * wraps it in this element's tag. Decoding runs the inherited decodeAt, then the child's, and
 * consumes an end-of-contents marker only once the child is complete.
 */
package app.crypto;

// wraps a single child element under its own outer tag
public class OptionalField extends BerElement {
	 public  BerElement     child                = null;

	 public OptionalField(int cls) {
	    super();
	    tag                       = cls;
	 }

	 @Override
	 public void writeTo( BufferWriter output ) throws CodedException {
	    BufferWriter                  cached;

	    cached                       = new BufferWriter();
	    // child must be set before writeTo is called; the child's full encoding becomes the
	    // content under tag.
	    child . writeTo( cached );
	    cached . outerTag  = tag;
	    output . writeChunk( cached.encode() );
	 }

	 @Override
	 public int decodeAt( byte[] in, int pos ) throws CodedException {
	    // Once decoding is complete, further calls return pos unchanged and consume nothing.
	    if (complete)
	       return pos;
	    pos                          = super . decodeAt( in, pos );
	    // A plain BerElement is the default child, so callers who need a specific type set child
	    // beforehand or use decodeChild.
	    if (child == null)
	       child                   = new BerElement();
	    pos                          = child . decodeAt( in, pos );
	    if (child . complete)
	       pos                       = decodeEoc( in, pos );
	    return pos;
	 }

	 /**
	  * Works like decodeAt but lets the caller supply the child's type. The supplied element is
	  * ignored if child is already set, and there is no early return for an already complete
	  * element.
	  */
	 public int decodeChild( byte[] in, int pos, BerElement childElement ) throws CodedException {
	    pos                          = super . decodeAt( in, pos );
	    if (child == null)
	       child                   = childElement;
	    pos                          = child . decodeAt( in, pos );
	    if (child . complete)
	       pos                       = decodeEoc( in, pos );
	    return pos;
	 }

	 @Override
	 public int decodeContent( byte[] in, int pos ) {
	    return pos;
	 }
}
