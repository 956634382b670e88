/*
 * Receives named byte-valued entries with flags, and metadata records made of counts and parallel
 * string arrays.
 */
package app.crypto;

public interface ParamSink {
    void writeEntry(String name, byte[] value, String type, String source, String extra, boolean[] flags);

    void writeMetadata(String name, String type, String version, int[] counts, String[] keys, String[] values, String[] labels);
}
