package app.crypto;

/* A component configured through "name=value" setting strings. */
public interface Configurable {
}
