package app.crypto;

/** An AlgorithmIdentifier (see BufferedFilter) under the name its subclasses use. */
public class ContainerHolder extends BufferedFilter {
}
