/*
 * A ChainedStage subclass that adds only a public no-argument constructor.
 */
package app.crypto;

public class FallbackWriter extends ChainedStage {
  public FallbackWriter() {}
}
