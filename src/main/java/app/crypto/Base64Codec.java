package app.crypto;

/* The byte and string helpers under the name ConfigurableCharset and other callers use. */
public class Base64Codec extends ByteUtils {}
