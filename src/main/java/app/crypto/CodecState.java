/*
 * Holds codec progress in public fields. Arrays start null, counters start at zero, finished
 * starts true and lastIndex starts at -1.
 */
package app.crypto;

public class CodecState {
    public byte[] header = null;
    public byte[] nonce = null;
    public byte[] tag = null;
    public byte[] digest = null;
    public int blockSize = 0; 
    public int blockCount = 0;
    public boolean finished = true;
    public long totalBytes = 0;
    public long processedBytes = 0;
    public long[] timestamps = null;
    public long[] offsets = null;
    public byte[] payload = null;
    public int[] indexes = null;
    public int position = 0;
    public int lastIndex = -1;

}
