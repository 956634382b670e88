package app.crypto;

/* The byte-array helpers under the name the callers of the RSA, digest and key code use. */
public class RsaCodec extends ByteArrays {
}
