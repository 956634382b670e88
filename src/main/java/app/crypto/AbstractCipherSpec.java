package app.crypto;

public abstract class AbstractCipherSpec extends AbstractCipherSpec2 {
}
