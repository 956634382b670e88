package app.crypto;

public class DefaultSettings
  extends BufferedFilter
{
  public DefaultCipherParams options = new DefaultCipherParams();

  
  public DefaultSettings() {
    descriptor.name = StringDecoder.decode(156, "");
    BufferedFilter options = this.options;
    delegate = options;
    options.delegate.enabled = false;
    options.descriptor.name = StringDecoder.decode(77, "");
  }
}
