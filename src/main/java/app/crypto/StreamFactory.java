package app.crypto;

/* RsaKeyProvider under the name RsaCipher extends. */
public abstract class StreamFactory extends RsaKeyProvider {
}
