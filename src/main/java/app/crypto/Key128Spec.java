package app.crypto;

public class Key128Spec extends ByteArrayChunk {

    public Key128Spec() {
        super();
        super.keyBits = 128;
    }
}
