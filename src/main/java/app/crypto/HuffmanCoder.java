package app.crypto;

import app.text.StringDecoder;

/** Builds length-limited canonical Huffman codes from symbol frequencies and writes symbols to an encoder. */
public class HuffmanCoder {
    /** Bit-reversed values of the nibbles 0..15. */
    public static byte[] reverseNibbles = new byte[16];

    public short[] frequencies;
    public short[] codes;
    public byte[] output;
    public byte maxCodeLength = 15;
    public BitBuffer encoder = null;

    static {
        reverseNibbles[0] = 0;
        reverseNibbles[1] = 8;
        reverseNibbles[2] = 4;
        reverseNibbles[3] = 12;
        for (int i = 0; i < 4; i++) {
            reverseNibbles[i + 4] = (byte) (reverseNibbles[i] + 2 & 15);
            reverseNibbles[i + 8] = (byte) (reverseNibbles[i] + 1 & 15);
            reverseNibbles[i + 12] = (byte) (reverseNibbles[i] + 3 & 15);
        }
    }

    public static short reverse16(int value) throws RuntimeException {
        return (short) (reverseNibbles[value & 15]  << 12 |
                reverseNibbles[value >> 4 & 15] << 8 |
                reverseNibbles[value >> 8 & 15] << 4 |
                reverseNibbles[value >> 12] & 15);
    }

    /** Initialise the coder. */
    public HuffmanCoder(int size, int maxLength) {
        this.maxCodeLength = (byte) maxLength;
        this.frequencies = new short[size];
        this.codes = new short[size];
        this.output = new byte[size];
        for (int i = 0; i < size; i++) {
            this.frequencies[i] = 0;
            this.codes[i] = 0;
            this.output[i] = 0;
        }
    }

    /** Compute Huffman code lengths and canonical codes from the byte frequencies. */
    public void encode() throws CodedException {
        try {
            HuffmanNode root = buildTree(this.frequencies);
            root.assignCodes(this.output, 0);
            short[] lengthCounts = buildLengths(this.output);
            assignCodes(this.output, lengthCounts);
        } catch (CodedException e) {
            if (e.errorCode != 132) {
                throw e;
            }
            // Give the first symbol with a non-zero frequency (or symbol 0) a length of one.
            int i;
            for (i = 0; i < this.frequencies.length && this.frequencies[i] == 0; i++) {}
            if (i != this.frequencies.length) {
                this.output[i] = 1;
            } else {
                this.output[0] = 1;
            }
        }
    }

    /** Write the bits for a single symbol to the encoder. */
    public void emitSymbol(int symbol) {
        this.encoder.writeBits(this.codes[symbol], this.output[symbol]);
    }

    /** Return the index of the last non-zero code length plus one (at least 1). */
    public int usedLength() {
        int i;
        for (i = this.output.length - 1; this.output[i] == 0 && i > 0; i--) {}
        return i + 1;
    }

    public final HuffmanNode buildTree(short[] weights) throws CodedException {
        MinHeap queue = new MinHeap(weights, weights.length);
        while (queue.size > 1) {
            HuffmanNode left = queue.poll();
            HuffmanNode right = queue.poll();
            HuffmanNode parent = new HuffmanNode(left, right);
            if (queue.size == queue.heap.length) {
                throw new CodedException(199, StringDecoder.decode("}svh9nts=r~rfg", 149));
            }
            queue.size++;
            // Sift the new node up from the last slot.
            int slot = queue.size - 1;
            while (slot > 0 && queue.heap[(slot - 1) / 2].weight > parent.weight) {
                queue.heap[slot] = queue.heap[(slot - 1) / 2];
                slot = (slot - 1) / 2;
            }
            queue.heap[slot] = parent;
        }
        return queue.poll();
    }

    public final short[] buildLengths(byte[] lengths) throws CodedException {
        byte[] overlong = new byte[this.maxCodeLength + 100];
        for (int i = 0; i < this.maxCodeLength + 100; i++) {
            overlong[i] = 0;
        }
        boolean overflow = false;
        short[] counts = new short[this.maxCodeLength + 1];
        for (int i = 0; i <= this.maxCodeLength; i++) {
            counts[i] = 0;
        }
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] > this.maxCodeLength) {
                overlong[lengths[i]]++;
                lengths[i] = this.maxCodeLength;
                overflow = true;
            }
            counts[lengths[i]]++;
        }
        if (overflow) {
            int excess = 0;
            int carry = 0;
            int bits = this.maxCodeLength;
            for (int length = this.maxCodeLength + 100 - 1; length >= this.maxCodeLength + 1; length--) {
                if (carry % 2 != 0) {
                    throw new CodedException(199, StringDecoder.decodeKeyed(1537, "Tlfr`h'g\u007foyjaax>"));
                }
                int half = carry / 2;
                excess += overlong[length] + half;
                carry = half + overlong[length];
            }
            // Lengthen shorter codes until the clamped lengths fit again.
            while (true) {
                if (counts[--bits] == 0) {
                    continue;
                }
                int shift;
                do {
                    counts[bits]--;
                    counts[bits + 1]++;
                    shift = this.maxCodeLength - bits;
                    bits++;
                } while ((excess -= 1 << shift) > 0 && bits < this.maxCodeLength);
                if (excess <= 0) {
                    if (excess < 0) {
                        short adjust = (short) (excess / 2);
                        counts[this.maxCodeLength] += adjust;
                        counts[this.maxCodeLength - 1] -= adjust;
                    }
                    try {
                        MinHeap queue = new MinHeap(this.frequencies, this.frequencies.length);
                        for (int length = this.maxCodeLength; length >= 1; length--) {
                            for (int j = 0; j < counts[length]; j++) {
                                lengths[queue.poll().symbol] = (byte) length;
                            }
                        }
                        return counts;
                    } catch (CodedException e) {
                        if (e.errorCode != 132) {
                            throw e;
                        }
                        throw new CodedException(199, StringDecoder.decodeKeyed(82, "\u0007=1-&2;-??|),66(#/d-#&8g"));
                    }
                }
            }
        }
        return counts;
    }

    public final void assignCodes(byte[] lengths, short[] counts) throws CodedException {
        counts[0] = 0;
        int[] nextCode = new int[this.maxCodeLength + 1];
        int code = 0;
        for (int i = 1; i <= this.maxCodeLength; i++) {
            nextCode[i] = code;
            code += counts[i] << 16 - i;
        }
        if (code != 65536) {
            throw new CodedException(199, StringDecoder.decode("\u000e!+5\"r7;u88,y;?8}+/", 493));
        }
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] != 0) {
                this.codes[i] = reverse16(nextCode[lengths[i]]);
                nextCode[lengths[i]] += 1 << 16 - lengths[i];
            }
        }
    }
}
