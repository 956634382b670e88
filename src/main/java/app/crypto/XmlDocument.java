package app.crypto;

/** The XML reader (HtmlTokenizer) under the name KeyStoreImpl uses. */
public class XmlDocument extends HtmlTokenizer {
	public XmlDocument(Object listener, Object monitor) {
		super(listener, monitor);
	}
}
