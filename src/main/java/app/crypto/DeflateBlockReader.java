package app.crypto;

import text.StringDecoder;

/**
 * Resumable reader for a dynamic Huffman block header. When bits run out, methods return false and
 * the fields keep progress, so the same call can be repeated once more input arrives.
 */
public class DeflateBlockReader {

	public byte[] literalLengths;
	public byte[] distanceLengths;
	/**
	 * Shared by all instances and replaced by every constructor call.
	 */
	public static int[] codeLengthOrder=new int[19];
	public int state;
	public int literalCount;
	public int distanceCount;

	public HuffmanTable codeReader;
	public byte[] codeLengthLengths;
	public byte[] codeLengths;
	public int codeLengthCount;

	// Store the current symbol.
	public int currentSymbol;
	/**
	 * A value of 6 means the next symbol must be decoded. A value of 7 means currentSymbol already
	 * holds a symbol whose extra bits are still unread.
	 */
	public int stateFlag;
	public int position;

	// Set the order in which the code length code lengths are read.
	private static void initCodeLengthOrder() {
		// The fixed deflate order for the 19 code length code lengths. Codes 16, 17, 18 and 0 come
		// first, so codeLengthCount can leave out the rarely used tail.
		int[] order = new int[19];
		order[0] = 16;
		order[1] = 17;
		order[2] = 18;
		order[3] = 0;
		order[4] = 8;
		order[5] = 7;
		order[6] = 9;
		order[7] = 6;
		order[8] = 10;
		order[9] = 5;
		order[10] = 11;
		order[11] = 4;
		order[12] = 12;
		order[13] = 3;
		order[14] = 13;
		order[15] = 2;
		order[16] = 14;
		order[17] = 1;
		order[18] = 15;
		DeflateBlockReader.codeLengthOrder = order;
	}

	// Constructor
	public DeflateBlockReader() {
		DeflateBlockReader.initCodeLengthOrder();
		this.state = 0;
	}

	// Decode the code lengths.
	public  boolean decodeCodeLengths(BitReader reader,
                                              byte[] codeLengths,
                                              HuffmanTable codeReader)
			throws ArrayIndexOutOfBoundsException {
		// Position carries over between calls, and so does a symbol already decoded under state 7.
		while (this.position < codeLengths.length) {
			// Initialize to read the next symbol.
			switch (this.stateFlag) {
				// Falls through on purpose, so a newly decoded symbol is handled in the same pass.
				case 6: {
					this.currentSymbol = codeReader.decodeSymbol(reader);

					// Have all the bits become available?
					if (this.currentSymbol == -1)
						// Indicate all the bits were not available.
						return (false);

					// Indicate the code length has now been read.
					this.stateFlag = 7;
				}
				default: {
					switch (this.currentSymbol) {
						// A count of 2 means readBitsSafe returned -1. The state stays 7, so the
						// next call reads only these bits again. A 16 at position 0, or a repeat
						// past the end of the array, throws; decode turns that into error 101.
						case 16: {
							// Copy the previous code length 3 - 6 times.
							// The next 2 bits indicate repeat length.
							byte repeat = codeLengths[this.position - 1];

							// Extract the repeat count and add the minimum.
							int count = 3 + reader.readBitsSafe(2);

							// Indicate all the bits were not available.
							if (count == 2) {
								return false;
							}

							// Reset to read the next symbol.
							this.stateFlag = 6;

							// Repeat the code length a number of times.
							for (int i = 0; i < count; i++)
								codeLengths[this.position++] = repeat;

							break;
						}
						// The count is 3 to 10; -1 from the reader gives 2.
						case 17: {
							// Repeat a code length of 0 for 3 - 10 times.
							// The next 3 bits indicate repeat length.

							// Extract the repeat count and add the minimum.
							int count = reader.readBitsSafe(3) + 3;

							// Indicate all the bits were not available.
							if (count == 2) {
								return false;
							}

							// Reset to read the next symbol.
							this.stateFlag = 6;

							// Repeat the default code length a number of times.
							for (int i = 0; i < count; i++)
								codeLengths[this.position++] = 0;

							break;
						}
						case 18: {
							// Repeat a code length of 0 for 11 - 138 times.
							// The next 7 bits indicate repeat length.

							// Extract the repeat count and add the minimum.
							int count = reader.readBitsSafe(7) + 11;

							// Indicate all the bits were not available.
							int i;
							// The count is 11 to 138; -1 from the reader gives 10.
							if (count == 10) {
								return false;
							}

							// Reset to read the next symbol.
							this.stateFlag = 6;

							// Repeat the default code length a number of times.
							for (i = 0; i < count; ++i) {
								codeLengths[position++] = 0;
							}
							break;
						}
						// Symbols 0 to 15 are literal code lengths.
						default: {
							// Store the code length.
							codeLengths[this.position++] = (byte) this.currentSymbol;

							// Reset to read the next symbol.
							this.stateFlag = 6;
						}
					}
				}
			}
		}

		// The code lengths were successfully decoded.
		return (true);
	}

	// Read and decode the code lengths.
	public boolean decode(BitReader reader)
			throws CodedException {
		try {
			// Continue from the current state.
			switch (this.state) {
				// The stages fall through, so one call can run them all. An early return leaves
				// state at the stage that ran out of bits. The literal count is 257 to 288.
				case 0: {
					// Read the number of literals.
					int literalCount = reader.readBits(5);

					// Indicate all the bits were not available.
					if (literalCount == -1)
						return (false);

					// Add the minimum.
					this.literalCount = literalCount + 257;
					// Indicate the number of distances should be read.
					this.state = 1;
				}
				// The distance count is 1 to 32. Both alphabets share one array, because repeats
				// may cross from one to the other: 258 to 320 entries.
				case 1: {
					// Read the number of distances.
					int distanceCount = reader.readBits(5);

					// Indicate all the bits were not available.
					if (distanceCount == -1)
						return (false);

					// Add the minimum.
					this.distanceCount = distanceCount + 1;
					// Indicate the number of code lengths should be read.
					this.state = 2;

					// Create an array to store the code lengths.
					this.codeLengths = new byte[this.literalCount + this.distanceCount];
				}
				// The count is 4 to 19. The array always has 19 entries, and codes that are not
				// sent keep length 0.
				case 2: {
					// Read the number of code length codes.
					int codeLengthCount = reader.readBits(4);

					// Indicate all the bits were not available.
					if (codeLengthCount == -1)
						return (false);

					// Add the minimum.
					this.codeLengthCount = codeLengthCount + 4;

					// Create an array to store the code length code lengths.
					this.codeLengthLengths = new byte[19];

					// Position is reused by each stage, so it must be reset before that stage
					// starts.
					this.position = 0;
					// Indicate the code length code lengths should be read.
					this.state = 3;
				}
				case 3: {
					// Read the code length code lengths.
					while (this.position < this.codeLengthCount) {
						// Read the next code length.
						int codeLength = reader.readBitsSafe(3);

						// Indicate all the bits were not available.
						if (codeLength == -1)
							return (false);

						// Change the order of the code length.
						this.codeLengthLengths[DeflateBlockReader.codeLengthOrder[this.position++]] = (byte) codeLength;
					}

					// Huffman table used to decode the code lengths.
					this.codeReader = new HuffmanTable(this.codeLengthLengths);

					// Resets both counters so decodeCodeLengths starts at the first entry with a
					// fresh symbol.
					this.position = 0;
					// Indicate the code lengths should be read.
					this.state = 4;

					// Indicate the next symbol should be read.
					this.stateFlag = 6;
				}
				// On false, state stays 4, and the next call resumes inside decodeCodeLengths.
				case 4: {
					// Decompress the code lengths.
					if (decodeCodeLengths(reader, this.codeLengths, this.codeReader)) {
						// Create an array to store the literal lengths.
						this.literalLengths = new byte[this.literalCount];

						// Create an array to store the distance lengths.
						this.distanceLengths = new byte[this.distanceCount];

						// Copy the code lengths to the literal and distance tables.
						System.arraycopy(this.codeLengths, 0, this.literalLengths,
								0, this.literalLengths.length);
						// Distance lengths start right after the literalCount entries.
						System.arraycopy(this.codeLengths, this.literalLengths.length,
								this.distanceLengths, 0, this.distanceLengths.length);

						// Indicate the bit lengths have been read.
						return (true);
					} else
						return (false);
				}
				default: {
					// All the code and bit lengths have already been read.
					return (true);
				}
			}
		} catch (Exception ex) {
			// A CodedException passes through unchanged. Any other failure, such as an index error
			// from malformed lengths, becomes error 101.
			if (ex instanceof CodedException)
				throw (CodedException) ex;

			// Throw an exception indicating the problem.
			throw (new CodedException
					(101,
							StringDecoder.decode("Jbc}a4|x7~pv~<u{~$$0", 175)));
		}
	}


}
