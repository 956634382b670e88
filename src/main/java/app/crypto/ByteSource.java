package app.crypto;

/* A source of random bytes under the name RsaCipher uses: a ByteSink whose consume fills the array. */
public abstract class ByteSource extends ByteSink {}
