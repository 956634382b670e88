package app.crypto;

/* The algorithm registry under the name ByteArrays and AlgorithmProvider use: a CryptoProvider. */
public abstract class CodecRegistry extends CryptoProvider {}
