/*
 * A block transform whose key bytes can be read and replaced.
 */
package app.crypto;

public interface KeyParams extends BlockTransform {
    byte[] getKey();

    void setKey(byte[] key);
}
