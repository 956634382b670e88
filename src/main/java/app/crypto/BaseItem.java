package app.crypto;

/** Base class of DerivedItem; the first commit uses no member of it. */
public class BaseItem {
}
