package app.crypto;

/**
 * Encrypts and decrypts data with a key, storing or reading the nonce,
 * ciphertext and tag in a set of cipher parameters.
 */
public class CcmCipher extends Record {
    /**
     * Returns the first half of the given byte array.
     */
    public static byte[] firstHalf(byte[] bytes) {
        byte[] half = new byte[bytes.length / 2];
        System.arraycopy(bytes, 0, half, 0, half.length);
        return half;
    }

    /**
     * Returns the second half of the given byte array.
     */
    public static byte[] secondHalf(byte[] bytes) {
        byte[] half = new byte[bytes.length / 2];
        System.arraycopy(bytes, bytes.length / 2, half, 0, half.length);
        return half;
    }

    /**
     * Feeds four inputs through a keyed cipher session and returns the result of the last one.
     * @param key the key to use
     * @param flags the first input
     * @param nonce the second input
     * @param aad the third input
     * @param counter the final input
     * @param len the length that selects the session version (16, 24 or anything else)
     * @return the result of the final transform
     */
    public static byte[] encryptBlocks(byte[] key, byte[] flags, byte[] nonce, byte[] aad, byte[] counter, int len) {
        // Create the session and select its version from the length
        CipherSession cipher = new CipherSession(null, new Object());
        
        if (len == 16) {
            cipher.setVersion(13);
        } else if (len == 24) {
            cipher.setVersion(14);
        } else {
            cipher.setVersion(15);
        }
        
        cipher.inputBuffer.setBytes(key);
        
        // Feed the inputs in order; only the last transform produces the result
        cipher.transform(flags, false);
        cipher.transform(nonce, false);
        cipher.transform(aad, false);
        
        return cipher.transform(counter, true);
    }

    /**
     * Writes a long to a byte array.
     * @param value the long to encode
     * @param buf the buffer to which to write the long
     * @param offset the offset of where the long should be
     */
    public static void writeLongBigEndian(long value, byte[] buf, int offset) {
        for (int i = 7; i >= 0; i--) {
            buf[offset + i] = (byte)(value & 0xff);
            value >>>= 8;
        }
    }

    /**
     * Encrypts a piece of data and stores the result in the parameters.
     * @param key the key to use for encrypting
     * @param data the data to encrypt
     * @param params the set of parameters to use and to update with the result
     */
    public void sealTo(byte[] key, byte[] data, CipherParams params) {
        // Check the input parameters
        checkParams(key, params, true);
        
        // Compress the data if needed
        String compression = params.record.getLabel();
        if (!ByteUtils.isEmpty(compression)) {
            if (!compression.equals(StringDecoder.decode(-60, ""))) {
                throw new CodedException(102, StringDecoder.decode(6, ""));
            }

            // Compress the data
            CompressionStream compress = new CompressionStream(null, new Object());
            compress.mode = CompressionStream.defaultMode;
            compress.pendingInput = data;
            compress.processAll();
            data = compress.collector.toByteArray();
        }
        
        // Pull out the additional authentication data
        ByteBuffer aad = new ByteBuffer();
        params.record.writeTo(aad);
        
        // The nonce length depends on the mode; fill the nonce if none was given
        int tagSize = params.record.isGcm() ? 12 : 16;

        if (params.body.length() > 0) {
            if (tagSize != params.body.length()) {
                throw new CodedException(117, StringDecoder.decodeText("", 118));
            }
        } else {
            StringDecoder.randomBytes(params.body, tagSize);
        }

        // Based on the version, encrypt the data in the correct manner
        if (params.record.isGcm()) {
            // The transform produces both the ciphertext and the tag
            TransformStream transform = new TransformStream(this, this);
            transform.cipherMode = 6;
            transform.resetState();
            transform.key.setBytes(key);
            transform.setIv(params.body.toByteArray());
            transform.setAssociatedData(aad.toByteArray());
            transform.tagBits = 128;
            transform.setInput(data);
            transform.encrypt();
            params.footer.setBytes(transform.getOutput());
            params.extra.setBytes(transform.tag.toByteArray());
        } else if (params.record.isCbcHmac()) {
            // The key is split in two halves, so only these sizes are accepted
            if ((key.length != 32) &&
                (key.length != 48) &&
                (key.length != 64)) {
                throw new CodedException(106, StringDecoder.decodeText("", 1035));
            }

            byte[] salt = params.body.toByteArray();
            
            // The AAD length in bits, as 8 big-endian bytes
            byte[] counter = new byte[8];
            writeLongBigEndian(aad.length() * 8, counter, 0);
            
            byte[] firstHalfKey = firstHalf(key); byte[] secondHalfKey = secondHalf(key);
            
            // Encrypt the data with the second half of the key
            TransformStream cbcCipher = new TransformStream(null, new Object());
            cbcCipher.algorithm = 0;
            cbcCipher.cipherMode = 0;
            cbcCipher.setIv(salt);
            cbcCipher.setKey(secondHalfKey);
            cbcCipher.resetState();
            cbcCipher.inputData.setBytes(data);
            cbcCipher.encrypt();
            byte[] resultEncrypted = cbcCipher.getOutput();
            
            // Compute the tag with the first half of the key and keep half the key length of it
            byte[] uValue = encryptBlocks(firstHalfKey, aad.toByteArray(), salt, resultEncrypted, counter, key.length / 2);
            params.extra.setBytesLimited(uValue, key.length / 2);
            params.footer.setBytes(resultEncrypted);
        } else {
            throw new CodedException(103, StringDecoder.decodeText("", 3));
        }
    }

    /**
     * Decrypts a piece of data and returns the decrypted result to the calling code.
     * @param key the key to use for decrypting
     * @param params the set of parameters holding the nonce, ciphertext and tag
     * @return the decrypted result
     */
    public byte[] open(byte[] key, CipherParams params) {
        // Make sure the parameters are correct and pull out the AAD
        ByteBuffer aad = new ByteBuffer();
        checkParams(key, params, false);
        params.record.writeTo(aad);

        byte[] decryptedData;
        // Now depending on the version in use, decrypt
        if (params.record.isGcm()) {
            // The transform checks the tag while decrypting
            try {
                TransformStream transform = new TransformStream(this, this);
                transform.cipherMode = 6;
                transform.resetState();
                transform.key.setBytes(key);
                transform.setIv(params.body.toByteArray());
                transform.setAssociatedData(aad.toByteArray());
                transform.tag.setBytes(params.extra.toByteArray());
                transform.setInput(params.footer.toByteArray());
                transform.decrypt();
                decryptedData = transform.getOutput();
            } catch (Exception e) {
                throw new CodedException(115, StringDecoder.decodeText("", 70) + CodedException.describe(e));
            }
        } else if (params.record.isCbcHmac()) {
            // Get the parameters
            byte[] salt = params.body.toByteArray();
            byte[] cipherText = params.footer.toByteArray();
            byte[] authTag = params.extra.toByteArray();
            
            int keyLength = (key == null) ? 0 : key.length;
            
            // The key is split in two halves, so only these sizes are accepted
            if ((keyLength != 32) &&
                (keyLength != 48) &&
                (keyLength != 64)) {
                throw new CodedException(106, StringDecoder.decode(198, ""));
            }
            
            byte[] firstHalfKey = firstHalf(key); byte[] secondHalfKey = secondHalf(key);
            
            // The AAD length in bits, as 8 big-endian bytes
            byte[] counter = new byte[8];
            writeLongBigEndian(aad.length() * 8, counter, 0);
            
            // Decrypt with the second half of the key
            TransformStream cbcCipher = new TransformStream(null, new Object());
            cbcCipher.algorithm = 0;
            cbcCipher.cipherMode = 0;
            cbcCipher.resetState();
            cbcCipher.iv.setBytes(salt);
            cbcCipher.setKey(secondHalfKey);
            cbcCipher.resetState();
            cbcCipher.inputData.setBytes(cipherText);
            
            // Every check runs before failing, so a decryption error and a bad tag look the same
            boolean valid = true;
            try {
                cbcCipher.decrypt();
            } catch (CodedException e) {
                valid = false;
            }
            
            // The tag must have half the key length and match the computed value
            if (authTag.length != (keyLength / 2)) {
                valid = false;
            }
            byte[] uValue = encryptBlocks(firstHalfKey, aad.toByteArray(), salt, cipherText, counter, keyLength / 2);
            for (int i = 0; i < (keyLength / 2) && i < authTag.length; i++) {
                if (uValue[i] != authTag[i]) {
                    valid = false;
                }
            }
            if (!valid) {
                throw new CodedException(115, StringDecoder.decode(5, ""));
            }
            
            decryptedData = cbcCipher.getOutput();
        } else {
            throw new CodedException(103, StringDecoder.decodeText("", 126));
        }
        
        // Work out if they need to decompress the data
        String compression = params.record.getLabel();
        if (compression.length() > 0) {
            if (!compression.equals(StringDecoder.decode(713, ""))) {
                throw new CodedException(102, StringDecoder.decode(-58, ""));
            }
            
            try {
                // Uncompress the data
                CompressionStream decompress = new CompressionStream(null, new Object());
                decompress.mode = CompressionStream.defaultMode;
                decompress.pendingInput = decryptedData;
                try {
                    decompress.collecting = true;
                    decompress.collector.clear();
                    decompress.processInput();
                } finally {
                    decompress.collecting = false;
                }
                decryptedData = decompress.collector.toByteArray();
            } catch (CodedException e) {
                throw new CodedException(102, StringDecoder.decode(52, "") + e.getMessage());
            }
        }
        return decryptedData;
    }

    /**
     * Ensures the key and parameters are valid for encrypting or decrypting.
     * @param key the key
     * @param params the parameters
     * @param encrypt true if this is for encrypting, false for decrypting
     */
    public final void checkParams(byte[] key, CipherParams params, boolean encrypt) {
        if (!encrypt) {
            if (params.record.forbidsEncryptedKey()) {
                if (params.header.length() > 0) {
                    throw new CodedException(101, StringDecoder.decodeText("", 96));
                }
            } else if (!params.record.forbidsEncryptedKey() && params.header.length() <= 0) {
                throw new CodedException(101, StringDecoder.decodeText("", 5));
            }
            
            if (params.body.length() <= 0) {
                throw new CodedException(101, StringDecoder.decodeText("", 651));
            }
            if (params.footer.length() <= 0) {
                throw new CodedException(101, StringDecoder.decodeText("", 62));
            }
            if (params.extra.length() <= 0) {
                throw new CodedException(101, StringDecoder.decodeText("", 4));
            }
        }
        
        if ((key == null) || (params.record.getKeyLength() != key.length)) {
            throw new CodedException(101, StringDecoder.decodeText("", 24));
        }
    }
}
