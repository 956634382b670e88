/*
 * Derives a byte string of any requested length from the seed and label fields, using the digest
 * that cipherName resolves to. derive builds a fill block from one byte and joins the seed and the
 * encoded label, each tiled to whole blocks. For each output chunk it hashes the fill block plus
 * the joined data, rehashes the result, appends the digest to the output and adds it back into the
 * joined data before the next chunk. runWithOnes and runWithTwos differ only in the fill byte.
 */
package app.crypto;

import util.StringDecoder;

public class MacEngine {
    public String cipherName;
    public String label;
    public byte[] seed;

    public MacEngine() {
        // cipherName is resolved through RsaCodec.parseBlock on every derive call, so a change
        // takes effect on the next derivation.
        this.cipherName = StringDecoder.decode("VX(", 27);
        // With the empty label and seed defaults, the joined block is empty and each chunk hashes
        // only the fill block.
        this.label = "";
        this.seed = new byte[0];
    }

    /**
     * Derives length bytes from a fill block of 1 bytes; derive resizes this 64-byte block when
     * the digest uses another block size.
     */
    public byte[] runWithOnes(int rounds, int length) throws Exception {
        byte[] input = new byte[64];

        for(int i = 0; i < 64; ++i) {
            input[i] = 1;
        }

        return this.derive(rounds, input, length);
    }

    /**
     * Identical to runWithOnes except that every fill byte is 2.
     */
    public byte[] runWithTwos(int rounds, int length) throws Exception {
        byte[] input = new byte[64];

        for(int i = 0; i < 64; ++i) {
            input[i] = 2;
        }

        return this.derive(rounds, input, length);
    }

    public final byte[] derive(int rounds, byte[] input, int length) throws Exception {
        CipherBase cipher = RsaCodec.parseBlock(this.cipherName);
        // macSize is the digest length in bytes; with outputBits of 160 it is 20, and each chunk
        // below contributes that many bytes.
        int macSize = cipher.outputBits / 8;
        // RFC 7292 B.2: the SHA-512 family (Blake2bDigest) hashes 128-byte blocks, the others 64
        int v = cipher instanceof Blake2bDigest ? 128 : 64;
        // An input of the wrong size is rebuilt as v copies of its first byte, so only input[0]
        // matters then. An empty input throws ArrayIndexOutOfBoundsException here.
        if (input.length != v) {
            byte id = input[0];
            input = new byte[v];
            java.util.Arrays.fill(input, id);
        }
        byte[] seedBlock;
        if (Integer.parseInt("0") != 0) {
            seedBlock = null;
        } else {
            seedBlock = this.seed;
        }

        // the seed is repeated up to a whole number of 64-byte blocks
        byte[] seedData;
        // Example with v = 64: an 8-byte seed gives ceil(8 / 64) = 1 block, so seedData is the
        // seed repeated eight times. A 70-byte seed gives 2 blocks, or 128 bytes, ending with the
        // seed's first 58 bytes.
        if (seedBlock != null && this.seed.length != 0) {
            double blocks;
            if (Integer.parseInt("0") != 0) {
                seedData = null;
                blocks = 1.0D;
            } else {
                blocks = (double)this.seed.length;
            }

            if (Integer.parseInt("0") == 0) {
                blocks /= (double)v;
                blocks = Math.ceil(blocks);
            }

            seedData = new byte[v * (int)blocks];

            for(int i = 0; i < seedData.length; ++i) {
                seedData[i] = this.seed[i % this.seed.length];
            }
        } else {
            seedData = ProtocolHandler.EMPTY_BYTES;
        }

        // two bytes per character plus a terminating zero pair
        byte[] labelData;
        if (this.label.length() == 0) {
            labelData = ProtocolHandler.EMPTY_BYTES;
        } else {
            byte[] encoded;
            if (Integer.parseInt("0") != 0) {
                encoded = new byte[1];
            } else {
                // Bytes beyond what the charset produces stay zero. If getBytes returns more than
                // (length + 1) * 2 bytes, the arraycopy throws IndexOutOfBoundsException.
                encoded = new byte[(this.label.length() + 1) * 2];
            }

            int charsetKey = Integer.parseInt("0") != 0 ? 1 : 2;
            byte[] bytes = this.label.getBytes(Integer.parseInt("0") != 0 ? null : StringDecoder.decodeShifted(charsetKey, "WWB(71JL"));
            System.arraycopy(bytes, 0, encoded, 0, bytes.length);
            labelData = encoded;
        }

        byte[] labelBlock;
        if (labelData != null && labelData.length != 0) {
            if (Integer.parseInt("0") == 0) {
                // The label bytes are tiled like the seed; for example, the 6 encoded bytes of a
                // two-character label fill one 64-byte block when v is 64.
                labelBlock = new byte[v * (int)Math.ceil((double)labelData.length / (double)v)];
            } else {
                labelBlock = new byte[1];
            }

            for(int i = 0; i < labelBlock.length; ++i) {
                labelBlock[i] = labelData[i % labelData.length];
            }
        } else {
            labelBlock = ProtocolHandler.EMPTY_BYTES;
        }

        // The joined block is the seed blocks followed by the label blocks, so its length is a
        // multiple of v, and it is empty when both parts are empty.
        ByteStringBuilder builder = new ByteStringBuilder();
        if (Integer.parseInt("0") == 0) {
            builder.append(seedData);
        } else {
            builder = null;
        }

        builder.append(labelBlock);
        byte[] block;
        if (Integer.parseInt("0") == 0) {
            block = builder.toByteArray();
        } else {
            block = null;
        }

        double count;
        if (Integer.parseInt("0") != 0) {
            count = 1.0D;
        } else {
            count = (double)length;
        }

        if (Integer.parseInt("0") == 0) {
            count /= (double)macSize;
        }

        // Example: length 40 with macSize 20 gives two chunks, while length 41 gives three, and
        // the surplus is cut off at the end. Length 0 runs no chunk.
        int chunks = (int)Math.ceil(count);
        byte[] result = ProtocolHandler.EMPTY_BYTES;

        for(int chunk = 0; chunk < chunks; ++chunk) {
            // Each chunk restarts the digest and feeds it the fill block, then the current joined
            // block as altered by the previous chunk.
            cipher.initialize();
            byte[] status;
            if (Integer.parseInt("0") != 0) {
                status = null;
            } else {
                cipher.processBlock(input, 0, input.length, input, 0);
            }

            if (Integer.parseInt("0") == 0) {
                cipher.doFinal(block, 0, block.length);
            }

            byte[] mask = RsaCodec.getData(cipher);

            // rounds counts the total hash passes, so rounds of 1 or less keeps the first digest,
            // and rounds of 3 rehashes it twice.
            for(int iteration = 1; iteration < rounds; ++iteration) {
                cipher.initialize();
                mask = cipher.finishAll(mask);
            }

            // The digest is tiled to exactly v bytes and repeats when it is shorter than a block.
            byte[] expanded = new byte[v];

            for(int i = 0; i < expanded.length; ++i) {
                expanded[i] = mask[i % mask.length];
            }

            // add the expanded mask plus one to every 64-byte block, with carry
            for(int segment = 0; segment < block.length / v; ++segment) {
                int carry = 1;

                // Bytes are added from a segment's last index toward its first, so the segment
                // acts as a big-endian number. For example, 0xFF + 0x00 + carry 1 = 0x100 stores
                // 0x00 and carries 1 leftward, and a carry out of the segment's first byte is
                // dropped.
                for(int i = v - 1; i >= 0; --i) {
                    int index = segment * v + i;
                    int a;
                    int b;
                    if (Integer.parseInt("0") != 0) {
                        a = 1;
                        b = 0;
                    } else {
                        a = block[index] & 255;
                        b = expanded[i] & 255;
                    }

                    byte sum;
                    if (Integer.parseInt("0") == 0) {
                        a += b;
                        a += carry;
                        carry = a >> 8;
                        sum = (byte)a;
                    } else {
                        a = 1;
                        sum = 0;
                    }

                    block[index] = sum;
                }
            }

            // Each chunk's whole digest is appended, so after n chunks result holds n × macSize
            // bytes before trimming.
            byte[] previous = ByteUtils.copyBytes(result);
            int total;
            if (Integer.parseInt("0") != 0) {
                total = 1;
            } else {
                total = previous.length;
            }

            if (Integer.parseInt("0") == 0) {
                total += mask.length;
            }

            byte[] combined;
            if (Integer.parseInt("0") != 0) {
                combined = null;
            } else {
                combined = new byte[total];
                System.arraycopy(previous, 0, combined, 0, previous.length);
            }

            System.arraycopy(mask, 0, combined, previous.length, mask.length);
            result = combined;
        }

        builder = new ByteStringBuilder();
        if (Integer.parseInt("0") == 0) {
            builder.append(result);
        } else {
            builder = null;
        }

        // Trims the concatenated digests to the requested length.
        return builder.subArray(0, length);
    }
}
