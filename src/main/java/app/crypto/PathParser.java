/*
 * Splits a path expression into segments at dots and bracket groups. A bracket group holding a
 * quoted name is stored without its brackets and quotes, while other bracket groups keep their
 * brackets. The tokens and index fields serve stepping with hasNext, but the static parse does not
 * fill them.
 */
package app.crypto;

import java.util.Vector;

public class PathParser
{
  public Vector<String> tokens = null;

  
  public int index = 0;

  
  /** Splits a path expression into its segments at dots and brackets. */
  public static Vector<String> parse(String expression) {
    Vector<String> tokens = new Vector<String>();
    int start = 0; 
    
    int length = expression.length();
    if (length > 0) {
      char lastSymbol = '0';
      int i = 0;
      while (i < length) {
        char ch = expression.charAt(i);
        switch (ch) {
          
          case '.':
            // Two dots in a row add a fixed decoded token for the empty segment between them.
            if (lastSymbol == '.') {
              tokens.add(StringDecoder.decode("()", 6));
            } else if (i - start > 0) {
              tokens.add(ByteUtils.substringRange(expression, start, i));
            } 
            start = i + 1;
            break;
          
          case '[':
            if (i - start > 0) {
              tokens.add(ByteUtils.substringRange(expression, start, i));
            }
            start = i;
            break;
          
          // Example: in a.b['c'].d, the quote at 4 jumps i to 6 while lastSymbol still becomes the
          // quote. The ']' at 7 then takes start + 2 to i - 1, which is c, and the whole parse
          // yields a, b, c, d.
          case ']':
            // a quoted segment loses its brackets and quotes
            if (lastSymbol == '\'') {
              tokens.add(ByteUtils.substringRange(expression, start + 2, i - 1));
            } else {
              tokens.add(ByteUtils.substringRange(expression, start, i + 1));
            } 
            start = i + 1;
            break;
          
          case '\'':
            // skip to the closing quote, if there is one
            for (int j = i + 1; j < length; j++) {
              if (expression.charAt(j) == '\'') {
                i = j;
                break;
              } 
            } 
            break;
        } 
        
        lastSymbol = ch;
        i++;
      } 
      // Text after the last separator becomes the final token. An empty expression yields an empty
      // vector.
      if (start < length) {
        tokens.add(ByteUtils.substringFrom(expression, start));
      }
    } 
    
    return tokens;
  }

  
  /**
   * False when tokens was never set. index is only read here, so advancing it is left to callers.
   */
  public boolean hasNext() {
    return (this.tokens != null && this.index < this.tokens.size());
  }
}
