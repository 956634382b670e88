package app.crypto;

/** The constructor marker (CodecMarker) under the name its callers use. */
public interface ProtocolOption extends CodecMarker {}
