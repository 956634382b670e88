package app.crypto;

/** Base class of DerivedEntry; the first commit uses no member of it. */
public class BaseEntry {
}
