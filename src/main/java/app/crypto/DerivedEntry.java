package app.crypto;

public class DerivedEntry extends BaseEntry {}
