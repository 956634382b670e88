package app.crypto;

/* The elliptic-curve engine (Signer) under the name the registry hands out. */
public class PublicKeyEngine extends Signer {
}
