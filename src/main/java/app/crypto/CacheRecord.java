/*
 * Pairs a byte key with a byte value, an optional name and the creation time in epoch
 * milliseconds. Lookups match by name or by exact byte-for-byte key.
 */
package app.crypto;

public class CacheRecord {
    public String name;
    public byte[] key;
    public byte[] value;
    public long timestamp;

    public CacheRecord(byte[] k, byte[] v) {
        this.key = k;
        this.value = v;
        this.timestamp = System.currentTimeMillis();
    }

    public boolean matchesName(String s) {
        return s != null && s.equals(this.name);
    }

    /**
     * Throws NullPointerException when k or this.key is null.
     */
    public boolean matchesKey(byte[] k) {
        if (k.length != this.key.length) {
            return false;
        }
        for (int i = 0; i < k.length; i++) {
            if (k[i] != this.key[i]) {
                return false;
            }
        }
        return true;
    }
}
