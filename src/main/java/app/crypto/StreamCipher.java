/*
 * Implements the ChaCha block function and an in-place XOR over its keystream. initState fills a
 * 16-word state from constants, a 32-byte key, a counter and an 8- or 12-byte nonce. permuteBlock
 * mixes a copy of that state into 64 keystream bytes, and xorKeystream applies them, advancing
 * word 12 after each block. An instance keeps the state, scratch words, the current keystream
 * block and the offset into it, so successive processBytes calls continue one stream. Its state
 * must first be filled with initState, since reset only zeroes it.
 */
package app.crypto;

public class StreamCipher
{
	/**
	 * state is the input matrix and block is the scratch copy mixed by permuteBlock. buffer holds
	 * the latest 64 keystream bytes, and offset is the next byte's index in it, from 0 to 63.
	 */
	public int[] state = new int[16];
	public int[] block = new int[16];
	public byte[] buffer = new byte[64];
	public int offset = 0;

	public StreamCipher()
	{
		reset();
	}

	public final static int[] constants =
	{
		0x61707865, 0x3320646e, 0x79622d32, 0x6b206574
	}; // "expand 32-byte k"

	/**
	 * With a 12-byte iv, word 12 holds the low 32 bits of c and words 13 to 15 hold the iv. With
	 * an 8-byte iv, c splits across words 12 and 13, high word first; for c = 0x100000002,
	 * state[12] = 1 and state[13] = 2. key must hold at least 32 bytes.
	 */
	public static void initState(int[] state, byte[] key, byte[] iv, long c)
	{
		System.arraycopy(constants, 0, state, 0, 4);
		state[4] = readWordLE(key, 0);
		state[5] = readWordLE(key, 4);
		state[6] = readWordLE(key, 8);
		state[7] = readWordLE(key, 12);
		state[8] = readWordLE(key, 16);
		state[9] = readWordLE(key, 20);
		state[10] = readWordLE(key, 24);
		state[11] = readWordLE(key, 28);
		if (iv.length == 12)
		{
			state[12] = (int) c;
			state[13] = readWordLE(iv, 0);
			state[14] = readWordLE(iv, 4);
			state[15] = readWordLE(iv, 8);
		}
		else if (iv.length == 8)
		{
			state[12] = (int) (c >>> 32);
			state[13] = (int) c;
			state[14] = readWordLE(iv, 0);
			state[15] = readWordLE(iv, 4);
		}
	}

	/**
	 * Each pass runs four column quarter-rounds, then four diagonal ones, and subtracts 2, so
	 * rounds counts single rounds: 20 gives 10 passes. The mixed words are then added to the
	 * untouched state and written little-endian into the first 64 bytes of output.
	 */
	public static void permuteBlock(int rounds, int[] state, int[] buffer, byte[] output)
	{
		System.arraycopy(state, 0, buffer, 0, 16);
		while (rounds > 0)
		{
			buffer[0] = buffer[0] + buffer[4];
			buffer[12] = rotateLeft((buffer[0] ^ buffer[12]), 16);
			buffer[8] = buffer[8] + buffer[12];
			buffer[4] = rotateLeft((buffer[4] ^ buffer[8]), 12);
			buffer[0] = buffer[0] + buffer[4];
			buffer[12] = rotateLeft((buffer[12] ^ buffer[0]), 8);
			buffer[8] = buffer[8] + buffer[12];
			buffer[4] = rotateLeft((buffer[4] ^ buffer[8]), 7);
			buffer[1] = buffer[1] + buffer[5];
			buffer[13] = rotateLeft((buffer[1] ^ buffer[13]), 16);
			buffer[9] = buffer[9] + buffer[13];
			buffer[5] = rotateLeft((buffer[5] ^ buffer[9]), 12);
			buffer[1] = buffer[1] + buffer[5];
			buffer[13] = rotateLeft((buffer[13] ^ buffer[1]), 8);
			buffer[9] = buffer[9] + buffer[13];
			buffer[5] = rotateLeft((buffer[5] ^ buffer[9]), 7);
			buffer[2] = buffer[2] + buffer[6];
			buffer[14] = rotateLeft((buffer[2] ^ buffer[14]), 16);
			buffer[10] = buffer[10] + buffer[14];
			buffer[6] = rotateLeft((buffer[6] ^ buffer[10]), 12);
			buffer[2] = buffer[2] + buffer[6];
			buffer[14] = rotateLeft((buffer[14] ^ buffer[2]), 8);
			buffer[10] = buffer[10] + buffer[14];
			buffer[6] = rotateLeft((buffer[6] ^ buffer[10]), 7);
			buffer[3] = buffer[3] + buffer[7];
			buffer[15] = rotateLeft((buffer[3] ^ buffer[15]), 16);
			buffer[11] = buffer[11] + buffer[15];
			buffer[7] = rotateLeft((buffer[7] ^ buffer[11]), 12);
			buffer[3] = buffer[3] + buffer[7];
			buffer[15] = rotateLeft((buffer[15] ^ buffer[3]), 8);
			buffer[11] = buffer[11] + buffer[15];
			buffer[7] = rotateLeft((buffer[7] ^ buffer[11]), 7);
			buffer[0] = buffer[0] + buffer[5];
			buffer[15] = rotateLeft((buffer[0] ^ buffer[15]), 16);
			buffer[10] = buffer[10] + buffer[15];
			buffer[5] = rotateLeft((buffer[5] ^ buffer[10]), 12);
			buffer[0] = buffer[0] + buffer[5];
			buffer[15] = rotateLeft((buffer[15] ^ buffer[0]), 8);
			buffer[10] = buffer[10] + buffer[15];
			buffer[5] = rotateLeft((buffer[5] ^ buffer[10]), 7);
			buffer[1] = buffer[1] + buffer[6];
			buffer[12] = rotateLeft((buffer[1] ^ buffer[12]), 16);
			buffer[11] = buffer[11] + buffer[12];
			buffer[6] = rotateLeft((buffer[6] ^ buffer[11]), 12);
			buffer[1] = buffer[1] + buffer[6];
			buffer[12] = rotateLeft((buffer[12] ^ buffer[1]), 8);
			buffer[11] = buffer[11] + buffer[12];
			buffer[6] = rotateLeft((buffer[6] ^ buffer[11]), 7);
			buffer[2] = buffer[2] + buffer[7];
			buffer[13] = rotateLeft((buffer[2] ^ buffer[13]), 16);
			buffer[8] = buffer[8] + buffer[13];
			buffer[7] = rotateLeft((buffer[7] ^ buffer[8]), 12);
			buffer[2] = buffer[2] + buffer[7];
			buffer[13] = rotateLeft((buffer[13] ^ buffer[2]), 8);
			buffer[8] = buffer[8] + buffer[13];
			buffer[7] = rotateLeft((buffer[7] ^ buffer[8]), 7);
			buffer[3] = buffer[3] + buffer[4];
			buffer[14] = rotateLeft((buffer[3] ^ buffer[14]), 16);
			buffer[9] = buffer[9] + buffer[14];
			buffer[4] = rotateLeft((buffer[4] ^ buffer[9]), 12);
			buffer[3] = buffer[3] + buffer[4];
			buffer[14] = rotateLeft((buffer[14] ^ buffer[3]), 8);
			buffer[9] = buffer[9] + buffer[14];
			buffer[4] = rotateLeft((buffer[4] ^ buffer[9]), 7);
			rounds -= 2;
		}
		for (int i = 0; i < 16; ++i)
		{
			int x = buffer[i] + state[i];
			output[i * 4 + 0] = (byte) (x);
			output[i * 4 + 1] = (byte) (x >>> 8);
			output[i * 4 + 2] = (byte) (x >>> 16);
			output[i * 4 + 3] = (byte) (x >>> 24);
		}
	}

	// a new keystream block is generated each time the position reaches a block boundary
	public static void xorKeystream(byte[] message, int[] state, int[] buffer, byte[] keystream, int offset) throws CryptoException
	{
		for (int i = 0; i < message.length; i++)
		{
			// The keystream index follows the overall stream position. With offset 60 and 10
			// bytes, bytes 0 to 3 use keystream[60..63] of the block already held, and byte 4
			// reaches pos 0, which makes a new block for bytes 4 to 9.
			int pos = (i + offset) % 64;
			if (pos == 0)
			{
				permuteBlock(20, state, buffer, keystream);
				// The block is made with the current counter, then word 12 is advanced. If it
				// wraps to zero, an exception is thrown, and bytes before i have already been
				// changed in place.
				int msb = state[12] = state[12] + 1;
				if (msb == 0)
				{
					throw new CryptoException(StringDecoder.instance.decode(38, "Rom)IcmNfn0r}fzase8vl~n{rp7o"));
				}
			}
			message[i] = (byte) (keystream[pos] ^ message[i]);
		}
	}

	public static int rotateLeft(int x, int y)
	{
		// Java uses only the low five bits of a shift count, so x >>> -y shifts by 32 - y; for y =
		// 8 that is 24.
		return ((x << y) | (x >>> -y));
	}

	public static int readWordLE(byte[] in, int pos)
	{
		// Little-endian: bytes 01 02 03 04 give 0x04030201. Each byte is masked because Java
		// sign-extends bytes, so a byte such as 0x80 would otherwise set higher bits.
		return ((in[pos] & 0xff)) | ((in[pos + 1] << 8) & 0xff00)
				| ((in[pos + 2] << 16) & 0xff0000) | ((in[pos + 3] << 24) & 0xff000000);
	}

	public void reset()
	{
		for (int i = 0; i < 16; ++i)
		{
			state[i] = 0;
			block[i] = 0;
		}
		for (int i = 0; i < 64; ++i)
		{
			buffer[i] = 0;
		}
		offset = 0;
	}

	public void processBytes(byte[] message) throws CryptoException
	{
		xorKeystream(message, state, block, buffer, offset);
		// Reducing the offset modulo 64 lets the next call resume inside the current block: 100
		// bytes from offset 0 leave offset 36.
		offset = offset + message.length;
		offset = offset % 64;
	}
}
