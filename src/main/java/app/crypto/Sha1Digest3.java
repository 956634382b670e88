/*
 * Computes a 160-bit digest over bytes that arrive in pieces. absorb collects input into 64-byte
 * blocks, turns each full block into sixteen little-endian words and hands them to compress.
 * compress runs two separate 80-step lines over the five state words and folds both results back
 * into state. doFinal pads the pending bytes with one set bit and a 64-bit bit count, compresses
 * once or twice, and writes the state words out as 20 bytes. absorb, doFinal and clone share the
 * state, buffer, bufferPos, byteCount and lengthOverflow fields; initialize resets them and the
 * constructor calls it.
 */
package app.crypto;

import app.util.StringDecoder;

public class Sha1Digest3 extends CipherBase {
    /**
     * Counts how many times byteCount has wrapped past 0xFFFFFFFF, so together with byteCount it
     * forms the full byte total; doFinal shifts it into the high word of the bit length.
     */
    public int lengthOverflow = 0;
    /**
     * Holds only the low 32 bits of the total bytes absorbed, kept in 0..0xFFFFFFFF by absorb; its
     * low six bits always equal bufferPos because 2^32 is a multiple of 64.
     */
    public long byteCount = 0;
    /**
     * Number of bytes waiting in buffer; stays below 64 between calls because absorb compresses as
     * soon as the block fills.
     */
    public int bufferPos = 0;
    public byte[] buffer = new byte[64];
    /**
     * Five 32-bit chaining words: they start from the values set by initialize, every compress
     * call rewrites them, and doFinal serializes them as the digest.
     */
    public int[] state = new int[5];

    /**
     * Sets outputBits to 160, which later sizes doFinal's result at 20 bytes (five 4-byte words),
     * then resets the counters and state.
     */
    public Sha1Digest3() {
        super();
        this.outputBits = 160;
        try {
            // initialize is declared to throw CryptoException; any exception from it is caught
            // here and not passed on to the caller of the constructor.
            initialize();
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores value in little-endian order: the lowest byte goes to output[offset], the highest to
     * output[offset + 3]; the caller must leave four bytes of room.
     */
    public static void writeInt(int value, byte[] output, int offset) {
        output[offset + 3] = (byte) ((value >>> 24) & 0xFF);
        output[offset + 2] = (byte) ((value >>> 16) & 0xFF);
        output[offset + 1] = (byte) ((value >>> 8) & 0xFF);
        output[offset] = (byte) ((value) & 0xFF);
    }

    /**
     * Unsigned shift on the right half keeps the rotation free of sign bits; every shift amount
     * used in this class lies between 5 and 15.
     */
    public static int rotateLeft(int x, int n) {
        return (x << n) | (x >>> (32 - n));
    }

    /**
     * Bitwise select: where x has a 1 the bit comes from y, otherwise from z.
     */
    public static int choose(int x, int y, int z) {
        return (x & y) | ((~x) & z);
    }

    /**
     * Bitwise select with z as the selector: bits of x where z is 1, bits of y where z is 0.
     */
    public static int majority(int x, int y, int z) {
        return (x & z) | (y & (~z));
    }

    // Each step returns the updated word and the rotated third argument.
    public static int[] stepParity(int var, int a, int b, int c, int d, int data, int s) {
        // Adds the three-way XOR of a, b and c and the message word to var with no constant,
        // rotates by s, then adds d. The caller stores result[1] back into the register it passed
        // as b, so each step changes two of the five registers.
        int result[] = new int[2];
        result[0] = rotateLeft(var + (a ^ b ^ c) + data, s) + d;
        result[1] = rotateLeft(b, 10);
        return result;
    }

    public static int[] stepChoose(int var, int a, int b, int c, int d, int data, int s) {
        int result[] = new int[2];
        // Same shape as stepParity but mixes with choose and adds a fixed constant; only the
        // mixing function and the constant tell the step helpers apart.
        result[0] = rotateLeft(var + choose(a, b, c) + data + 0x5A827999, s) + d;
        result[1] = rotateLeft(b, 10);
        return result;
    }

    /**
     * (a | ~b) ^ c is the mixing function; when b is all ones it reduces to a ^ c.
     */
    public static int[] stepMixA(int var, int a, int b, int c, int d, int data, int s) {
        int result[] = new int[2];
        result[0] = rotateLeft(var + ((a | ~b) ^ c) + data + 0x6ED9EBA1, s) + d;
        result[1] = rotateLeft(b, 10);
        return result;
    }

    public static int[] stepMajority(int var, int a, int b, int c, int d, int data, int s) {
        int result[] = new int[2];
        result[0] = rotateLeft(var + majority(a, b, c) + data + 0x8F1BBCDC, s) + d;
        result[1] = rotateLeft(b, 10);
        return result;
    }

    /**
     * a ^ (b | ~c) is the mirror of stepMixA's function, with the OR moved to the last two
     * arguments.
     */
    public static int[] stepMixC(int var, int a, int b, int c, int d, int data, int s) {
        int result[] = new int[2];
        result[0] = rotateLeft(var + (a ^ (b | ~c)) + data + 0xA953FD4E, s) + d;
        result[1] = rotateLeft(b, 10);
        return result;
    }

    /**
     * Body identical to stepParity; used for the last round of the second line, while stepParity
     * serves the first round of the first line.
     */
    public static int[] stepParityB(int var, int a, int b, int c, int d, int data, int s) {
        int result[] = new int[2];
        result[0] = rotateLeft(var + (a ^ b ^ c) + data, s) + d;
        result[1] = rotateLeft(b, 10);
        return result;
    }

    public static int[] stepChooseB(int var, int a, int b, int c, int d, int data, int s) {
        int result[] = new int[2];
        result[0] = rotateLeft(var + choose(a, b, c) + data + 0x7A6D76E9, s) + d;
        result[1] = rotateLeft(b, 10);
        return result;
    }

    public static int[] stepMixB(int var, int a, int b, int c, int d, int data, int s) {
        int result[] = new int[2];
        result[0] = rotateLeft(var + ((a | ~b) ^ c) + data + 0x6D703EF3, s) + d;
        result[1] = rotateLeft(b, 10);
        return result;
    }

    public static int[] stepMajorityB(int var, int a, int b, int c, int d, int data, int s) {
        int result[] = new int[2];
        result[0] = rotateLeft(var + majority(a, b, c) + data + 0x5C4DD124, s) + d;
        result[1] = rotateLeft(b, 10);
        return result;
    }

    public static int[] stepMixD(int var, int a, int b, int c, int d, int data, int s) {
        int result[] = new int[2];
        result[0] = rotateLeft(var + (a ^ (b | ~c)) + data + 0x50A28BE6, s) + d;
        result[1] = rotateLeft(b, 10);
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The new instance starts from its own constructor, so its buffer and state arrays are
        // separate objects; copying them element by element means later absorb calls on either
        // object leave the other unchanged.
        Sha1Digest3 result = new Sha1Digest3();
        result.lengthOverflow = this.lengthOverflow;
        result.byteCount = this.byteCount;
        result.bufferPos = this.bufferPos;
        for (int i = 0; i < buffer.length; i++)
            result.buffer[i] = this.buffer[i];
        for (int i = 0; i < state.length; i++)
            result.state[i] = this.state[i];
        return result;
    }

    @Override
    public void initialize() throws CryptoException {
        bufferPos = 0;
        lengthOverflow = 0;
        byteCount = 0;
        // bufferPos, lengthOverflow and byteCount must go back to zero with the state; otherwise
        // doFinal would read stale buffered bytes and count a wrong length.
        int[] var = state;

        var[0] = 0x67452301;
        var[1] = 0xEFCDAB89;
        var[2] = 0x98BADCFE;
        var[3] = 0x10325476;
        var[4] = 0xC3D2E1F0;
    }

    @Override
    public byte[] doFinal() {
        // doFinal does not call initialize: state holds the final words and the counters keep
        // their values, so a new message on this object needs initialize first.
        int[] ints = new int[16];
        // Packs the pending bytes (byteCount & 0x3F of them, the same as bufferPos) into
        // little-endian words; the words start at zero, so bytes past the data stay zero.
        for (int i = 0; i < (((int) byteCount) & 0x3F); i++) {
            ints[i >> 2] |= (buffer[i] & 0xFF) << ((i & 3) * 8);
        }
        // Sets the top bit of the byte just after the last data byte. With 5 pending bytes: word
        // index 5 >>> 2 = 1, shift (5 & 3) * 8 + 7 = 15, so byte 5 of the block becomes 0x80.
        ints[(((int) byteCount) >>> 2) & 0x0F] |= 1 << (((((int) byteCount) & 3) * 8) + 7);
        // Words 14 and 15 must hold the length, so more than 55 pending bytes leaves no room. With
        // 60 bytes, the padding block is compressed first and the length goes into a fresh
        // all-zero block.
        if ((((int) byteCount) & 0x3F) > 0x37) {
            compress(ints);
            ints = new int[16];
        }
        // Low word of the bit length. With byteCount 0x20000000, shifting left by 3 gives 0 and
        // the carry of 1 appears in word 15 through the >>> 29 below.
        ints[14] = ((int) byteCount) << 3;
        // High word of the bit length: each wrap in lengthOverflow is worth 2^32 bytes, that is
        // 2^35 bits, so it is shifted left by 3 and merged with the top three bits of byteCount.
        ints[15] = (lengthOverflow << 3) | (((int) byteCount) >>> 29);
        compress(ints);
        // 160 / 8 = 20 bytes, filled by the five writeInt calls at offsets 0, 4, 8, 12 and 16.
        result = new byte[outputBits / 8];
        writeInt(state[0], result, 0);
        writeInt(state[1], result, 4);
        writeInt(state[2], result, 8);
        writeInt(state[3], result, 12);
        writeInt(state[4], result, 16);
        return result;
    }

    @Override
    public void absorb(byte[] input, int offset, int length) {
        // A null input throws an EncodedArgumentException whose message comes from StringDecoder;
        // offset and length are not checked here, so bad bounds fail inside System.arraycopy.
        if (input == null) {
            throw new EncodedArgumentException(StringDecoder.decode(4, "`drf"));
        }
        // Keeps byteCount within 32 bits: when the sum passes 0xFFFFFFFF, it subtracts 2^32 and
        // counts the wrap. With byteCount 0xFFFFFFF0 and length 32, the result is byteCount 16 and
        // lengthOverflow one higher.
        if (byteCount + length > 0xFFFFFFFFL) {
            lengthOverflow++;
            byteCount = byteCount + length - 0xFFFFFFFFL - 1;
        } else {
            byteCount += length;
        }
        // count is the room left in the current block; once it has been filled a first time, every
        // later block takes a full 64 bytes.
        int count = buffer.length - bufferPos;
        // With bufferPos 60 and length 10: the first pass copies 4 bytes and compresses, leaving
        // length 6, which falls below 64 and ends the loop. A length of 0 never enters the loop
        // because count is at least 1.
        while (length >= count) { // buffer will be filled
            System.arraycopy(input, offset, buffer, bufferPos, buffer.length - bufferPos);
            int[] ints = new int[16];
            // Builds sixteen little-endian words; the masks remove the sign extension Java applies
            // when a byte is shifted as an int.
            for (int i = 0; i < buffer.length / 4; i++)
                ints[i] = ((buffer[3 + 4 * i] << 24) & 0xFF000000)
                        | ((buffer[2 + 4 * i] << 16) & 0x00FF0000)
                        | ((buffer[1 + 4 * i] << 8) & 0x0000FF00)
                        | ((buffer[4 * i]) & 0x000000FF);
            compress(ints);
            // Must use the old bufferPos before it is reset below, because only that many bytes
            // came from input on this pass.
            offset += buffer.length - bufferPos;
            length -= buffer.length - bufferPos;
            bufferPos = 0;
            count = buffer.length;
        }
        if (length > 0) // put rest of input into buffer without filling it
        {
            // Leaves the tail in buffer with bufferPos below 64; it is compressed by a later
            // absorb or packed by doFinal.
            System.arraycopy(input, offset, buffer, bufferPos, length);
            bufferPos += length;
        }
    }

    /**
     * Expects sixteen words. Both lines start from the same five state words and read every word
     * once per round, in a different order and with different shifts each round. state itself
     * changes only at the end.
     */
    public final void compress(int[] input) {
        int A1, A = state[0];
        int B1, B = state[1];
        int C1, C = state[2];
        int D1, D = state[3];
        int E1, E = state[4];

        // Each call names the register it updates first and the one rotated by 10 third. The five
        // names shift by one position on every call, so no value has to be copied between steps.
        int[] temp;
        //Round 1
        temp = stepParity(A, B, C, D, E, input[0], 11);
        A = temp[0];
        C = temp[1];

        temp = stepParity(E, A, B, C, D, input[1], 14);
        E = temp[0];
        B = temp[1];

        temp = stepParity(D, E, A, B, C, input[2], 15);
        D = temp[0];
        A = temp[1];

        temp = stepParity(C, D, E, A, B, input[3], 12);
        C = temp[0];
        E = temp[1];

        temp = stepParity(B, C, D, E, A, input[4], 5);
        B = temp[0];
        D = temp[1];

        temp = stepParity(A, B, C, D, E, input[5], 8);
        A = temp[0];
        C = temp[1];

        temp = stepParity(E, A, B, C, D, input[6], 7);
        E = temp[0];
        B = temp[1];

        temp = stepParity(D, E, A, B, C, input[7], 9);
        D = temp[0];
        A = temp[1];

        temp = stepParity(C, D, E, A, B, input[8], 11);
        C = temp[0];
        E = temp[1];

        temp = stepParity(B, C, D, E, A, input[9], 13);
        B = temp[0];
        D = temp[1];

        temp = stepParity(A, B, C, D, E, input[10], 14);
        A = temp[0];
        C = temp[1];

        temp = stepParity(E, A, B, C, D, input[11], 15);
        E = temp[0];
        B = temp[1];

        temp = stepParity(D, E, A, B, C, input[12], 6);
        D = temp[0];
        A = temp[1];

        temp = stepParity(C, D, E, A, B, input[13], 7);
        C = temp[0];
        E = temp[1];

        temp = stepParity(B, C, D, E, A, input[14], 9);
        B = temp[0];
        D = temp[1];

        temp = stepParity(A, B, C, D, E, input[15], 8);
        A = temp[0];
        C = temp[1];

        //Round 2
        temp = stepChoose(E, A, B, C, D, input[7], 7);
        E = temp[0];
        B = temp[1];

        temp = stepChoose(D, E, A, B, C, input[4], 6);
        D = temp[0];
        A = temp[1];

        temp = stepChoose(C, D, E, A, B, input[13], 8);
        C = temp[0];
        E = temp[1];

        temp = stepChoose(B, C, D, E, A, input[1], 13);
        B = temp[0];
        D = temp[1];

        temp = stepChoose(A, B, C, D, E, input[10], 11);
        A = temp[0];
        C = temp[1];

        temp = stepChoose(E, A, B, C, D, input[6], 9);
        E = temp[0];
        B = temp[1];

        temp = stepChoose(D, E, A, B, C, input[15], 7);
        D = temp[0];
        A = temp[1];

        temp = stepChoose(C, D, E, A, B, input[3], 15);
        C = temp[0];
        E = temp[1];

        temp = stepChoose(B, C, D, E, A, input[12], 7);
        B = temp[0];
        D = temp[1];

        temp = stepChoose(A, B, C, D, E, input[0], 12);
        A = temp[0];
        C = temp[1];

        temp = stepChoose(E, A, B, C, D, input[9], 15);
        E = temp[0];
        B = temp[1];

        temp = stepChoose(D, E, A, B, C, input[5], 9);
        D = temp[0];
        A = temp[1];

        temp = stepChoose(C, D, E, A, B, input[2], 11);
        C = temp[0];
        E = temp[1];

        temp = stepChoose(B, C, D, E, A, input[14], 7);
        B = temp[0];
        D = temp[1];

        temp = stepChoose(A, B, C, D, E, input[11], 13);
        A = temp[0];
        C = temp[1];

        temp = stepChoose(E, A, B, C, D, input[8], 12);
        E = temp[0];
        B = temp[1];

        // Round 3
        temp = stepMixA(D, E, A, B, C, input[3], 11);
        D = temp[0];
        A = temp[1];

        temp = stepMixA(C, D, E, A, B, input[10], 13);
        C = temp[0];
        E = temp[1];

        temp = stepMixA(B, C, D, E, A, input[14], 6);
        B = temp[0];
        D = temp[1];

        temp = stepMixA(A, B, C, D, E, input[4], 7);
        A = temp[0];
        C = temp[1];

        temp = stepMixA(E, A, B, C, D, input[9], 14);
        E = temp[0];
        B = temp[1];

        temp = stepMixA(D, E, A, B, C, input[15], 9);
        D = temp[0];
        A = temp[1];

        temp = stepMixA(C, D, E, A, B, input[8], 13);
        C = temp[0];
        E = temp[1];

        temp = stepMixA(B, C, D, E, A, input[1], 15);
        B = temp[0];
        D = temp[1];

        temp = stepMixA(A, B, C, D, E, input[2], 14);
        A = temp[0];
        C = temp[1];

        temp = stepMixA(E, A, B, C, D, input[7], 8);
        E = temp[0];
        B = temp[1];

        temp = stepMixA(D, E, A, B, C, input[0], 13);
        D = temp[0];
        A = temp[1];

        temp = stepMixA(C, D, E, A, B, input[6], 6);
        C = temp[0];
        E = temp[1];

        temp = stepMixA(B, C, D, E, A, input[13], 5);
        B = temp[0];
        D = temp[1];

        temp = stepMixA(A, B, C, D, E, input[11], 12);
        A = temp[0];
        C = temp[1];

        temp = stepMixA(E, A, B, C, D, input[5], 7);
        E = temp[0];
        B = temp[1];

        temp = stepMixA(D, E, A, B, C, input[12], 5);
        D = temp[0];
        A = temp[1];

        // Round 4
        temp = stepMajority(C, D, E, A, B, input[1], 11);
        C = temp[0];
        E = temp[1];

        temp = stepMajority(B, C, D, E, A, input[9], 12);
        B = temp[0];
        D = temp[1];

        temp = stepMajority(A, B, C, D, E, input[11], 14);
        A = temp[0];
        C = temp[1];

        temp = stepMajority(E, A, B, C, D, input[10], 15);
        E = temp[0];
        B = temp[1];

        temp = stepMajority(D, E, A, B, C, input[0], 14);
        D = temp[0];
        A = temp[1];

        temp = stepMajority(C, D, E, A, B, input[8], 15);
        C = temp[0];
        E = temp[1];

        temp = stepMajority(B, C, D, E, A, input[12], 9);
        B = temp[0];
        D = temp[1];

        temp = stepMajority(A, B, C, D, E, input[4], 8);
        A = temp[0];
        C = temp[1];

        temp = stepMajority(E, A, B, C, D, input[13], 9);
        E = temp[0];
        B = temp[1];

        temp = stepMajority(D, E, A, B, C, input[3], 14);
        D = temp[0];
        A = temp[1];

        temp = stepMajority(C, D, E, A, B, input[7], 5);
        C = temp[0];
        E = temp[1];

        temp = stepMajority(B, C, D, E, A, input[15], 6);
        B = temp[0];
        D = temp[1];

        temp = stepMajority(A, B, C, D, E, input[14], 8);
        A = temp[0];
        C = temp[1];

        temp = stepMajority(E, A, B, C, D, input[5], 6);
        E = temp[0];
        B = temp[1];

        temp = stepMajority(D, E, A, B, C, input[6], 5);
        D = temp[0];
        A = temp[1];

        temp = stepMajority(C, D, E, A, B, input[2], 12);
        C = temp[0];
        E = temp[1];

        // Round 5
        temp = stepMixC(B, C, D, E, A, input[4], 9);
        B = temp[0];
        D = temp[1];

        temp = stepMixC(A, B, C, D, E, input[0], 15);
        A = temp[0];
        C = temp[1];

        temp = stepMixC(E, A, B, C, D, input[5], 5);
        E = temp[0];
        B = temp[1];

        temp = stepMixC(D, E, A, B, C, input[9], 11);
        D = temp[0];
        A = temp[1];

        temp = stepMixC(C, D, E, A, B, input[7], 6);
        C = temp[0];
        E = temp[1];

        temp = stepMixC(B, C, D, E, A, input[12], 8);
        B = temp[0];
        D = temp[1];

        temp = stepMixC(A, B, C, D, E, input[2], 13);
        A = temp[0];
        C = temp[1];

        temp = stepMixC(E, A, B, C, D, input[10], 12);
        E = temp[0];
        B = temp[1];

        temp = stepMixC(D, E, A, B, C, input[14], 5);
        D = temp[0];
        A = temp[1];

        temp = stepMixC(C, D, E, A, B, input[1], 12);
        C = temp[0];
        E = temp[1];

        temp = stepMixC(B, C, D, E, A, input[3], 13);
        B = temp[0];
        D = temp[1];

        temp = stepMixC(A, B, C, D, E, input[8], 14);
        A = temp[0];
        C = temp[1];

        temp = stepMixC(E, A, B, C, D, input[11], 11);
        E = temp[0];
        B = temp[1];

        temp = stepMixC(D, E, A, B, C, input[6], 8);
        D = temp[0];
        A = temp[1];

        temp = stepMixC(C, D, E, A, B, input[15], 5);
        C = temp[0];
        E = temp[1];

        temp = stepMixC(B, C, D, E, A, input[13], 6);
        B = temp[0];
        D = temp[1];

        // Keeps the first line's results, because A to E are reused for the second line.
        A1 = A;
        B1 = B;
        C1 = C;
        D1 = D;
        E1 = E;

        // The second line starts again from the unchanged chaining words, not from the first
        // line's output.
        A = state[0];
        B = state[1];
        C = state[2];
        D = state[3];
        E = state[4];

        //Round 1
        temp = stepMixD(A, B, C, D, E, input[5], 8);
        // The second line applies the mixing functions in the reverse order of the first line,
        // with its own constants and its own word order.
        A = temp[0];
        C = temp[1];

        temp = stepMixD(E, A, B, C, D, input[14], 9);
        E = temp[0];
        B = temp[1];

        temp = stepMixD(D, E, A, B, C, input[7], 9);
        D = temp[0];
        A = temp[1];

        temp = stepMixD(C, D, E, A, B, input[0], 11);
        C = temp[0];
        E = temp[1];

        temp = stepMixD(B, C, D, E, A, input[9], 13);
        B = temp[0];
        D = temp[1];

        temp = stepMixD(A, B, C, D, E, input[2], 15);
        A = temp[0];
        C = temp[1];

        temp = stepMixD(E, A, B, C, D, input[11], 15);
        E = temp[0];
        B = temp[1];

        temp = stepMixD(D, E, A, B, C, input[4], 5);
        D = temp[0];
        A = temp[1];

        temp = stepMixD(C, D, E, A, B, input[13], 7);
        C = temp[0];
        E = temp[1];

        temp = stepMixD(B, C, D, E, A, input[6], 7);
        B = temp[0];
        D = temp[1];

        temp = stepMixD(A, B, C, D, E, input[15], 8);
        A = temp[0];
        C = temp[1];

        temp = stepMixD(E, A, B, C, D, input[8], 11);
        E = temp[0];
        B = temp[1];

        temp = stepMixD(D, E, A, B, C, input[1], 14);
        D = temp[0];
        A = temp[1];

        temp = stepMixD(C, D, E, A, B, input[10], 14);
        C = temp[0];
        E = temp[1];

        temp = stepMixD(B, C, D, E, A, input[3], 12);
        B = temp[0];
        D = temp[1];

        temp = stepMixD(A, B, C, D, E, input[12], 6);
        A = temp[0];
        C = temp[1];

        //Round 2
        temp = stepMajorityB(E, A, B, C, D, input[6], 9);
        E = temp[0];
        B = temp[1];

        temp = stepMajorityB(D, E, A, B, C, input[11], 13);
        D = temp[0];
        A = temp[1];

        temp = stepMajorityB(C, D, E, A, B, input[3], 15);
        C = temp[0];
        E = temp[1];

        temp = stepMajorityB(B, C, D, E, A, input[7], 7);
        B = temp[0];
        D = temp[1];

        temp = stepMajorityB(A, B, C, D, E, input[0], 12);
        A = temp[0];
        C = temp[1];

        temp = stepMajorityB(E, A, B, C, D, input[13], 8);
        E = temp[0];
        B = temp[1];

        temp = stepMajorityB(D, E, A, B, C, input[5], 9);
        D = temp[0];
        A = temp[1];

        temp = stepMajorityB(C, D, E, A, B, input[10], 11);
        C = temp[0];
        E = temp[1];

        temp = stepMajorityB(B, C, D, E, A, input[14], 7);
        B = temp[0];
        D = temp[1];

        temp = stepMajorityB(A, B, C, D, E, input[15], 7);
        A = temp[0];
        C = temp[1];

        temp = stepMajorityB(E, A, B, C, D, input[8], 12);
        E = temp[0];
        B = temp[1];

        temp = stepMajorityB(D, E, A, B, C, input[12], 7);
        D = temp[0];
        A = temp[1];

        temp = stepMajorityB(C, D, E, A, B, input[4], 6);
        C = temp[0];
        E = temp[1];

        temp = stepMajorityB(B, C, D, E, A, input[9], 15);
        B = temp[0];
        D = temp[1];

        temp = stepMajorityB(A, B, C, D, E, input[1], 13);
        A = temp[0];
        C = temp[1];

        temp = stepMajorityB(E, A, B, C, D, input[2], 11);
        E = temp[0];
        B = temp[1];

        // Round 3
        temp = stepMixB(D, E, A, B, C, input[15], 9);
        D = temp[0];
        A = temp[1];

        temp = stepMixB(C, D, E, A, B, input[5], 7);
        C = temp[0];
        E = temp[1];

        temp = stepMixB(B, C, D, E, A, input[1], 15);
        B = temp[0];
        D = temp[1];

        temp = stepMixB(A, B, C, D, E, input[3], 11);
        A = temp[0];
        C = temp[1];

        temp = stepMixB(E, A, B, C, D, input[7], 8);
        E = temp[0];
        B = temp[1];

        temp = stepMixB(D, E, A, B, C, input[14], 6);
        D = temp[0];
        A = temp[1];

        temp = stepMixB(C, D, E, A, B, input[6], 6);
        C = temp[0];
        E = temp[1];

        temp = stepMixB(B, C, D, E, A, input[9], 14);
        B = temp[0];
        D = temp[1];

        temp = stepMixB(A, B, C, D, E, input[11], 12);
        A = temp[0];
        C = temp[1];

        temp = stepMixB(E, A, B, C, D, input[8], 13);
        E = temp[0];
        B = temp[1];

        temp = stepMixB(D, E, A, B, C, input[12], 5);
        D = temp[0];
        A = temp[1];

        temp = stepMixB(C, D, E, A, B, input[2], 14);
        C = temp[0];
        E = temp[1];

        temp = stepMixB(B, C, D, E, A, input[10], 13);
        B = temp[0];
        D = temp[1];

        temp = stepMixB(A, B, C, D, E, input[0], 13);
        A = temp[0];
        C = temp[1];

        temp = stepMixB(E, A, B, C, D, input[4], 7);
        E = temp[0];
        B = temp[1];

        temp = stepMixB(D, E, A, B, C, input[13], 5);
        D = temp[0];
        A = temp[1];

        // Round 4
        temp = stepChooseB(C, D, E, A, B, input[8], 15);
        C = temp[0];
        E = temp[1];

        temp = stepChooseB(B, C, D, E, A, input[6], 5);
        B = temp[0];
        D = temp[1];

        temp = stepChooseB(A, B, C, D, E, input[4], 8);
        A = temp[0];
        C = temp[1];

        temp = stepChooseB(E, A, B, C, D, input[1], 11);
        E = temp[0];
        B = temp[1];

        temp = stepChooseB(D, E, A, B, C, input[3], 14);
        D = temp[0];
        A = temp[1];

        temp = stepChooseB(C, D, E, A, B, input[11], 14);
        C = temp[0];
        E = temp[1];

        temp = stepChooseB(B, C, D, E, A, input[15], 6);
        B = temp[0];
        D = temp[1];

        temp = stepChooseB(A, B, C, D, E, input[0], 14);
        A = temp[0];
        C = temp[1];

        temp = stepChooseB(E, A, B, C, D, input[5], 6);
        E = temp[0];
        B = temp[1];

        temp = stepChooseB(D, E, A, B, C, input[12], 9);
        D = temp[0];
        A = temp[1];

        temp = stepChooseB(C, D, E, A, B, input[2], 12);
        C = temp[0];
        E = temp[1];

        temp = stepChooseB(B, C, D, E, A, input[13], 9);
        B = temp[0];
        D = temp[1];

        temp = stepChooseB(A, B, C, D, E, input[9], 12);
        A = temp[0];
        C = temp[1];

        temp = stepChooseB(E, A, B, C, D, input[7], 5);
        E = temp[0];
        B = temp[1];

        temp = stepChooseB(D, E, A, B, C, input[10], 15);
        D = temp[0];
        A = temp[1];

        temp = stepChooseB(C, D, E, A, B, input[14], 8);
        C = temp[0];
        E = temp[1];

        // Round 5
        temp = stepParityB(B, C, D, E, A, input[12], 8);
        B = temp[0];
        D = temp[1];

        temp = stepParityB(A, B, C, D, E, input[15], 5);
        A = temp[0];
        C = temp[1];

        temp = stepParityB(E, A, B, C, D, input[10], 12);
        E = temp[0];
        B = temp[1];

        temp = stepParityB(D, E, A, B, C, input[4], 9);
        D = temp[0];
        A = temp[1];

        temp = stepParityB(C, D, E, A, B, input[1], 12);
        C = temp[0];
        E = temp[1];

        temp = stepParityB(B, C, D, E, A, input[5], 5);
        B = temp[0];
        D = temp[1];

        temp = stepParityB(A, B, C, D, E, input[8], 14);
        A = temp[0];
        C = temp[1];

        temp = stepParityB(E, A, B, C, D, input[7], 6);
        E = temp[0];
        B = temp[1];

        temp = stepParityB(D, E, A, B, C, input[6], 8);
        D = temp[0];
        A = temp[1];

        temp = stepParityB(C, D, E, A, B, input[2], 13);
        C = temp[0];
        E = temp[1];

        temp = stepParityB(B, C, D, E, A, input[13], 6);
        B = temp[0];
        D = temp[1];

        temp = stepParityB(A, B, C, D, E, input[14], 5);
        A = temp[0];
        C = temp[1];

        temp = stepParityB(E, A, B, C, D, input[0], 15);
        E = temp[0];
        B = temp[1];

        temp = stepParityB(D, E, A, B, C, input[3], 13);
        D = temp[0];
        A = temp[1];

        temp = stepParityB(C, D, E, A, B, input[9], 11);
        C = temp[0];
        E = temp[1];

        temp = stepParityB(B, C, D, E, A, input[11], 11);
        B = temp[0];
        D = temp[1];

        // combine both lines into the chaining values
        int combined = C1 + state[1] + D;
        // Each new word adds one chaining word, one first-line result and one second-line result,
        // shifted by one position. The old state[1] is read into combined before it is
        // overwritten, and state[0] is written last because state[4] still needs its old value.
        state[1] = state[2] + D1 + E;
        state[2] = state[3] + E1 + A;
        state[3] = state[4] + A1 + B;
        state[4] = state[0] + B1 + C;
        state[0] = combined;
    }
}
