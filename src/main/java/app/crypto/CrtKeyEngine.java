package app.crypto;

/* The RSA engine (RsaCipher) under the name the registry hands out. */
public class CrtKeyEngine extends RsaCipher {
}
