/*
 * Holds the nine RSA private-key integers as FixedEncoder fields and encodes or decodes them, in
 * the order fields() gives, inside one element tagged 0x30 (the DER SEQUENCE tag).
 */
package app.crypto;

/**
 * RSAPrivateKey (RFC 8017 A.1.2): version, modulus, publicExponent, privateExponent, prime1,
 * prime2, exponent1, exponent2, coefficient, all INTEGER.
 */
public class RsaCodecKeyBuilder extends BerElement {
    public FixedEncoder version = new FixedEncoder();
    public FixedEncoder modulus = new FixedEncoder();
    public FixedEncoder publicExponent = new FixedEncoder();
    public FixedEncoder privateExponent = new FixedEncoder();
    public FixedEncoder prime1 = new FixedEncoder();
    public FixedEncoder prime2 = new FixedEncoder();
    public FixedEncoder exponent1 = new FixedEncoder();
    public FixedEncoder exponent2 = new FixedEncoder();
    public FixedEncoder coefficient = new FixedEncoder();

    public RsaCodecKeyBuilder() {
        tag = 0x30;
    }

    /**
     * This array order is the wire order for both writeTo and decodeContent, so reordering it
     * changes the encoding.
     */
    public FixedEncoder[] fields() {
        return new FixedEncoder[] { version, modulus, publicExponent, privateExponent, prime1, prime2, exponent1,
                exponent2, coefficient };
    }

    @Override
    public void writeTo(BufferWriter out) throws CodedException {
        BufferWriter node = new BufferWriter();
        FixedEncoder[] all = fields();
        for (int i = 0; i < all.length; i++) {
            all[i].writeTo(node);
        }
        node.outerTag = tag;
        out.writeBytes(node.encode());
    }

    @Override
    public int decodeContent(byte[] buffer, int index) {
        FixedEncoder[] all = fields();
        for (int i = 0; i < all.length; i++) {
            index = all[i].decodeAt(buffer, index);
            // Stops at the first field left incomplete and returns the index reached, leaving
            // later fields undecoded.
            if (!all[i].complete) {
                return index;
            }
        }
        // The rest goes to decodeEoc only after all nine fields are complete.
        return decodeEoc(buffer, index);
    }
}
