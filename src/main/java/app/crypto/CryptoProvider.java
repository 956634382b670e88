/*
 * Holds the provider used across the program in the static instance, which starts as an
 * AlgorithmProvider, and declares the per-algorithm getters every provider must supply.
 */
package app.crypto;

public abstract class CryptoProvider {

    public static CryptoProvider instance = new AlgorithmProvider();

    /**
     * A CryptoProvider argument is installed directly. An empty string, or one that matches a
     * decoded default name, gives a new AlgorithmProvider. Any other string is loaded through
     * ReflectiveObject, and a failure there is wrapped as code 202. Any other argument, including
     * null, leaves instance unchanged.
     */
    public static void setInstance(Object u) {
        if (u instanceof CryptoProvider) {
            instance = (CryptoProvider) u;
        } else if (u instanceof String) {
            String name = (String) u;
            if ((null == name) || ("".equals(name)) ||
                (ByteUtils.equalsIgnoreCase(name,
                    StringDecoder.decode("", 3)))) {
                instance = new AlgorithmProvider();
            } else {
                try {
                    instance = new ReflectiveObject(name);
                } catch (Exception te) {
                    throw new CodedException(te, 202,
                        StringDecoder.decode("", 30) +
                            CodedException.describe(te));
                }
            }
        }
    }

    public static CryptoProvider createDefault() {
        // Returns a new AlgorithmProvider and leaves instance unchanged.
        return new AlgorithmProvider();
    }

    public abstract String getName();

    /**
     * Each getter takes an algorithm name and may throw CryptoException.
     */
    public abstract TableSpec
    getSigner(String algo) throws CryptoException;

    public abstract CipherBase
    getKeyFactory(String algo) throws CryptoException;

    public abstract CipherBase
    getDigest(String algo) throws CryptoException;

    public abstract KeyedCipherBase
    getCertStore(String algo) throws CryptoException;

    public abstract ByteSink
    getRandomSource(String algo) throws CryptoException;

    public abstract AbstractCipherSpec
    getCipher(String algo) throws CryptoException;

}
