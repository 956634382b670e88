package app.crypto;

/** The constructor marker (CodecMarker) under the name its callers use. */
public interface SettingsEntry extends CodecMarker {}
