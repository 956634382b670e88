package app.crypto;

/** The certificate and key helpers (BufferUtil) under the name its callers use. */
public class CryptoHelper extends BufferUtil {
}
