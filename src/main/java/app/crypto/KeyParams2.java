package app.crypto;

/** Marker interface. */
public interface KeyParams2 {};
