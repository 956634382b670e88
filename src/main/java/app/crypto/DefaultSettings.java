/*
 * Builds default filter settings. It sets its own algorithm identifier, installs a
 * DefaultCipherParams as its parameters, and gives that object its own identifier with
 * lengthEnabled turned off.
 */
package app.crypto;

public class DefaultSettings
  extends BufferedFilter
{
  public DefaultCipherParams options = new DefaultCipherParams();

  
  public DefaultSettings() {
    algorithm.oid = StringDecoder.decode(156, "");
    BufferedFilter options = this.options;
    parameters = options;
    options.parameters.lengthEnabled = false;
    options.algorithm.oid = StringDecoder.decode(77, "");
  }
}
