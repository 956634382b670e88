package app.crypto;

/* The same growable byte/text buffer as ByteStore, under the name its callers use. */
public class ByteRing extends ByteStore {}
