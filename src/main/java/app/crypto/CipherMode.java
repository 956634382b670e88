/*
 * Runs a block transform, supplied by subclasses through advanceBlock, over byte ranges in several
 * chaining styles, and finishes a message with padding or a swapped final pair of blocks. Each
 * chained method loads the register kept in key into buffer, lets advanceBlock transform buffer in
 * place and combines the result with input. The streaming methods write the last register back to
 * key so that a later call continues the chain. doFinal chooses a path from finished, mode and
 * variant, pads the data when needed, and hands it to dispatchBlocks or to the process methods.
 */
package app.crypto;

import text.StringTable;

public abstract class CipherMode extends BlockCipher2 {

    public CipherMode(byte[] key, int mode, int pendingLength, int param1, int param2, int param3) {
        super(key, mode, pendingLength, param1, param2, param3);
    }

    /**
     * Blocks are handled independently: each is copied into buffer, transformed in place and
     * copied out. lenIn is expected to be a multiple of blockSize, because a partial tail would
     * still copy a whole block.
     */
    @Override
    public void processEcbBlocks(byte[] input, int offIn, int lenIn, byte[] output, int offOut)
            throws Exception {
        int blockSize = this.blockSize;
        while (lenIn > 0) {
            System.arraycopy(input, offIn, this.buffer, 0, blockSize);
            offIn += blockSize;
            advanceBlock();
            System.arraycopy(this.buffer, 0, output, offOut, blockSize);
            offOut += blockSize;
            lenIn -= blockSize;
        }
    }

    /**
     * Each round turns the register in key into a keystream block, XORs up to blockSize input
     * bytes with it, then steps key with incrementCounter. For example, 20 bytes with blockSize 16
     * give one 16-byte pass and one 4-byte pass.
     */
    @Override
    public void processCbcBlocks(byte[] input, int offIn, int lenIn, byte[] output, int offOut)
            throws Exception {
        while (lenIn > 0) {
            // The register is turned into a keystream block and then stepped on.
            System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
            advanceBlock();
            int length = this.blockSize;
            if (length > lenIn) {
                length = lenIn;
            }
            for (int i = 0; i < length; i++) {
                output[offOut] = (byte) (this.buffer[i] ^ input[offIn]);
                offOut++;
                offIn++;
            }
            lenIn -= this.blockSize;
            incrementCounter(this.key);
        }
    }

    /**
     * Each input block is XORed into the register and transformed, and the result is both the
     * output and the next register. The last result is stored in key so the chain resumes on the
     * next call. Input must be whole blocks.
     */
    @Override
    public void processCfbBlocks(byte[] input, int offIn, int lenIn, byte[] output, int offOut)
            throws Exception {
        System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
        int blockSize = this.blockSize;
        while (lenIn > 0) {
            for (int offset = 0; offset < blockSize; offset++) {
                this.buffer[offset] = (byte) (this.buffer[offset] ^ input[offIn]);
                offIn++;
            }
            advanceBlock();
            System.arraycopy(this.buffer, 0, output, offOut, blockSize);
            offOut += blockSize;
            lenIn -= blockSize;
        }
        System.arraycopy(this.buffer, 0, this.key, 0, blockSize);
    }

    /**
     * The register is transformed again and again and each result is XORed with input, so input
     * never feeds back into the keystream. The last block is trimmed to the bytes that remain.
     */
    @Override
    public void processOfbBlocks(byte[] input, int offIn, int lenIn, byte[] output, int offOut)
            throws Exception {
        System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
        while (lenIn > 0) {
            advanceBlock();
            int min = Math.min(lenIn, this.blockSize);
            for (int i = 0; i < min; i++) {
                output[offOut] = (byte) (this.buffer[i] ^ input[offIn]);
                offOut++;
                offIn++;
                lenIn--;
            }
        }
        System.arraycopy(this.buffer, 0, this.key, 0, this.blockSize);
    }

    /**
     * One byte is produced per transform. The register from before advanceBlock is kept in
     * previous, and the next register is previous shifted left by one byte with the first
     * keystream byte appended.
     */
    @Override
    public void processCfb8Blocks(byte[] input, int offIn, int lenIn, byte[] output, int offOut)
            throws Exception {
        System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
        byte[] previous = new byte[this.blockSize];
        while (lenIn > 0) {
            System.arraycopy(this.buffer, 0, previous, 0, this.blockSize);
            advanceBlock();
            output[offOut] = (byte) (this.buffer[0] ^ input[offIn]);
            offOut++;
            offIn++;
            lenIn--;
            // The first keystream byte is shifted into the register.
            this.buffer[this.blockSize - 1] = this.buffer[0];
            System.arraycopy(previous, 1, this.buffer, 0, this.blockSize - 1);
        }
        System.arraycopy(this.buffer, 0, this.key, 0, this.blockSize);
    }

    /**
     * Uses the same one-byte shifting as processCfb8Blocks, but the byte fed back is the output
     * byte; incrementBy counts the bytes still to process.
     */
    @Override
    public void processCtr8Blocks(byte[] bytes, int inOffset, int incrementBy, byte[] output, int outOffset)
            throws Exception {
        System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
        int blockSize = this.blockSize;
        byte[] previous = new byte[blockSize];
        while (incrementBy > 0) {
            System.arraycopy(this.buffer, 0, previous, 0, blockSize);
            advanceBlock();
            byte keystream = this.buffer[0];
            byte value = (byte) (keystream ^ bytes[inOffset]);
            inOffset = inOffset + 1;
            // The output byte is shifted into the register.
            this.buffer[this.blockSize - 1] = value;
            int nextOut = outOffset + 1;
            output[outOffset] = value;
            incrementBy--;
            System.arraycopy(previous, 1, this.buffer, 0, this.blockSize - 1);
            outOffset = nextOut;
        }
        System.arraycopy(this.buffer, 0, this.key, 0, this.blockSize);
    }

    /**
     * Each keystream byte is replaced by its output, so the output block becomes the next
     * register. A short last block leaves the rest of the keystream in the register.
     */
    @Override
    public void processOfb8Blocks(byte[] input, int offIn, int lenIn, byte[] output, int offOut)
            throws Exception {
        System.arraycopy(this.key, 0, this.buffer, 0, this.blockSize);
        while (lenIn > 0) {
            advanceBlock();
            int min = Math.min(lenIn, this.blockSize);
            for (int i = 0; i < min; i++) {
                byte value = (byte) (this.buffer[i] ^ input[offIn]);
                offIn++;
                // The output replaces the register byte it was made from.
                this.buffer[i] = value;
                output[offOut] = value;
                offOut++;
                lenIn--;
            }
        }
        System.arraycopy(this.buffer, 0, this.key, 0, this.blockSize);
    }

    /**
     * The whole range goes through a single advanceBlock call. buffer is reallocated whenever its
     * length differs from lenIn, so the transform sees exactly the input.
     */
    @Override
    public void processRawBlocks(byte[] input, int offIn, int lenIn, byte[] output, int offOut)
            throws Exception {
        byte[] current = this.buffer;
        if (current == null || current.length != lenIn) {
            this.buffer = new byte[lenIn];
        }
        System.arraycopy(input, offIn, this.buffer, 0, lenIn);
        advanceBlock();
        System.arraycopy(this.buffer, 0, output, offOut, lenIn);
    }

    /**
     * Implementations must transform buffer in place; every process method reads the result back
     * from buffer.
     */
    public abstract void advanceBlock() throws Exception;

    /**
     * Does nothing in this class, so key and buffer are left unchanged.
     */
    public void initialize(byte[] iv, byte[] key, int direction) {
    }

    @Override
    public byte[] doFinal(byte[] input, int offset, int length)
            throws Exception {
        // Ranges that run past the end of input are rejected before any state is used.
        if (offset + length > input.length) {
            throw new Exception(StringTable.decode("", -20));
        }

        // Once finished is set, the range is transformed raw, with no padding and no chaining.
        if (this.finished) {
            byte[] result = new byte[length];
            processRawBlocks(input, offset, length, result, 0);
            return result;
        }

        // processBuffered writes size bytes into buffer. pending must hold more than one block and
        // have room for two, because both blocks are read from it.
        if (this.mode == 5) {
            byte[] buffer = new byte[length + this.pendingLength];
            int size = processBuffered(input, offset, length, buffer, 0);

            if (this.pendingLength <= this.blockSize) {
                throw new Exception(StringTable.lookup(741, ""));
            }

            // The two pending blocks are emitted in swapped order, the first one truncated.
            byte[] firstBlock = new byte[this.blockSize];
            processCfbBlocks(this.pending, 0, this.blockSize, firstBlock, 0);
            // Bytes past pendingLength are cleared so the second block is zero-filled. For
            // example, with blockSize 16 and pendingLength 20, the result ends with the 16 bytes
            // of secondBlock followed by the first 4 bytes of firstBlock.
            for (int i = this.pendingLength; i < this.pending.length; i++) {
                this.pending[i] = 0;
            }
            byte[] secondBlock = new byte[this.blockSize];
            processCfbBlocks(this.pending, this.blockSize, this.blockSize, secondBlock, 0);

            byte[] result = new byte[size + this.pendingLength];
            System.arraycopy(buffer, 0, result, 0, size);
            System.arraycopy(secondBlock, 0, result, size, secondBlock.length);
            System.arraycopy(firstBlock, 0, result,
                    size + secondBlock.length, this.pendingLength - this.blockSize);
            return result;
        }

        // size is the length of the trailing partial block, from 0 to blockSize - 1.
        int size = length % this.blockSize;
        int mode = this.mode;

        byte[] buffer;
        int total;
        // Mode 3 never pads. Otherwise variant 1 means no padding, and a partial tail is then
        // allowed only in modes 4 and 6.
        if (mode != 3) {
            if (size > 0 && this.variant == 1 && mode != 4 && mode != 6) {
                throw new Exception(StringTable.decode("", 243));
            }

            int padding;
            // padding always falls between 1 and blockSize, so a padding variant adds a full block
            // when length is already a multiple. With blockSize 8, length 13 gives padding 3 and a
            // 16-byte buffer, while length 16 gives padding 8.
            if (this.variant != 1 && (padding = this.blockSize - size) > 0) {
                buffer = new byte[length + padding];
                System.arraycopy(input, offset, buffer, 0, length);

                // The last pad byte holds the pad length (zero for variant 3); the others
                // repeat it, are zero (variant 4) or random (variant 5).
                byte padByte = 0;
                switch (this.variant) {
                    case 2:
                    case 4:
                    case 5:
                        padByte = (byte) padding;
                        break;
                    default:
                        break;
                }
                // For padding 3, variant 2 writes 3,3,3, variant 4 writes 0,0,3, variant 5 writes
                // two of these random bytes (indexed by position modulo blockSize) and then 3, and
                // other variants write zeros.
                byte[] randomBytes = ByteArrays.randomBytes(this.blockSize);
                int paddingStart = length;
                int paddingEnd = length + padding;
                while (paddingStart < paddingEnd) {
                    byte value;
                    if (paddingStart < paddingEnd - 1) {
                        if (this.variant == 4) {
                            value = 0;
                        } else {
                            value = padByte;
                        }
                        if (this.variant == 5) {
                            value = randomBytes[paddingStart % this.blockSize];
                        }
                    } else {
                        value = padByte;
                    }
                    buffer[paddingStart] = value;
                    paddingStart++;
                }
                total = paddingEnd;
                // The padded copy starts at index 0, so the caller's offset no longer applies.
                offset = 0;
            } else {
                buffer = input;
                total = length;
            }
        } else {
            buffer = input;
            total = length;
        }
        byte[] result = new byte[total];
        // The padded or original range of total bytes is passed to dispatchBlocks, which fills a
        // result of the same size.
        dispatchBlocks(buffer, offset, total, result, 0);
        return result;
    }
}
