package app.crypto;

import strings.StringDecoder;

/**
 * AEAD cipher combining a stream cipher with a Poly1305-style one-time authenticator.
 * Encryption runs the stream cipher first, and the authenticator covers the resulting ciphertext.
 */
public class AeadCipher {

	/**
	 * Internal states of the cipher during its lifecycle.
	 */
	private static final int STATE_INIT = 0, STATE_AAD = 1, STATE_DATA = 2;

	public int state;						/** Current state. Starts at STATE_INIT */
	public long bytesProcessed;			/** Total data bytes fed */
	public boolean ready;
	public StreamCipher keyStream;			/** Stream cipher producing the keystream */
	public AesCore blockCipher;		/** Authenticator accumulating the tag over the header and the data */
	public byte[] nonce;
	public int keySize;
	public byte[] header;
	public byte[] counter;
	public byte[] key;
	public long aadLength;
	public boolean finalized;

	/**
	 * Creates a new cipher. Must call initialize() before use.
	 */
	public AeadCipher() {
		this.keyStream = new StreamCipher();
		this.blockCipher = new AesCore();
		keyStream.reset();
		blockCipher.reset();
		this.state = STATE_INIT;
		this.bytesProcessed = 0;
		this.ready = true;
        this.counter = new byte[16];
        this.keySize = 128;
        this.header = null;
		this.key = null;
		this.nonce = null;
        this.aadLength = 0;
        this.finalized = false;
    }

    /**
     * Stores a 64-bit value in little-endian format into a byte array.
     * @param arr The target byte array.
     * @param val The 64-bit value to store in Little Endian format.
     */
    public static void putLongLE(byte[] arr, long val) {
        // Calculate the upper 32 bits of the 64-bit value
        int hi = (int) (val >> 32);
        // Low 32 bits
        int lo = (int) val;
        // Ensure the array is at least 8 bytes long
        if (arr == null || arr.length < 8) {
            arr = new byte[8];
        }
        // Write the low 32 bits (4 bytes) to the beginning of the buffer
        for (int i = 0; i < 4; i++) {
            arr[i] = (byte) (lo >> (i * 8));
        }
        // Write the high 32 bits (4 bytes) in little-endian order
        for (int i = 0; i < 4; i++) {
            arr[i + 4] = (byte) (hi >> (i * 8));
        }
    }

    public void initialize(byte[] nonce, byte[] key, byte[] header, byte[] counter, int keySize, long aadLength,
                           boolean ready) throws Exception {
        this.nonce = nonce;
        this.key = key;
        this.header = header;
        this.counter = counter;
        this.keySize = keySize;
        this.aadLength = aadLength;
        this.ready = ready;
        blockCipher.reset();
    }

	/**
	 * Sets key, header, tag buffer and tag size and resets both ciphers.
	 */
	public void reset(byte[] key, byte[] header, byte[] counter, int keySize) {
		this.key = key;
		this.header = header;
		this.counter = counter;
		this.keySize = keySize;
		keyStream.reset();
		blockCipher.reset();
		bytesProcessed = 0;
		state = STATE_INIT;
	}

	// ===== encrypt/decrypt =====
	public final byte[] transform(byte[] input, boolean encrypt) throws Exception {
		if (state != STATE_DATA) {
			byte[] block = new byte[64];

			StreamCipher.initState(keyStream.state, nonce, key, aadLength);
			keyStream.processBytes(block);

			// Load the authenticator key from the first keystream block
			blockCipher.loadWords(block, 0, 16, blockCipher.words);
			blockCipher.loadWords(block, 16, 16, blockCipher.hashWords);

			// Clamp words as Poly1305 requires: clear the top 4 bits of each word
                // and the low 2 bits of words 1 to 3
			blockCipher.words[0] &= 0x0fffffff;
			blockCipher.words[1] = (blockCipher.words[1] & 0x0ffffffc);
                blockCipher.words[2] = (blockCipher.words[2] & 0x0ffffffc);
			blockCipher.words[3] = (blockCipher.words[3] & 0x0ffffffc);
            state = STATE_INIT;
            int additionalData = header.length % 16;
            blockCipher.process(header, 0, header.length, blockCipher);

            if (additionalData > 0 && !finalized) {
                byte[] padding = new byte[16 - additionalData];
                blockCipher.process(padding, 0, padding.length, blockCipher);
            }
            state = STATE_AAD;
        }
        if (state == STATE_AAD) {
            state = STATE_DATA;
        }
        if (state != STATE_DATA)
            throw new CryptoException(StringDecoder.decode("", 100));
        // Treat null input as empty
		if (input == null) {
			input = new byte[0];
		}
		bytesProcessed += input.length;
		if (encrypt) {
			// Encrypt with the keystream, then authenticate the ciphertext
			keyStream.processBytes(input);
			blockCipher.process(input, 0, input.length, blockCipher);
		} else {
			// Reverse order: authenticate the ciphertext, then decrypt it with the keystream
			blockCipher.process(input, 0, input.length, blockCipher);
            keyStream.processBytes(input);
        }
        return input;
    }

    // Finish the calculation and produce or verify the tag
    public final byte[] finish(byte[] msgIn, int offset, int len, byte[] config, boolean encrypt) throws Exception {
        // Verify buffer bounds
        if (offset + len > msgIn.length) {
            throw new Exception(StringDecoder.decodeMessage(4, ""));
        }
        byte[] msgOut;
        // Extract the relevant portion of input data
        byte[] msg = new byte[len];
        System.arraycopy(msgIn, offset, msg, 0, len);
        // Process the data (encrypt or decrypt)
        msgOut = transform(msg, encrypt);
        // Verify we're in the data state
        if (state != STATE_DATA) {
            throw new CryptoException(StringDecoder.decodeMessage(193, ""));
        }
        // Pad the data and append both lengths unless finalized is set
        if (!finalized) {
            // Apply final padding if needed
            byte[] paddingBlock = new byte[8];
            long totalLen = bytesProcessed;
            int remainder = (int) (totalLen % 16);

            if (remainder > 0) {
                byte[] finalPadding = new byte[16 - remainder];
                blockCipher.process(finalPadding, 0, finalPadding.length, blockCipher);
            }
            // Authenticate the header length and the data length
            putLongLE(paddingBlock, header.length);
            blockCipher.process(paddingBlock, 0, paddingBlock.length, blockCipher);
            putLongLE(paddingBlock, bytesProcessed);
            blockCipher.process(paddingBlock, 0, paddingBlock.length, blockCipher);
        }
        // Compute auth tag
        blockCipher.tag = blockCipher.computeTag(blockCipher);
        if (encrypt) {
            if (counter == null) {
                counter = new byte[keySize / 8];
            }
            // For the encryption case, copy the computed tag to the counter buffer
            System.arraycopy(blockCipher.tag, 0, counter, 0, keySize / 8);
        } else {

            if (config == null ||
                (config.length == 0)) {
                throw new CryptoException(StringDecoder.decodeMessage(-2, ""));
            }

            // For the decryption case, verify the tag
            if (!ByteUtils.bytesEqual(config, blockCipher.tag)) {
                throw new CodedException(2001, StringDecoder.decodeMessage(6, ""));
            }
        }
        // Reset state for next use
        state = STATE_INIT;
        bytesProcessed = 0;
        keyStream.reset();
        blockCipher.reset();
        return msgOut;
    }
}
