package app.crypto;

/* The Cloneable value base (Record) under the name SslBufferSet extends. */
public class CloneableBase extends Record {
}
