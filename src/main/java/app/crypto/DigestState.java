/*
 * A Blake2bDigest with 224-bit output whose starting words are eight fixed constants written over
 * those the parent's initialize sets. clone builds a fresh instance and copies this instance's
 * state into it.
 */
package app.crypto;

public class DigestState extends Blake2bDigest {
    public DigestState() {
        this.outputBits = 224;
        try {
            initialize();
        } catch (Exception e) {
        }
    }

    @Override // app.crypto.Blake2bDigest, app.crypto.CipherBase
    public void initialize() throws CryptoException {
        // The parent's setup must run first, because words 0 to 7 are then replaced by the
        // constants below; reversing the order would undo them.
        super.initialize();
        Blake2bDigest target = null;
        long secondWord;
        if (Integer.parseInt("0") != 0) {
            secondWord = 0;
        } else {
            target = this;
            secondWord = 8350123849800275158L;
        }
        target.words[0] = -8341449602262348382L;
        Blake2bDigest current = this;
        if (Integer.parseInt("0") == 0) {
            current.words[1] = secondWord;
        }
        current.words[2] = 2160240930085379202L;
        current.words[3] = 7466358040605728719L;
        if (Integer.parseInt("0") == 0) {
            current.words[4] = 1111592415079452072L;
        }
        current.words[5] = 8638871050018654530L;
        Blake2bDigest last = null;
        if (Integer.parseInt("0") == 0) {
            current.words[6] = 4583966954114332360L;
            last = this;
        }
        last.words[7] = 1230299281376055969L;
    }

    @Override // app.crypto.Blake2bDigest, java.lang.Object
    public Object clone() throws CloneNotSupportedException {
        // The new instance starts from the fixed words, and copyTo then brings it to this
        // instance's current state.
        DigestState digest = new DigestState();
        copyTo(digest);
        return digest;
    }
}
