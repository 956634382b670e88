/*
 * Holds a single untyped Vector of items, created empty per instance.
 */
package app.crypto;

import java.util.Vector;

public class ItemList2 {
   public  Vector   items     = new Vector();
}
