package app.crypto;

import java.util.Vector;

/*
 * The JOSE header of a JWS (RFC 7515): the "alg" value as a type, 0-12 in the order of RFC 7518
 * section 3.1 (HS256/384/512, RS256/384/512, ES256/384/512, PS256/384/512, none), over the header
 * parameters MailMessage holds.
 */
public class TypeDescriptor extends MailMessage {
    public static final String[] TYPE_NAMES = { "HS256", "HS384", "HS512", "RS256", "RS384", "RS512", "ES256",
            "ES384", "ES512", "PS256", "PS384", "PS512", "none" };
    public int type;
    public TextBuffer buffer = new TextBuffer();
    public int flags;

    @Override
    public void reset() {
        super.reset();
        this.type = -1;
    }

    /* type becomes the index of the name, or -1 for a name outside the table. */
    public void setTypeName(String name) {
        // Matching is case-sensitive: "hs256" and null both leave -1.
        this.type = -1;
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            if (TYPE_NAMES[i].equals(name)) {
                this.type = i;
            }
        }
    }

    public String typeName() {
        // Out-of-range values, -1 included, give an empty name.
        return this.type >= 0 && this.type < TYPE_NAMES.length ? TYPE_NAMES[this.type] : "";
    }

    /* RSA: RS* (3-5) and PS* (9-11). */
    public boolean isGroupOne() {
        // HS* and none fall in neither group.
        return (this.type >= 3 && this.type <= 5) || (this.type >= 9 && this.type <= 11);
    }

    /* ECDSA: ES* (6-8). */
    public boolean isGroupTwo() {
        return this.type >= 6 && this.type <= 8;
    }

    public int getFlags() {
        return this.flags;
    }

    @Override
    public void buildHeaders(Vector dest) {
        // With type -1, no "alg" header is written.
        if (this.type >= 0) {
            addHeader(dest, "alg", typeName(), 2);
        }
    }
}
