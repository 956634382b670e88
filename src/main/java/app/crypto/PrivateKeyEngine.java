package app.crypto;

/* The DSA engine (DsaVerifier) under the name the registry hands out. */
public class PrivateKeyEngine extends DsaVerifier {
}
