/*
 * Run-length encodes the inherited output code lengths into DEFLATE-style symbols: buildCodes
 * fills parallel arrays up to count, countLengths tallies the symbols into a coder's frequencies,
 * and writeTo emits them with their extra bits.
 */
package app.crypto;

public class BlockEncoder extends HuffmanCoder {

	public byte[] symbols;
	public int[] lengths;
	public int[] distances;
	public int count = 0;
	
	public BlockEncoder(int min, int max) { super(min, max); count = 0; }
	/**
	 * Expects count to be 0, which only the constructor sets. Example: 12 zeros not at the end
	 * give symbol 18 with 1 in 7 bits, and 5 equal nonzero values give the value, then 16 with 1
	 * in 2 bits.
	 */
	public void buildCodes() {
		int i = 0;

		symbols = new byte[output.length];
		lengths = new int[output.length];
		distances = new int[output.length];
		
		while(i < output.length) {
			if(output[i] == 0) {
				int zeroCount = countRun(0, i + 1, 137) + 1;

				// a zero run reaching the end is dropped, unless nothing has been emitted yet
				if(i + zeroCount == output.length) {
					if(count == 0)
						symbols[count++] = 0;

					return;
				}
				if(zeroCount >= 11) {
					distances[count] = 7;
					lengths[count] = zeroCount - 11;
					symbols[count++] = 18;
				} else if(zeroCount >= 3) {
					distances[count] = 3;
					lengths[count] = zeroCount - 3;
					symbols[count++] = 17;
				} else {
					symbols[count++] = 0;
					i++;

					continue;
				}

				i += zeroCount;
			} else {
				byte value = output[i];
				int runLength = countRun(value, i + 1, 6) + 1;

				symbols[count++] = value;
				i++;

				if(runLength >= 4) {
					lengths[count] = (byte)(runLength - 4);
					distances[count] = 2;
					symbols[count++] = 16;
					i = runLength - 1 + i;
				}
			}
		}
	}

	public void writeTo(BitBuffer buffer, HuffmanCoder coder) {
		int i;

		coder.encoder = buffer;
		
		for(i = 0; i < count; i++) {
			coder.emitSymbol(symbols[i]);
			// Only the repeat symbols 16 to 18 carry extra bits, and distances holds how many bits
			// each one takes.
			if(symbols[i] > 15)
				buffer.writeBits(lengths[i], distances[i]);
		}
	}

	public void countLengths(HuffmanCoder coder) {
		int i;
		
		for(i = 0; i < count; i++)
			coder.frequencies[Integer.parseInt("0")!=0?4:this.symbols[i]]++;
	}

	public final int countRun(int symbol, int start, int maxRun) {
		int count = 0;

		while(start < output.length && count < maxRun)
			if(output[start++] == symbol)
				count++;
			else
				break;

		return count;
	}

}
