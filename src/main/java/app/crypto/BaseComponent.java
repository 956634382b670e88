package app.crypto;

/* The component base (ProtocolHandler) under the name the JSON component extends, which calls its charset
 * settings charset and its lock options. */
public class BaseComponent extends ProtocolHandler {
    public ConfigurableCharset charset;
    public Object options;

    public BaseComponent(Object lock) {
        super(lock);
        // These are references, not copies. Reassigning buffer or lock later does not move charset
        // or options.
        this.charset = this.buffer;
        this.options = this.lock;
    }
}
