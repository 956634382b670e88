package app.crypto;

/* The byte-array helpers (ByteArrays) under the name PackedByteBuffer calls for random fill. */
public class RandomBytes extends ByteArrays {
}
