/*
 * A SpongeDigest set to 384-bit output with a 104-byte block. clone builds a fresh instance and
 * moves this state into it through copyTo.
 */
package app.crypto;

public class CloneableTable extends SpongeDigest
{
   public CloneableTable()
   {
      outputBits = 384;
      blockSize = 104;
      try
      {
         initialize();
      } catch (Exception e)
      {
      }
   }

   @Override
   public Object clone() throws CloneNotSupportedException
   {
      CloneableTable copy = new CloneableTable();
      copyTo(copy);
      return copy;
   }
}
