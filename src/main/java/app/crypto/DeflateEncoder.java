/*
 * Collects LZ77 literals and length/distance matches in a symbol buffer while counting symbol
 * frequencies, then writes the buffer as one dynamic-Huffman DEFLATE block. addLiteral and
 * addDistance return true once 16384 entries are held. The caller must then call writeBlock and
 * reset before adding more, or the next add indexes past the buffers. writeBlock builds the trees
 * from the counts, writes the header and tables, then emits every entry.
 */
package app.crypto;

public class DeflateEncoder {
    public byte[] literalBuffer;
    public short[] distanceBuffer;
    public int bufferCount;

    public BlockEncoder literalTree;
    public BlockEncoder distanceTree;
    public HuffmanCoder codeLengthTree;

    public byte[] codeLengthOrder;

    public DeflateEncoder() {
        // Fixed order in which DEFLATE sends the code-length code lengths, so zero entries at the
        // end of this order can be dropped.
        this.codeLengthOrder = new byte[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
        this.literalTree = new BlockEncoder(286, 15);
        this.distanceTree = new BlockEncoder(30, 15);
        this.codeLengthTree = new HuffmanCoder(19, 7);
        // A zero entry in distanceBuffer marks a literal. Any other entry is a match whose length
        // minus 3 is held in literalBuffer, so every distance must be at least 1.
        this.literalBuffer = new byte[16384];
        this.distanceBuffer = new short[16384];
        this.bufferCount = 0;
    }

    public void reset() {
        this.literalTree = new BlockEncoder(286, 15);
        this.distanceTree = new BlockEncoder(30, 15);
        this.codeLengthTree = new HuffmanCoder(19, 7);
        for (int i = 0; i < 16384; i++) {
            this.literalBuffer[i] = 0;
            this.distanceBuffer[i] = 0;
        }
        this.bufferCount = 0;
    }

    public boolean addLiteral(int literal) {
        this.literalBuffer[this.bufferCount] = (byte) literal;
        this.distanceBuffer[this.bufferCount] = 0;
        this.bufferCount++;
        this.literalTree.frequencies[literal]++;
        return this.bufferCount == 16384;
    }

    public boolean addDistance(int length, int distance) {
        // Lengths are stored relative to the minimum match length of 3.
        this.literalBuffer[this.bufferCount] = (byte) (length - 3);
        this.distanceBuffer[this.bufferCount] = (short) distance;
        this.bufferCount++;
        this.literalTree.frequencies[this.getLengthCode(length - 3)]++;
        this.distanceTree.frequencies[this.floorLog2(distance)]++;
        return this.bufferCount == 16384;
    }

    public void writeBlock(BitBuffer bitBuffer, boolean finalBlock) throws CodedException {
        // Count the end-of-block symbol.
        this.literalTree.frequencies[256]++;
        this.literalTree.encode();
        this.distanceTree.encode();
        this.literalTree.buildCodes();
        this.distanceTree.buildCodes();
        this.literalTree.countLengths(this.codeLengthTree);
        this.distanceTree.countLengths(this.codeLengthTree);
        this.codeLengthTree.encode();

        // Finds one past the last nonzero entry in codeLengthOrder, never below the minimum of 4.
        // Once a hit sets codeLengthCount to i + 1, the loop condition ends the scan.
        int codeLengthCount = 4;
        for (int i = 18; i > codeLengthCount; i--) {
            if (this.codeLengthTree.output[this.codeLengthOrder[i]] != 0) {
                codeLengthCount = i + 1;
            }
        }

        // Block header: final flag, then block type 2.
        bitBuffer.writeBits(finalBlock ? 1 : 0, 1);
        bitBuffer.writeBits(2, 2);
        // Each count is sent as an offset from its minimum: 257 literal/length codes, 1 distance
        // code and 4 code-length codes.
        bitBuffer.writeBits(this.literalTree.usedLength() - 257, 5);
        bitBuffer.writeBits(this.distanceTree.usedLength() - 1, 5);
        bitBuffer.writeBits(codeLengthCount - 4, 4);
        for (int i = 0; i < codeLengthCount; i++) {
            bitBuffer.writeBits(this.codeLengthTree.output[this.codeLengthOrder[i]], 3);
        }
        this.literalTree.writeTo(bitBuffer, this.codeLengthTree);
        this.distanceTree.writeTo(bitBuffer, this.codeLengthTree);
        // Symbols are emitted through the trees, so both trees must point at bitBuffer before the
        // data loop.
        this.literalTree.encoder = bitBuffer;
        this.distanceTree.encoder = bitBuffer;

        for (int i = 0; i < this.bufferCount; i++) {
            if (this.distanceBuffer[i] == 0) {
                this.literalTree.emitSymbol(this.literalBuffer[i] & 0xff);
            } else {
                int length = this.literalBuffer[i] & 0xff;
                int distance = this.distanceBuffer[i] & 0xffff;
                int lengthCode = this.getLengthCode(length);
                int distanceCode = this.floorLog2(distance);
                this.literalTree.emitSymbol(lengthCode);
                // Codes 261 to 284 carry (code − 261) / 4 extra bits. For example, stored length
                // 10 (a match of 13) gives code 266 with one bit, whose value is 10 & 1 = 0.
                if (lengthCode >= 261 && lengthCode <= 284) {
                    int bits = (lengthCode - 261) / 4;
                    bitBuffer.writeBits(length & (1 << bits) - 1, bits);
                }
                this.distanceTree.emitSymbol(distanceCode);
                // Distance codes from 4 up carry (code − 2) / 2 extra bits taken from distance −
                // 1. For example, distance 5 gives code 4 with one bit, whose value is 4 & 1 = 0.
                if (distanceCode >= 4) {
                    int bits = (distanceCode - 2) / 2;
                    bitBuffer.writeBits(distance - 1 & (1 << bits) - 1, bits);
                }
            }
        }
        this.literalTree.emitSymbol(256);
    }

    /**
     * Takes the stored length (match length minus 3), and 255 maps to 285. Otherwise each halving
     * down to below 8 adds 4, and the remainder is added at the end. For example, 10 becomes 261
     * after one shift, and adding the remainder 5 gives 266.
     */
    public final int getLengthCode(int i) {
        if (i == 255) {
            return 285;
        }
        int code = 257;
        for (; i >= 8; i >>= 1) {
            code += 4;
        }
        return code + i;
    }

    /**
     * Maps a distance of 1 or more to its distance code by narrowing distance − 1 in steps. For
     * example, 1025 gives value 1024, then code 16 with value 4, then code 18 with value 2, so the
     * result is 20.
     */
    public final int floorLog2(int i) {
        int code = 0;
        int value = i - 1;
        if (value > 511) {
            code = 16;
            value >>= 8;
        }
        if (value > 31) {
            code += 8;
            value >>= 4;
        }
        if (value > 7) {
            code += 4;
            value >>= 2;
        }
        if (value > 3) {
            code += 2;
            value >>= 1;
        }
        return code + value;
    }

}
