/*
 * Sets tag 22 on the inherited byte-array element for encoding and for tag checks.
 */
package app.crypto;

public class Ia5StringElement extends ByteArrayChunk {
    public Ia5StringElement() {
        this.tag = 22;
    }
}
