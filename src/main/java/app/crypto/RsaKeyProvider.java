package app.crypto;

public abstract class RsaKeyProvider extends TableSpec {
    public abstract CurveParams create(boolean isCaRequest) throws CryptoException;
}
