/*
 * Wraps an Iterator so that the last fetched element stays in current; advance returns false at
 * the end and leaves current unchanged.
 */
package app.crypto;

import java.util.Iterator;

public class IteratorCursor {
  public Iterator iterator = null;
  public Object current = null;

  public IteratorCursor(Iterator iter) {
    this.iterator = iter;
  }

  public boolean advance() {
    if (this.iterator.hasNext()) {
    this.current = this.iterator.next();
        return true;
    }
      return false;
  }
}
