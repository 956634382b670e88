/*
 * Mutable pair of strings; the constructor arguments replace the empty-string defaults.
 */
package app.crypto;

public class StringPair
{
   public String first = "";
   public String second = "";

   public StringPair (String first, String second)
   {
      this.first = first;
      this.second = second;
   }
}
