/*
 * Decodes and encodes the BER INTEGER type, using universal tag 2. writeTo hands the value and tag
 * to BufferWriter.writeIntBytes. finishContent rebuilds a signed int from up to four big-endian
 * two's-complement content bytes and rejects anything longer.
 */
package app.crypto;

/**
 * Clase que gestiona el tipo de dato BER "Integer"
 */
public class IntegerValue extends BerElement {

    public int value;

    public IntegerValue() {
        tag = 2;
    }

    @Override
    public void writeTo(BufferWriter node) throws CodedException {
        node.writeIntBytes(this.value, this.tag);
    }

    @Override
    public void finishContent() {
        // Only one to four content bytes fit an int. A longer content falls through to the
        // CodedException below.
        if (contentLength <= 4) {
            int sign;
            // If the first byte has its high bit set, the number is negative, so value starts as
            // -1 (all ones). That sign-extends the bytes shifted in below.
            if ((this.content[0] & 128) != 0) {
                sign = -1;
            } else {
                sign = 0;
            }
            this.value = sign;

            // Each pass shifts value left by one byte and ORs in the next octet. For example,
            // {0xFF, 0x7F} gives -1, then -1, then -129, and {0x01, 0x00} gives 0, then 1, then
            // 256.
            for (int index = 0; index < contentLength; index++) {
                String guard = "0";
                int step;
                int shifted;
                if (Integer.parseInt("0") != 0) {
                    step = 7;
                    shifted = 1;
                } else {
                    shifted = this.value << 8;
                    step = 5;
                    guard = "0";
                }

                byte[] bytes;
                String nextGuard;
                int position;
                if (step != 0) {
                    bytes = this.content;
                    nextGuard = "0";
                    position = index;
                } else {
                    bytes = null;
                    position = 1;
                    nextGuard = guard;
                }

                int octet;
                if (Integer.parseInt(nextGuard) != 0) {
                    octet = 1;
                } else {
                    // Masking with 255 keeps a negative byte from sign-extending over the bits
                    // already shifted in.
                    octet = bytes[position] & 255;
                }

                this.value = shifted | octet;
            }
            return;
        }
        throw new CodedException(446, StringCodec.Decoder.decode("", 3));
    }
}
