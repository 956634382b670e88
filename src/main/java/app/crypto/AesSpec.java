package app.crypto;

public class AesSpec extends AbstractCipherSpec {
   public AesSpec() {
      keySizes    = new KeySizeRange[]{ new KeySizeRange(  128, 256, 64) };
      blockSizes  = new KeySizeRange[]{ new KeySizeRange(  128, 256, 64) };
      blockBits   = 128;
      ivBits      = 128;
      keyBits     = 256;
      mode        = 1;
      variant     = 1;
   }

   @Override
   public void    generateKey() throws CryptoException {
      setKey(
         RsaCodec.randomBytes(keyBits / 8));
      }

      @Override
      public void    generateIv() throws CryptoException {
         setIv(
            RsaCodec.randomBytes(blockBits / 8));
         }

         @Override
         public BlockTransform    createEncryptor(byte[] sharedSecret, byte[] iv)
         throws CryptoException
         {
            return new XteaKeyedCipher(sharedSecret, iv,
               mode, variant, blockBits / 8, ivBits);
            }

            @Override
            public BlockTransform    createDecryptor(byte[] key, byte[] iv)
            throws CryptoException
            {
               return new KeyedCipher2(key, iv,
                  mode, variant, blockBits / 8, ivBits);
               }
            }
