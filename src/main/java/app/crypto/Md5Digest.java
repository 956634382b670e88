/*
 * Computes the 128-bit MD5 hash on BlockDigest, which supplies xBuf, byteCount, state and finish.
 * compress turns the 64-byte block into 16 words and runs 64 steps over copies of the four state
 * words, then adds the results back into state. doFinal hands over to finish with a 16-byte
 * output.
 */
package app.crypto;

/* MD5 (RFC 1321). */
public class Md5Digest extends BlockDigest {
    public int[] x = new int[16];

    // T[i] = floor(2^32 * abs(sin(i + 1)))
    public static final int[] T = {
        0xD76AA478, 0xE8C7B756, 0x242070DB, 0xC1BDCEEE, 0xF57C0FAF, 0x4787C62A, 0xA8304613, 0xFD469501,
        0x698098D8, 0x8B44F7AF, 0xFFFF5BB1, 0x895CD7BE, 0x6B901122, 0xFD987193, 0xA679438E, 0x49B40821,
        0xF61E2562, 0xC040B340, 0x265E5A51, 0xE9B6C7AA, 0xD62F105D, 0x02441453, 0xD8A1E681, 0xE7D3FBC8,
        0x21E1CDE6, 0xC33707D6, 0xF4D50D87, 0x455A14ED, 0xA9E3E905, 0xFCEFA3F8, 0x676F02D9, 0x8D2A4C8A,
        0xFFFA3942, 0x8771F681, 0x6D9D6122, 0xFDE5380C, 0xA4BEEA44, 0x4BDECFA9, 0xF6BB4B60, 0xBEBFBC70,
        0x289B7EC6, 0xEAA127FA, 0xD4EF3085, 0x04881D05, 0xD9D4D039, 0xE6DB99E5, 0x1FA27CF8, 0xC4AC5665,
        0xF4292244, 0x432AFF97, 0xAB9423A7, 0xFC93A039, 0x655B59C3, 0x8F0CCC92, 0xFFEFF47D, 0x85845DD1,
        0x6FA87E4F, 0xFE2CE6E0, 0xA3014314, 0x4E0811A1, 0xF7537E82, 0xBD3AF235, 0x2AD7D2BB, 0xEB86D391
    };

    // Shift amounts of the four rounds, four per round.
    public static final int[] S = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};

    public Md5Digest() {
        super(4);
        this.outputBits = 128;
        this.initialize();
    }

    @Override
    public void initialize() {
        this.xBufOff = 0;
        this.byteCount = 0L;
        this.state[0] = 0x67452301;
        this.state[1] = 0xEFCDAB89;
        this.state[2] = 0x98BADCFE;
        this.state[3] = 0x10325476;
    }

    @Override
    public byte[] doFinal() {
        return this.finish(false, 16);
    }

    // Runs the four rounds of 16 steps over the full buffer and adds the result into the state.
    public final void compress() {
        for (int i = 0; i < 16; i++) {
            // Little-endian: bytes 01 02 03 04 give the word 0x04030201.
            this.x[i] = (this.xBuf[i * 4] & 255) | (this.xBuf[i * 4 + 1] & 255) << 8
                    | (this.xBuf[i * 4 + 2] & 255) << 16 | (this.xBuf[i * 4 + 3] & 255) << 24;
        }
        int a = this.state[0];
        int b = this.state[1];
        int c = this.state[2];
        int d = this.state[3];
        for (int i = 0; i < 64; i++) {
            int f;
            int g;
            if (i < 16) {
                f = b & c | ~b & d;
                g = i;
            } else if (i < 32) {
                f = b & d | c & ~d;
                // Second round steps through words 1, 6, 11, ... e.g. i=16 gives 81 & 15 = 1.
                g = (5 * i + 1) & 15;
            } else if (i < 48) {
                f = b ^ c ^ d;
                // Third round starts at word 5: i=32 gives 101 & 15 = 5.
                g = (3 * i + 5) & 15;
            } else {
                f = c ^ (b | ~d);
                // Fourth round starts at word 0: i=48 gives 336 & 15 = 0.
                g = (7 * i) & 15;
            }
            int temp = d;
            d = c;
            c = b;
            // i >> 4 picks the round's row of S and i & 3 its column, e.g. i=21 uses S[5] = 9.
            b = b + Integer.rotateLeft(a + f + T[i] + this.x[g], S[(i >> 4) * 4 + (i & 3)]);
            a = temp;
        }
        // Int overflow makes these additions modulo 2^32, as MD5 requires.
        this.state[0] += a;
        this.state[1] += b;
        this.state[2] += c;
        this.state[3] += d;
        // Empties the buffer so the next block fills it from the start.
        this.xBufOff = 0;
    }
}
