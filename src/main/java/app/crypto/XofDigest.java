package app.crypto;

/* The extendable-output sponge (SHAKE, KeyBlockGenerator) under the name Signer uses. */
public abstract class XofDigest extends SpongeDigest {}
