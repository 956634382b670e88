package app.crypto;

/* The key-size table (entries, blockSize) of KeySpec2 under the name the signers and ByteArrays use. */
public abstract class TableSpec extends KeySpec2 {
}
