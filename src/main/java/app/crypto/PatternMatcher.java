/*
 * Compiles a java.util.regex Pattern from an expression and an option bitmask, and wraps each
 * Matcher in a PatternCursor together with its source string.
 */
package app.crypto;

import java.util.regex.Pattern;

public class PatternMatcher {
   public    int    flags = 0;
   public  Pattern pattern = null;

   public PatternMatcher( String expression, int opts )
   {
      flags			= 0;
      // Bit 1 selects DOTALL, and MULTILINE applies only when bit 1 is clear. So opts 3 gives
      // DOTALL alone, while opts 6 gives MULTILINE plus CASE_INSENSITIVE.
      if ((opts & 1) == 1)
         flags		|= Pattern.DOTALL;
      else if ((opts & 2) == 2)
         flags		|= Pattern.MULTILINE;
      if ((opts & 4) == 4)
         flags		|= Pattern.CASE_INSENSITIVE;
      pattern		= Pattern . compile( expression, flags );
   }

   public PatternCursor matcher( String src ) {
      return new PatternCursor( src, pattern . matcher( src ));
   }
}
