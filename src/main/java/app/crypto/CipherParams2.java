package app.crypto;

/** Marker interface. */
public interface CipherParams2 {};
