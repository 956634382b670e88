package app.crypto;

import java.io.IOException;
import java.io.InputStream;
import text.StringDecoder;
import storage.core.util.codec.BitOps;

public abstract class CipherBase implements BlockTransform
{
    public byte[] result = new byte[0];
    public int outputBits = 0;

    // Creates the implementation registered under the given algorithm name
    public static CipherBase createByName(String algorithm) throws CryptoException
    {
        if (!Base64Codec.isEmpty(algorithm))
        {
            algorithm = algorithm.toUpperCase();

            if (algorithm.equals(StringDecoder.decode("", 6)))
                return new Sha1Digest();
            if (algorithm.equals(StringDecoder.decode("", 4)))
                return new Md5Digest();
            if (algorithm.equals(StringDecoder.decode("", 1813)) || algorithm.equals(StringDecoder.decode("", 343)))
                return new Sha256Digest();
            if (algorithm.equals(StringDecoder.decode("", -65)) || algorithm.equals(StringDecoder.decode("", 3)))
                return new Digest384();
            if (algorithm.equals(StringDecoder.decode("", 345)) || algorithm.equals(StringDecoder.decode("", -91)))
                return new Blake2bDigest();
        }
        throw new CryptoException(BitOps.format("", 6, new StringBuilder().append(StringDecoder.decode("", 5)).append(algorithm)));
    }

    public abstract void initialize() throws CryptoException;

    // Starts a new hash: the name BlockCounterMode and RsaCipher use for initialize()
    public void reset() throws CryptoException
    {
        initialize();
    }

    // Absorbs the data and copies it unchanged to the output
    @Override
    public int processBlock(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws CryptoException
    {
        absorb(input, inputOffset, length);
        System.arraycopy(input, inputOffset, output, outputOffset, length);
        return length;
    }

    // Absorbs one range, finalizes, and returns a copy of the input slice
    @Override
    public byte[] doFinal(byte[] data, int offset, int length) throws CryptoException
    {
        absorb(data, offset, length);
        result = doFinal();
        byte[] result = new byte[length];
        System.arraycopy(data, offset, result, 0, length);
        return result;
    }

    public abstract void absorb(byte[] data, int offset, int length) throws CryptoException;
    public abstract byte[] doFinal() throws CryptoException;

    // Hashes the entire array from position zero.
    public byte[] finishAll(byte[] data) throws CryptoException
    {
        return finishRange(data, 0, data.length);
    }

    // Absorbs the given range then finalizes and returns a copy of the result.
    public byte[] finishRange(byte[] data, int offset, int length) throws CryptoException
    {
        initialize();
        absorb(data, offset, length);
        result = doFinal();
        return result.clone();
    }

    // Absorbs all bytes read from the stream and returns a copy of the result.
    public byte[] processStream(InputStream input) throws CryptoException, IOException
    {
        initialize();
        byte[] buffer = new byte[32768];
        int bytesRead;

        while ((bytesRead = input.read(buffer, 0, buffer.length)) > 0)
            absorb(buffer, 0, bytesRead);

        result = doFinal();
        return result.clone();
    }
}
