package app.crypto;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/* Static helpers the keytab reader and others call; here only reading a whole file. */
public class CryptoUtils {
    public static byte[] readFileBytes(String path) throws CodedException {
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            throw new CodedException(e);
        }
    }
}
