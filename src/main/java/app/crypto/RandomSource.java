package app.crypto;

/* The registry's random source: the platform SecureRandom (SecureRandomSource). */
public class RandomSource extends SecureRandomSource {}
