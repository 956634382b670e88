package app.crypto;

/* The registry's first entry, the "none" digest: it keeps the bytes it is given and hands them back
 * unchanged as its result (for data that is already a hash). */
public class BlockBuffer extends CipherBase {
    public byte[] buffer = new byte[64];
    public int length = 0;

    @Override
    public void initialize() {
        this.length = 0;
    }

    @Override
    public void absorb(byte[] in, int off, int len) {
        // The buffer at least doubles when it grows, so many small absorbs cost amortized linear
        // time.
        if (this.length + len > this.buffer.length) {
            this.buffer = java.util.Arrays.copyOf(this.buffer, Math.max(this.buffer.length * 2, this.length + len));
        }
        System.arraycopy(in, off, this.buffer, this.length, len);
        this.length += len;
    }

    @Override
    public byte[] doFinal() {
        // The result holds exactly the bytes absorbed, and outputBits follows their length: 32
        // bytes give 256.
        this.result = java.util.Arrays.copyOf(this.buffer, this.length);
        this.outputBits = this.length * 8;
        return this.result;
    }
}
