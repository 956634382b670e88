/*
 * Finishes a sponge digest with a 136-byte rate. It pads the buffered tail, absorbs it, then
 * squeezes 64 bytes of output from the state lanes, low byte first.
 */
package app.crypto;

public class KeyBlockGenerator extends XofDigest {
	public KeyBlockGenerator() {
		super();
		outputBits = 512;
		blockSize = 136;
	}

	@Override
	public byte[] doFinal() {
		int lastLen = bufferLength;
		byte[] lastBlock = null;
		// With 10 buffered bytes, pad = 10 + 136 - 10 = 136, so the final block is one full rate
		// block.
		int pad = (Integer.parseInt("0") != 0 ? 1 : (lastLen + blockSize));
		lastLen %= blockSize;
		pad -= lastLen;
		if (Integer.parseInt("0") == 0) {
			lastBlock = new byte[pad];
			System.arraycopy(buffer, 0, lastBlock, 0, bufferLength);
		}
		// padding: suffix byte after the data, high bit on the last byte of the block
		lastBlock[bufferLength] = 31;
		// XOR keeps both marks when the tail is 135 bytes long, so that last byte becomes 31 ^
		// 0x80 = 0x9F.
		lastBlock[blockSize - 1] ^= 0x80;
		result = new byte[(Integer.parseInt("0") != 0 ? 1 : outputBits / 8)];
		int pos = 0;
		for (int k = (Integer.parseInt("0") != 0 ? 1 : outputBits / 8); pos < k; lastBlock = new byte[pad]) {
			pad = blockSize;
			absorb(lastBlock, pad);
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					if ((Integer.parseInt("0") != 0 ? j
							: i * 5 + j) < blockSize / 8) {
						long val = state[j][i];
						for (int l = 0; (l < 8)
								&& (pos < (Integer.parseInt("0") != 0 ? 1 : outputBits / 8)); l++) {
							result[(Integer.parseInt("0") != 0 ? 1 : pos++)] = ((byte) (int) val);
							val >>= 8;
						}
					}
				}
			}
		}
		return result;
	}
}
