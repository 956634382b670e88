package app.crypto;

import java.util.zip.Inflater;

/**
 * The Inflater is created with nowrap, so input must be raw deflate with no zlib header or
 * checksum.
 */
public class InflaterWrapper {

    // The number of bytes last decompressed.
    public int lastResult = 0;


    // Used to decompress deflate data.
    public Inflater inflater;

    // Constructor
    public InflaterWrapper() {
        // Create an object used to decompress deflate data.
        this.inflater = new Inflater(true);
    }

    // Decompress bytes.
    public  int inflate(byte[] decompressedBytes,
                        int startPosition,
                        int count) {
        // A result of 0 can mean more input or a dictionary is needed. A DataFormatException is
        // rethrown as CodedException.
        try {
            // Nothing has been decompressed yet.
            this.lastResult = 0;

            // Store the number of bytes decompressed.
            this.lastResult = this.inflater.inflate
                    (decompressedBytes,
                            startPosition,
                            count);

            // Return the number of bytes decompressed.
            return (this.lastResult);
        } catch (Exception ex) {
            // Corrupt input is refused, not taken for the end of the data.
            throw new CodedException(ex);
        }
    }


}
