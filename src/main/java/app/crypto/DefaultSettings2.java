package app.crypto;

public class DefaultSettings2 extends KeyBlockGenerator {

    public DefaultSettings2() { this.digestSize = 512; this.blockSize = 136; }
}
