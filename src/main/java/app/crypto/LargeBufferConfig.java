package app.crypto;

public class LargeBufferConfig extends KeyBlockGenerator {
  public LargeBufferConfig() {
    index = 256;
    extra = 168;
  }
}
