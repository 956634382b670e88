/*
 * A Record with name and value TextBuffers. The two-argument constructor sets their text, and the
 * default constructor leaves both buffers as created.
 */
package app.crypto;

public class NameValuePair2 extends Record {
   public  TextBuffer         value           = new TextBuffer();
   public  TextBuffer         name            = new TextBuffer();

   public NameValuePair2() {
   }

   public NameValuePair2( String name, String value ) {
      this.name         . setText( name  );
      this.value        . setText( value );
   }
}
