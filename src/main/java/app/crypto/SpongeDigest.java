package app.crypto;

//Main keccak sponge construction
public class SpongeDigest extends CipherBase {
	
	/**
	 * outputBits is the digest size in bits; doFinal returns outputBits / 8 bytes, so 64 bytes
	 * here.
	 */
	public SpongeDigest() {
		outputBits = 512;

		//Rate in bytes for a 512 bit digest: (1600 - 2 * 512) / 8 = 72
		blockSize =  72;

		//Set default padding mode, which appends 0x01
		padding = 1;
		
		//We don't want to throw here
		try { initialize(); }
		catch (Exception ex) { }
	}
	
	/**
	 * Pads the buffered tail into one block, absorbs it and squeezes the digest from the first
	 * rate lanes. update keeps bufferLength below blockSize, so finalBuffer is always exactly one
	 * block; for example, 10 buffered bytes give 10 + 72 - 10 = 72.
	 */
	@Override
	public byte[] doFinal() {
		//This is used to create a buffer the size of the existing data to be hashed
		//that is perfectly padded for the last absorb phase
		byte[] finalBuffer = new byte[(bufferLength + blockSize) - (bufferLength % blockSize)];
		System.arraycopy(buffer, 0, finalBuffer, 0, bufferLength);
		
		//Append (0x01) 0x00...00 0x80 delimited padding
		if ((bufferLength % blockSize) > blockSize - 2) {
			//Only one byte is left, so the first and last padding bits share it
			if (padding == 2) {
				// With only the last byte free, the first and last padding bytes merge: 0x06 |
				// 0x80 = 0x86.
				finalBuffer[bufferLength] = (byte)0x86;
			}
			else {
				// 0x01 | 0x80 = 0x81.
				finalBuffer[bufferLength] = (byte)0x81;
			}
		}
		else {
			//Set first padding byte to 0x01
			//Or use 0x06 if padding mode 2 is set
			if (padding == 2) {
				//01 -> 00000001
				//06 -> 00000110
				finalBuffer[bufferLength] = (byte)0x06;
			}
			else {
				finalBuffer[bufferLength] = (byte)0x01;
			}
			//Set last padding byte to 0x80
			finalBuffer[finalBuffer.length - 1] = (byte)0x80;
		}

		//Absorb the final padded block
		this.absorb(finalBuffer, blockSize);
		
		//Create array from outputBits size /8 so 256bit result is 32byte size
		//512=64 384=48 256=32 224=28
		result = new byte[outputBits / 8];

		//Index of the next output byte
		int resultLength = 0;
		
		//Fill the result array from the rate lanes, state.length is always 5 because of 5x5 construction
		for (int x = 0; x < state.length; x++) {
			for (int y = 0; y < state.length; y++) {
				//Set the current word index
				int currentWord = x * state.length + y;
				//Start extracting bytes from the current word
				if (currentWord < blockSize / 8) {
					// Word x * 5 + y is read from state[y][x], the same lane that absorb fills
					// from word x + y * 5.
					long value = state[y][x];
					// Bytes come out little endian. The 64 output bytes fill 8 lanes, which fits
					// inside the 9 rate lanes.
					for (int b = 0; b < 8 && resultLength < outputBits / 8; b++) {
						//Get current byte by masking the last byte on long value of state at [y x]
						result[resultLength++] = (byte) (long)(value & 0xFF);
						//Remove current byte from value
						value = value >> 8;
					}
				}
			}
		}

		//Return the final result
		return result;
	}

	@Override
	public void absorb(byte[] message, int offset, int length) {
		//Bail out if message is null
		if (message == null) {
			// A null message throws instead of being treated as empty.
			throw new EncodedArgumentException(StringCodec.shared.decodeWithKey(203, "/-9/"));
		}

		int byteAbsorbed = 0;

		//handle the simple case - copy to buffer and wait for more or doFinal to be called
		if (length < (blockSize - bufferLength)) {
			System.arraycopy(message, offset, buffer, bufferLength, length);
			this.bufferLength = bufferLength + length;
			return;
		}

		//first, fill up the buffer with the start of the message and absorb it as one block
		int byteLength;
		// Tops up a partial buffer to one whole block. For example, with 10 buffered bytes and
		// length 200, 62 bytes are taken.
		if (bufferLength > 0) {
			byteLength = blockSize - bufferLength;

			System.arraycopy(message, offset, buffer, bufferLength, byteLength);
			
			//Absorb byte array
			this.absorb(buffer, blockSize);
		}
		else {
			byteLength = 0;
		}

		//absorb the maximum number of whole
		//blocks from the rest of the message.
		byteAbsorbed = length;
		if ((byteAbsorbed - byteLength) >= blockSize) {
			int amountToAbsorb = byteAbsorbed - byteLength;
			// Rounds down to whole blocks. Continuing the example, 138 leaves 72 to absorb and 66
			// to keep.
			amountToAbsorb = amountToAbsorb - (amountToAbsorb % blockSize);
			byte[] messageBuffer = new byte[amountToAbsorb];
			
			System.arraycopy(message, offset + byteLength, messageBuffer, 0, messageBuffer.length);
			
			this.absorb(messageBuffer, messageBuffer.length);
		}
		
		//calculate buffer length of the remaining bytes
		this.bufferLength = ((byteAbsorbed - byteLength) % blockSize);

		//keep the remaining bytes of the message in the buffer
		if (this.bufferLength > 0) {
			// The kept bytes are the last ones of the message: 62 + 72 + 66 = 200.
			System.arraycopy(message, offset + length - this.bufferLength, buffer, 0, this.bufferLength);
		}
	}

	public void absorb(byte[] message, int messageLength) {
		// Only whole blocks are accepted; any other length throws before the state changes.
		if (messageLength % blockSize != 0) {
			throw new CodedException(StringCodec.shared.decode("[xt2~qfev\u007f|:hug{?mtqw$gc'ig*bbykhbp~3y`zcqiv~<rx?4)'c&))$#i9\"6(`", 783));
		}

		//Start absorbing stuff
		//lane maximum and number of iterations in state matrix
		//finally XOR the reordered message block data with current state
		int laneMax = blockSize / 8;
		int messageBlockAbsorbed = messageLength / blockSize;
		for (int i = 0; i < messageBlockAbsorbed; i++) {
			for (int x = 0, y = 0; y < state.length; y++) {
				for (x = 0; x < state.length; x++) {
					// Only the first blockSize / 8 lanes (9 here) take message data; the capacity
					// lanes are changed only by permute.
					if ((x + (y * state.length)) < laneMax) {
						//Lanes are read as little endian longs
						state[x][y] ^= readLong(message, (i * laneMax + x + (y * state.length)) * 8);
					}
				}
			}
			//Process main permute loop
			permute(state);
		}
	}

	/**
	 * Only modes 1 and 2 are accepted; any other value throws and leaves padding unchanged.
	 */
	public void setPadding(int padding) {
		if (padding == 1 || padding == 2) {
			this.padding = padding;
		}
		else {
			throw new CodedException(StringCodec.shared.decode("Oi~hfbh-xjbb{|z;", 6));
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		//Create destination
		SpongeDigest clone = new SpongeDigest();
		//Clone this to clone
		this.copyTo(clone);
		//Return result
		return clone;
	}

	/**
	 * The clone's buffer must be at least as long as this one. Both are 168 bytes after
	 * initialize.
	 */
	public void copyTo(SpongeDigest clone) {
		//Copy the current state values
		for (int x = 0; x < this.state.length; x++) {
			for (int y = 0; y < this.state.length; y++) {
				clone.state[x][y] = this.state[x][y];
			}
		}

		//Copy the buffer contents
		System.arraycopy(buffer, 0, clone.buffer, 0, this.buffer.length);

		//Copy remaining simple types
		clone.bufferLength = this.bufferLength;
		clone.blockSize = this.blockSize;
		clone.outputBits = this.outputBits;
		clone.padding = this.padding;
	}

	@Override
	public void initialize() throws CryptoException {
		bufferLength = 0;

		//Create the state 2D array.
		state = new long[5][];

		//This is the outer loop
		for (int x = 0; x < state.length; x++) {
			//5x5 array
			state[x] = new long[5]; 
		}
		
		//Create a buffer that is large enough for partial blocks and
		//last padding before extracting hash; 168 is the largest rate (SHAKE128)
		buffer = new byte[168];
	}

	//Keccak-f[1600] permutation
	public static void permute(long[][] state) {
		long[] C = new long[5];
		long[] D = new long[5];
		long[][] B = new long[5][];
		for (int i = 0; i < 5; i++) {
			//5x5 array
			B[i] = new long[5]; 
		}

		//24 rounds of the Keccak-f permutation
		for (int round = 0; round < 24; round++) {
			for (int i = 0; i < 5; i++) {
				//Theta step: column parities
				C[i] = (state[i][0] ^ state[i][1] ^ state[i][2] ^ state[i][3] ^ state[i][4]);
			}
			//Theta step: combine neighbouring columns
			for (int x = 0; x < 5; x++) {
				D[x] = C[(x + 4) % 5] ^ (C[(x + 1) % 5] << 1 | C[(x + 1) % 5] >>> (64 - 1));
			}

			//xor'ing
			for (int x = 0; x < 5; x++) {
				for (int y = 0; y < 5; y++) {
					state[x][y] = state [x][y] ^ D[x];
				}
			}
			//Rho and pi steps
			for (int x = 0; x < 5; x++) {
				for (int y = 0; y < 5; y++) {
					//Rotate each lane left by its offset and move it to its new position
					B[y][mod((2 * x + 3 * y), 5)] = state[x][y] << ROTATION_OFFSETS[x][y] | (state[x][y] >>> (64 - ROTATION_OFFSETS[x][y]));
				}
			}

			//Chi step
			for (int x = 0; x < 5; x++) {
				for (int y = 0; y < 5; y++) {
					// Reads only from B, so writing state in any order gives the same result.
					state[x][y] = B[x][y] ^ ((~B[(x + 1) % 5][y]) & (B[(x + 2) % 5][y]));
				}		
			}

			//Iota step: xor the round constant into lane 0, 0
			state[0][0] = state[0][0] ^ ROUND_CONSTANTS[round];
		}
	}

	/**
	 * index + 7 must lie inside input.
	 */
	public static long readLong(byte[] input, int index) {
		//Reads 8 bytes as a little endian long
		return (long)(
			(long)(input[index + 7] & 0xFF) << (7 * 8) |
			(long)(input[index + 6] & 0xFF) << (6 * 8) |
			(long)(input[index + 5] & 0xFF) << (5 * 8) |
			(long)(input[index + 4] & 0xFF) << (4 * 8) |
			(long)(input[index + 3] & 0xFF) << (3 * 8) |
			(long)(input[index + 2] & 0xFF) << (2 * 8) |
			(long)(input[index + 1] & 0xFF) << (1 * 8) |
			(input[index] & 0xFF));
	}

	//Java % implementation is really a remainder operator
	//returns a positive modulus for a divided by n
	public static int mod(int a, int n) {
		// Negates both operands so the result is non-negative. For example, mod(-7, 5) = 3.
		if (n < 0) {
			return mod(-a, -n);
		}

		int result = a % n;
		return result < 0 ? result + n : result;
	}

	//Round constants for the iota step
	public static final long[] ROUND_CONSTANTS = {
		0x0000000000000001L, 0x0000000000008082L, 0x800000000000808AL, 0x8000000080008000L, 0x000000000000808BL, 0x0000000080000001L,
		0x8000000080008081L, 0x8000000000008009L, 0x000000000000008AL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000AL,
		0x000000008000808BL, 0x800000000000008BL, 0x8000000000008089L, 0x8000000000008003L, 0x8000000000008002L, 0x8000000000000080L,
		0x000000000000800AL, 0x800000008000000AL, 0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L 
	};

	//Rotation offsets for the rho step
	public static final long[][] ROTATION_OFFSETS = {
		{  0,  36,   3,  41,  18 },
		{  1,  44,  10,  45,   2 },
		{ 62,   6,  43,  15,  61 },
		{ 28,  55,  25,  21,  56 },
		{ 27,  20,  39,   8,  14 }
	};
		
	//Keccak state lanes
	public long[][] state = null;

	//Partial data buffer
	public byte[] buffer = null;
	//Partial buffer index 
	public int bufferLength = 0;
	//Block size is different depending on algorithm
	public int blockSize;
	//Padding mode: 1 appends 0x01, 2 appends 0x06
	public int padding; 
}
