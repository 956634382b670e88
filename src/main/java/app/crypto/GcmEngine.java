package app.crypto;

import app.strings.StringDecoder;

/**
 * Galois/Counter Mode engine working on a {@link CodecState} context.
 *
 * <p>GHASH uses 4-bit table multiplication against the hash subkey H.
 * The timestamps and offsets arrays in CodecState hold the low and high
 * 64-bit halves of the precomputed multiples of H.</p>
 *
 * <p>As a class it is the AES-GCM spec under the name the registry and AbstractCipher.create(0) use.</p>
 */
public class GcmEngine extends AesCipherFactory {

    // GHASH reduction constants for the 4-bit table multiplication
    public static final long[] reductionTable = {
        0x0000L, 0x1C20L,
        0x3840L, 0x2460L,
        0x7080L, 0x6CA0L,
        0x48C0L, 0x54E0L,
        0xE100L, 0xFD20L,
        0xD940L, 0xC560L,
        0x9180L, 0x8DA0L,
        0xA9C0L, 0xB5E0L,
    };

    /**
     * Resets the context and precomputes the GHASH multiplication tables
     * from the hash subkey.  The round keys must already be set in the
     * context.
     *
     * @param codec context being initialized
     */
    public static void initContext(CodecState codec) {

        codec.header = new byte[16];
        codec.nonce = new byte[16];
        codec.tag = new byte[16];
        codec.digest = new byte[16];
        codec.blockSize = 0;
        codec.blockCount = 0;
        codec.finished = true;
        codec.totalBytes = 0L;
        codec.processedBytes = 0L;
        codec.timestamps = new long[16];
        codec.offsets = new long[16];
        codec.payload = null;
        codec.lastIndex = -1;
        
        // H is the encryption of a zero block, split into a high and
        // a low 64-bit half.
        byte[] bytes = new byte[16];
        KeySchedule.encryptBlock(bytes, codec.indexes, codec.position);
        
        long part0 = readUnsignedLong(bytes, 0) << 32;
        long part1 = readUnsignedLong(bytes, 4);
        long ls = part0 | part1;
        
        part0 = readUnsignedLong(bytes, 8) << 32;
        part1 = readUnsignedLong(bytes, 12);
        
        // entry 8 holds H; entries 4, 2 and 1 are obtained by
        // repeatedly multiplying by x
        long fs = part0 | part1;
        codec.timestamps[8] = fs;
        codec.offsets[8] = ls;
        int dx = 4;

        while (dx > 0) {
            
            // reduction mask applied when a set bit is shifted out
            long zeroFill = (fs & 1) * -520093696L;
            
            long rm = fs;
            fs = (rm >>> 1) | (ls << 63);
            
            ls = (ls >>> 1) ^ (zeroFill << 32);

            codec.timestamps[dx] = fs;
            codec.offsets[dx] = ls;

            dx = dx >>> 1;
        }
        
        // the remaining entries are XOR combinations of the
        // power-of-two entries
        int strideStart = 2;
        while (strideStart <= 8) {
            long[] hiPtr = codec.timestamps;
            long hi = hiPtr[strideStart];

            long[] loPtr = codec.offsets;
            long lo = loPtr[strideStart];
            for (int p = 0; p < strideStart; p++) {
                long[] hiPtr2 = codec.timestamps;
                long[] hiPtr3 = codec.timestamps;
                hiPtr2[strideStart + p] = (hi ^ hiPtr3[p]);
                long[] loPtr2 = codec.offsets;
                long[] loPtr3 = codec.offsets;
                loPtr2[strideStart + p] = (lo ^ loPtr3[p]);
            }
            strideStart = strideStart * 2;
        }

    }

    /**
     * Absorbs initialization vector bytes into the hash.  Must be called
     * before encryptUpdate, which derives the initial counter block from
     * them.
     *
     * @param codec context being updated
     * @param data initialization vector bytes to consume
     */
    public static void updateAad(CodecState codec, byte[] data)
        throws CryptoException {
        
        if (codec.blockSize != 0) {
            throw new CryptoException(StringDecoder.decode(84, "\u001d; 640>{?<23n"));
        }
        
        if (codec.blockCount < 0 || codec.blockCount >= 16) {
            throw new CryptoException(StringDecoder.decode(1003, "\u0002\";/#95r2&2#:=7.(r"));
        }
        
        if (data == null) { data = new byte[0]; }
        
        if ((data.length + codec.blockCount) > 12) {
            codec.finished = false;
        }
        
        int stride = 0;
        int block2;
        
        if (codec.blockCount == 0) {
            for (block2 = 0;
                 block2 < (data.length & 0xFFFFFFF0);
                 block2 += 16) {
                for (int p = 0; p < 16; p++) {
                    codec.header[p] ^= data[block2+p];
                }
                gHashMultiply(codec, codec.header);
                codec.totalBytes += 128L;
            }
            stride += block2;
        }
        
        for (block2 = stride; block2 < data.length; block2++) {
            codec.digest[codec.blockCount] = data[stride];
            stride++; codec.blockCount++;
            if (codec.blockCount == 16) {
                for (int p = 0; p < 16; p++) {
                    codec.header[p] ^= codec.digest[p];
                }
                gHashMultiply(codec, codec.header);
                codec.blockCount = 0;
                codec.totalBytes += 128L;
            }
        }
        
        return;
        
    }

    /**
     * On the first call derives the initial counter block from the
     * initialization vector, then absorbs additional authenticated data
     * into the hash.
     *
     * @param codec context being updated
     * @param data additional authenticated data to consume
     */
    public static void encryptUpdate(CodecState codec, byte[] data)
        throws CryptoException {
        
        if (codec.blockCount > 16 || codec.blockCount < 0) {
            throw new CryptoException(StringDecoder.decode(561, "X|euy\u007fs8xh|ip{q42l"));
        }
        
        if (codec.blockSize == 0) {

            if (codec.finished && codec.blockCount == 12) {
                
                // a 12-byte IV is used directly, followed by a
                // counter value of 1
                System.arraycopy(codec.digest, 0, codec.nonce, 0, 12);
                codec.nonce[12] = 0x00;
                codec.nonce[13] = 0x00;
                codec.nonce[14] = 0x00;
                codec.nonce[15] = 0x01;
                
            } else {
            
                for (int p = 0; p < codec.blockCount; p++) {
                    codec.header[p] ^= codec.digest[p];
                }
                
                // hash the partial final block
                if (codec.blockCount > 0) {
                    codec.totalBytes += (codec.blockCount * 8);
                    gHashMultiply(codec, codec.header);
                }
            
                // length block: 64 zero bits followed by the IV length
            
                for (int p = 0; p < 8; p++) {
                    codec.digest[p] = 0;
                }
            
                writeIntBE((int)(codec.totalBytes >>> 32),
                           codec.digest, 8);
                writeIntBE((int) codec.totalBytes, codec.digest, 12);
            
                for (int p = 0; p < 16; p++) {
                    codec.header[p] ^= codec.digest[p];
                }
            
                gHashMultiply(codec, codec.header);
            
                // the hash result becomes the initial counter block
            
                System.arraycopy(codec.header, 0, codec.nonce, 0, 16);
                codec.header = new byte[16];
            }

            System.arraycopy(codec.nonce, 0, codec.tag, 0, 16);
            
            codec.digest = new byte[16];
            
            codec.blockCount = 0;
            
            codec.totalBytes = 0;
            codec.blockSize = 1;
        }
        
        if (codec.blockSize == 1 && codec.blockCount < 16) {
            if (data == null) { data = new byte[0]; }
            int deb = 0;
            int bwa = 0;

            if (codec.blockCount == 0) {
                for (deb = 0; deb < (data.length & 0xFFFFFFF0);
                     deb += 16) {
                    for (int p = 0; p < 16; p++) {
                        codec.header[p] ^= data[deb+p];
                    }
                    
                    gHashMultiply(codec, codec.header);
                    codec.totalBytes += 128L;
                }
                bwa += deb;
            }

            while (deb < data.length) {
                codec.header[codec.blockCount] ^= data[bwa];
                bwa++; deb++; codec.blockCount++;
                
                if (codec.blockCount == 16) {
                    gHashMultiply(codec, codec.header);
                    codec.blockCount = 0;
                    codec.totalBytes += 128L;
                }
            }

        } else {
            throw new CryptoException(StringDecoder.decode(3, "Jjsgkam*j~j{bu\u007ff`:"));
        }
        
        return;
    }

    /**
     * process bytes regardless of encrypt or decrypt.  this cranks
     * the counter as it shuffles content in and out.
     *
     * @param codec context being updated
     * @param data plaintext, read when encrypting and written when decrypting
     * @param out ciphertext, written when encrypting and read when decrypting
     * @param enc are we encrypting?
     */
    public static void processBytes(CodecState codec,
                                    byte[] data, byte[] out, boolean enc)
        throws CryptoException {
        
        if (codec.blockCount > 16 || codec.blockCount < 0) {
            throw new CryptoException(StringDecoder.decodeSwapped("\u0004 91=;7t4$0-4?5(.p", 205));
        }
        
        if (codec.blockSize == 1) {
            
            if (codec.blockCount > 0) {
                codec.totalBytes += (codec.blockCount * 8);
                gHashMultiply(codec, codec.header);
            }
            
            // advance the counter and produce the first keystream block
            
            incrementCounter(codec);

            System.arraycopy(codec.nonce, 0, codec.digest, 0, 16);
            KeySchedule.encryptBlock(codec.digest, codec.indexes, codec.position);
            
            codec.blockCount = 0;
            codec.blockSize = 2;
        }
        
        if (codec.blockSize == 2) {
           
            if (data == null) { data = new byte[0]; }
            int deb = 0;
            
            if (codec.blockCount == 0) {
                
                if (enc == true) {
                    for (deb = 0; deb < (data.length & 0xFFFFFFF0);
                         deb += 16) {
                        for (int p = 0; p < 16; p++) {
                            out[deb+p] = (byte) (data[deb+p] ^
                                                 codec.digest[p]);
                            codec.header[p] ^= out[deb+p];
                        }
                        codec.processedBytes += 128L;
                        gHashMultiply(codec, codec.header);
                        incrementCounter(codec);
                        System.arraycopy(codec.nonce, 0,
                                         codec.digest, 0, 16);
                        KeySchedule.encryptBlock(codec.digest, codec.indexes,
                                                 codec.position);
                    }
                    
                } else {
                
                    for (deb = 0; deb < (data.length & 0xFFFFFFF0);
                         deb += 16) {
                        for (int p = 0; p < 16; p++) {
                            codec.header[p] ^= out[deb+p];
                            data[deb+p] = (byte) (out[deb+p] ^
                                                  codec.digest[p]);
                        }
                        codec.processedBytes += 128L;
                        gHashMultiply(codec, codec.header);
                        incrementCounter(codec);
                        System.arraycopy(codec.nonce, 0,
                                         codec.digest, 0, 16);
                        KeySchedule.encryptBlock(codec.digest, codec.indexes,
                                                 codec.position);
                    }
                }
                
            }
            
            while (deb < data.length) {
                if (codec.blockCount == 16) {
                    codec.processedBytes += 128L;
                    gHashMultiply(codec, codec.header);
                    incrementCounter(codec);
                    System.arraycopy(codec.nonce, 0,
                                     codec.digest, 0, 16);
                    KeySchedule.encryptBlock(codec.digest, codec.indexes,
                                             codec.position);
                    codec.blockCount = 0;
                }

                byte val = 0;
                
                if (enc == true) {
                    out[deb] = (byte) (data[deb] ^
                                       codec.digest[codec.blockCount]);
                    val = out[deb];
                } else {
                    val = out[deb];
                    data[deb] = (byte) (out[deb] ^
                                        codec.digest[codec.blockCount]);
                }

                codec.header[codec.blockCount++] ^= val;

                deb = deb + 1;
            }
            
            return;

        }
        

        throw new CryptoException(StringDecoder.decodeSwapped("\u001c8!953?|<,8ulgmpv(", 1525));
    }

    /**
     * Finishes the hash with the length block and writes the
     * authentication tag.
     *
     * @param codec context being updated
     * @param data receives the tag, up to 16 bytes
     */
    public static void computeTag(CodecState codec, byte[] data)
        throws CryptoException {
        
        if (codec.blockCount > 16 || codec.blockCount < 0) {
            throw new CryptoException(StringDecoder.decode(7, "Nf\u007fkgei.nbvg~q{bd6"));
        }
        
        if (codec.blockSize == 2) {
           
            if (codec.blockCount > 0) {
                codec.processedBytes += (codec.blockCount * 8);
                gHashMultiply(codec, codec.header);
            }
            
            // length block holding the bit lengths of both inputs
            
            writeIntBE((int)(codec.totalBytes >>> 32),codec.digest, 0);
            writeIntBE((int) codec.totalBytes, codec.digest, 4);
            writeIntBE((int)(codec.processedBytes >>> 32), codec.digest, 8);
            writeIntBE((int) codec.processedBytes, codec.digest, 12);
            
            for (int p = 0; p < 16; p++) {
                codec.header[p] ^= codec.digest[p];
            }
            
            gHashMultiply(codec, codec.header);
            
            // encrypt the initial counter block and mask the hash with it
            System.arraycopy(codec.tag, 0, codec.digest, 0, 16);
            
            KeySchedule.encryptBlock(codec.digest, codec.indexes, codec.position);
            
            for (int p = 0; p < 16; p++) {
                if (p < data.length) {
                  data[p] = (byte) (codec.digest[p] ^ codec.header[p]);
                } else {
                    break;
                }
            }
            
            codec.blockSize = 0;
            
            return;
        }

        throw new CryptoException(StringDecoder.decode(78, "\u0007!&0>:0u7%?,7>2)-q"));
    }

    /**
     * read four bytes in big-endian order as an unsigned value.
     *
     * @param data the source array
     * @param ofs offset in the array
     * @return the computed value from reading
     */
    public static long readUnsignedLong(byte[] data, int ofs) {
        long value = (((long)data[ofs] << 24) & 0xFF000000L);
        value = value | (((long)data[ofs + 1] << 16) & 0xFF0000L);
        value = value | (((long)data[ofs + 2] << 8) & 0xFF00L);
        value = value | (((long)data[ofs + 3]) & 0xFFL);
        return value;
    }

    /**
     * write an integer in big-endian form.
     *
     * @param val value to write
     * @param data buffer to write val into
     * @param ofs offset in data array
     */
    public static void writeIntBE(int val,
                                  byte[] data,
                                  int ofs) {
        data[ofs] = (byte) (val >>> 24);
        data[ofs + 1] = (byte) (val >>> 16);
        data[ofs + 2] = (byte) (val >>> 8);
        data[ofs + 3] = (byte) val;
    }

    /**
     * Multiplies the block by the hash subkey in place, one nibble at a
     * time from the last byte to the first.
     *
     * @param codec the codec context
     * @param data data to compress
     */
    public static void gHashMultiply(CodecState codec, byte[] data) {
        
        int lowN = ((data[15] & 0x0F));
        long content0 = codec.timestamps[lowN];
        long content1 = codec.offsets[lowN];
           
        for (int p = 15; p >= 0; p--) {

            lowN = ((data[p] & 0x0F));
            
            if (p != 15) {
                int reductionBits = ((int)content0 & 0x0F);
                long shift0 = ((content1 << 60) | (content0 >>> 4));
                long shift1 = content1 >>> 4;
                content0 = shift0;
                content1 = (shift1 ^ (reductionTable[reductionBits]
                                      << 48));
                    
                content0 ^= (codec.timestamps[lowN]);
                content1 ^= (codec.offsets[lowN]);
            }
                
            int highN = ((((data[p]) & 0xFF)
                               >>> 4));

            int reductionBits = ((int)content0 & 0x0F);
            long shift0 = ((content1 << 60) | (content0 >>> 4));
            long shift1 = content1 >>> 4;
            content0 = shift0;
            content1 = (shift1 ^ (reductionTable[reductionBits]
                                  << 48));
                
            content0 ^= (codec.timestamps[highN]);
            content1 ^= (codec.offsets[highN]);

        }

        writeIntBE((int)(content1 >>> 32), data, 0);
        writeIntBE((int)content1, data, 4);
        writeIntBE((int)(content0 >>> 32), data, 8);
        writeIntBE((int)content0, data, 12);

    }

    /**
     * Increments the low 32 bits of the counter block, failing once the
     * remaining count has reached zero.
     *
     * @param codec the codec context
     */
    public static void incrementCounter(CodecState codec)
        throws CryptoException {

        if (codec.lastIndex == 0) {
            throw new CryptoException(StringDecoder.decode(4, "Pji'ehdr,ob`sza="));
        }

        codec.lastIndex = codec.lastIndex - 1;
        
        // feeding up from the bottom-most digit...
        // stopping when there's no carry
        for (int w = 15; w >= 12; w--) {
            codec.nonce[w] = (byte) (codec.nonce[w] + 1);
            if ((codec.nonce[w] & 0xFF) != 0) {
                break;
            }
        }
      
    }
    
};
