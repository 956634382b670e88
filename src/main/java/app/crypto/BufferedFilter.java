/*
 * Encodes and incrementally decodes a tag-48 SEQUENCE holding an OID followed by an optional
 * parameters element. writeTo encodes the OID, and the parameters when lengthEnabled, into a
 * separate writer, then wraps that content in this element's tag. decodeContent can be called
 * again with more data: it finishes the OID first, decides once whether parameters follow, decodes
 * them, then reads the end marker through decodeEoc.
 */
package app.crypto;

/**
 * AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * The parameters default to NULL and are left out when parameters.lengthEnabled is false.
 */
public class BufferedFilter extends BerElement {
    public AttributeType algorithm = new AttributeType();
    public BerElement parameters = new BerElement();
    /**
     * Absolute index just past the definite-length content, compared with the offset reached after
     * the OID.
     */
    public int contentEnd = 0;

    public BufferedFilter() {
        this.tag = 48;
        this.parameters.strictLength = false;
    }

    @Override
    public void writeTo(BufferWriter output) throws CodedException {
        BufferWriter content = new BufferWriter();
        this.algorithm.writeTo(content);
        if (this.parameters.lengthEnabled) {
            this.parameters.writeTo(content);
        }
        content.outerTag = this.tag;
        output.writeChunk(content.encode());
    }

    @Override
    public int decodeContent(byte[] data, int offset) {
        if (!this.algorithm.complete) {
            if (!this.algorithm.lengthKnown) {
                // Guarded so that a call resuming partway through the OID does not recompute the
                // end from a later offset.
                this.contentEnd = offset + this.contentLength;
            }
            offset = this.algorithm.decodeAt(data, offset);
            if (!this.algorithm.complete) {
                return offset;
            }
            // the parameters are present when the content goes on after the OID
            if (this.indefinite) {
                // Two bytes are needed to tell an end-of-contents marker 00 00 from the start of a
                // parameters element.
                if (offset + 1 >= data.length) {
                    return offset;
                }
                this.parameters.lengthEnabled = data[offset] != 0 || data[offset + 1] != 0;
            } else {
                this.parameters.lengthEnabled = offset < this.contentEnd;
            }
        }
        if (this.parameters.lengthEnabled) {
            offset = this.parameters.decodeAt(data, offset);
            if (!this.parameters.complete) {
                return offset;
            }
            this.parameters.restoreTag();
        }
        return decodeEoc(data, offset);
    }
}
