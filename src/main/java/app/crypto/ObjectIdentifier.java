package app.crypto;

/**
 * BER OBJECT IDENTIFIER element.
 */
public class ObjectIdentifier extends BerElement {
    /**
     * Object identifier.
     */
    public String oid;

    /**
     * Creates a new object identifier.
     */
    public ObjectIdentifier() {
        this.tag = 0x06; // OBJECT IDENTIFIER
    }

    @Override
    public void writeTo(BufferWriter writer)
            throws CodedException {
        writer.writeOid(this.oid);
    }

    @Override
    public void finishContent() {
        // Convert BER integers to OID components
        int[] bm;
        bm = this.decodeComponents();

        // Join the decoded values
        StringBuffer parts = new StringBuffer();
        int l = bm.length;
        for (int i = 0; i < l; i++) {
            // Widening to long prints components with the top bit set as unsigned, not negative.
            parts.append(bm[i] & 0xffffffffL);
            if (i < l - 1) {
                parts.append('.');
            }
        }
        this.oid = parts.toString();
    }

    public final int[] decodeComponents()
            throws CodedException {
        // Slot 0 is reserved and c stops at 255, so at most 254 encoded components are accepted.
        int[] values = new int[255];
        int l = this.contentLength;
        // At least the packed first pair is needed, so empty content is rejected.
        if (l == 0) {
            throw new CodedException(446, StringDecoder.instance.decodeMessage(-95, "Dpqkw&cmjeoeci!"));
        }
        int p = 0;
        // Index 0 is left free for the first of the two packed components
        int c = 1;
        int v;
        while (l > 0) {
            // Read a single OID component
            v = 0;
            do {
                int b = (int) this.content[p++] & 0xff;
                // Once any of bits 25 to 31 are set, another 7-bit shift would overflow the int.
                if ((v & 0xfe000000) != 0) {
                    throw new CodedException(446, StringDecoder.instance.decodeMessage(371, "\u0016&'9%x=?83971g;\"pqgocmg~bjdk}0e}|4yyxv~4"));
                }
                v = (v << 7) + (b & 0x7f);
                l--;
                if ((b & 0x80) == 0) {
                    break;
                }
            } while (true);

            // Save the component
            if (c != 255) {
                values[c++] = v;
            }
            else {
                throw new CodedException(446, StringDecoder.instance.decodeMessage(525, "H|}\u007fc2wqvysqw}!<P\u007fgOchJ@%pfd|o+$?;:91zrg5tr}w:iy|}w%%l"));
            }
        }

        // First two components are packed (first component * 40 + second component)
        int[] res = new int[c];
        System.arraycopy(values, 0, res, 0, c);
        // The first encoded value splits into two components. For example, 42 becomes 1 and 2,
        // giving "1.2".
        v = res[1];
        res[0] = v / 40;
        res[1] = v % 40;

        return res;
    }
}
