/*
 * Holds a public and/or private key given as encoded byte arrays and turns them into key objects.
 * The constructor needs at least one of the two arrays. With a provider name it asks
 * AsymmetricKeyBase for a KeyFactory; without one it builds EncodedPublicKey and EncodedPrivateKey
 * directly. getKeySize then reports the byte length of the material held by those key objects.
 */
package app.crypto;

import codec.StringDecoder;
import java.security.KeyFactory;

public class EncodedKeyHolder extends AsymmetricKeyBase {
    public int keyType;
    public byte[] publicEncoded;
    public byte[] privateEncoded;
    public String algorithmName;

    public EncodedKeyHolder() {
    }

    public EncodedKeyHolder(int type, byte[] publicKey, byte[] privateKey, String algorithm, String provider) {
        this.keyType = type;
        this.publicEncoded = publicKey;
        this.privateEncoded = privateKey;
        this.algorithmName = algorithm;
        // Either array alone is accepted, and then only that one key object is built. This throw
        // sits before the try, so it is not rewrapped as code 280.
        if (this.privateEncoded == null && this.publicEncoded == null) {
            throw new CodedException(StringDecoder.decodeKeyed(14, ""));
        }
        this.keySize = 4;
        // One parameter object, built from keyType, serves both keys in both branches.
        ModeParameterSpec keyParams = new ModeParameterSpec(this.keyType);
        try {
            if (!Base64Codec.isEmpty(provider)) {
                String name = StringDecoder.decodeKeyed(275, "");
                KeyFactory factory = AsymmetricKeyBase.getKeyFactory(name, provider);
                if (this.publicEncoded != null) {
                    this.publicKey = factory.generatePublic(new KeyMaterial(this.publicEncoded, keyParams));
                }
                if (this.privateEncoded != null) {
                    this.privateKey = factory.generatePrivate(new KeyMaterialSpec(this.privateEncoded, keyParams));
                }
            } else {
                if (this.publicEncoded != null) {
                    this.publicKey = new EncodedPublicKey(this.publicEncoded, keyParams);
                }
                if (this.privateEncoded != null) {
                    // The private key object also receives the public bytes and algorithm name,
                    // and either may be null here.
                    this.privateKey = new EncodedPrivateKey(this.privateEncoded, this.publicEncoded, this.algorithmName, keyParams);
                }
            }
        } catch (Exception error) {
            // Any failure in either branch, including the KeyFactory lookup, surfaces as code 280;
            // the caught exception is not passed on.
            throw new CodedException(280, StringDecoder.decodeKeyed(139, ""));
        }
    }

    /**
     * Only types 3 and 4 map to a decoded name; every other type yields the empty string.
     */
    public static String algorithmFor(int type) {
        if (type == 3) {
            return StringDecoder.decode("", 899);
        }
        if (type == 4) {
            return StringDecoder.decode("", 1887);
        }
        return "";
    }

    @Override
    public int getKeySize() {
        // The public key wins when both exist. For example, 32 bytes of public material returns 32
        // whatever the private size is. A null keyBytes or no key at all gives 0.
        if (this.publicKey != null) {
            EncodedPublicKey key = (EncodedPublicKey) this.publicKey;
            int length;
            length = key.keyBytes == null ? 0 : key.keyBytes.length;
            return length;
        }
        if (this.privateKey != null) {
            EncodedPrivateKey key = (EncodedPrivateKey) this.privateKey;
            int length;
            length = key.keyBytes == null ? 0 : key.keyBytes.length;
            return length;
        }
        return 0;
    }
}
