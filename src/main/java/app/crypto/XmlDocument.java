package app.crypto;

/* An XML document read at once into the tree of PathNodes (rootContext) by the tokenizer. */
public class XmlDocument extends HtmlTokenizer {
    public XmlDocument(Object listener, Object lock) {
        super(listener, lock);
    }

    /* Lenient reading reports undeclared prefixes through onError instead of throwing (flags2 bits 1 and 2). */
    public void setLenient(boolean lenient) {
        if (lenient) {
            this.flags2 |= 3;
        } else {
            // Both bits are cleared together, so lenient reading is either fully on or fully off.
            this.flags2 &= ~3;
        }
    }

    public void parse(String text) throws CodedException {
        // Reset first so that elements still open from an earlier document do not carry over. The
        // innermost open element is named in error 201.
        resetState();
        setTracking(true);
        appendText(text);
        if (!this.openElements.isEmpty()) {
            throw new CodedException(201, "unclosed element " + this.openElements.lastElement());
        }
    }
}
