package app.crypto;

/** The cipher helpers (ByteArrays) under the name Pkcs12KeyStore uses. */
public class CipherFactory extends ByteArrays {
}
