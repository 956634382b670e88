package app.crypto;

/* A namespace binding of the XML tokenizer: name is the namespace URI, value the prefix (NameValue's pair). */
public class NameValuePair extends NameValue {
    /**
     * Order is URI, then prefix; NamespaceContext.find matches prefixes against value.
     */
    public NameValuePair(String name, String value) {
        super(name, value);
    }
}
