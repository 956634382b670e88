package app.crypto;

/* The same growable byte buffer as ByteStringBuilder, under the name its caller uses. */
public class ByteBuffer2 extends ByteStringBuilder {}
