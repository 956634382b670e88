package app.crypto;

/* The keyed hash (HMAC) under the name Signer casts to: a KeyedCipherBase. */
public abstract class KeyedDigest extends KeyedCipherBase {}
