package app.crypto;

// Three reusable parameters in one aggregate.
public class ParamTriple
{
    public TypeDescriptor header = new TypeDescriptor();
    public TextBuffer payload = new TextBuffer();
    public TextBuffer trailer = new TextBuffer();
}
