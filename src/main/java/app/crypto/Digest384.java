/*
 * Sets up a 384-bit Blake2b digest: the constructor fixes the output size and resets, and reset
 * loads eight fixed 64-bit words into the state after the base reset.
 */
package app.crypto;

public class Digest384 extends Blake2bDigest
{
   public Digest384()
   {
      this.outputBits = 384;

      try
      {
         this.reset();
      }
      catch (Exception e)
      {

      }
   }

   @Override
   public Object clone() throws CloneNotSupportedException
   {
      Digest384 digest = new Digest384();
      this.copyTo(digest);
      return digest;
   }

   @Override
   public void reset() throws CryptoException
   {
      // The base reset runs first, so these eight words overwrite whatever it left in state[0..7].
      super.reset();

      this.state[0] = -3766243637369397544L;
      this.state[1] = 7105036623409894663L;
      this.state[2] = -7973340178411365097L;
      this.state[3] = 1526699215303891257L;
      this.state[4] = 7436329637833083697L;
      this.state[5] = -8163818279084223215L;
      this.state[6] = -2662702644619276377L;
      this.state[7] = 5167115440072839076L;
   }

}
