/*
 * Presents a backing collection of IN_T values as a collection of OUT_T values. Subclasses supply
 * wrapElement and unwrapElement, and they also decide contains. Reads such as iterator and toArray
 * wrap each element on the way out, while add and remove unwrap before touching the backing
 * collection. When readOnly is set at construction, add, clear, remove, removeAll and retainAll
 * throw UnsupportedOperationException instead of changing anything. Size and emptiness come
 * straight from the backing collection.
 */
package app.crypto;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/** A collection view that converts the elements of a backing collection on access. */
public abstract class ConvertingCollection<OUT_T, IN_T>
  implements Collection<OUT_T>
{
  public Collection backing = null;

  
  public boolean readOnly = false;

  
  public ConvertingCollection(Collection backing, boolean readOnly) {
    this.backing = backing;
    this.readOnly = readOnly;
  }

  
  public abstract OUT_T wrapElement(IN_T element);

  
  public abstract IN_T unwrapElement(OUT_T element);

  
  /**
   * Null passes through unchanged, so wrapElement is not called for null on this path.
   */
  public final OUT_T wrapNullable(IN_T element) {
    if (element == null) {
      return null;
    }
    return wrapElement(element);
  }

  
  public final IN_T unwrapNullable(OUT_T element) {
    return (element == null) ? null : unwrapElement(element);
  }

  
  @Override
  public boolean add(OUT_T element) {
    if (!this.readOnly) {
      return this.backing.add(unwrapNullable(element));
    }
    throw new UnsupportedOperationException(StringDecoder.decode(120, ""));
  }


  
  @Override
  public boolean addAll(Collection<? extends OUT_T> elements) {
    throw new RuntimeException(StringDecoder.decode(178, ""));
  }

  
  @Override
  public void clear() {
    if (!this.readOnly) {
      this.backing.clear();
    } else {
      throw new UnsupportedOperationException(StringDecoder.decode(24, ""));
    } 
  }


  
  @Override
  public abstract boolean contains(Object element);


  
  @Override
  public boolean containsAll(Collection elements) {
    // Stops at the first element for which the subclass's contains returns false. An empty
    // argument yields true.
    for (Iterator<OUT_T> iterator = elements.iterator(); iterator.hasNext(); ) {
      OUT_T t = iterator.next();
      
      if (!contains(t))
      {
        return false;
      }
    } 

    
    return true;
  }


  
  @Override
  public boolean isEmpty() {
    return this.backing.isEmpty();
  }

  
  @Override
  public Iterator<OUT_T> iterator() {
    return new TransformingIterator<OUT_T, IN_T>(this.backing.iterator(), this.readOnly)
      {
        
        @Override
        public OUT_T transform(IN_T element)
        {
          return ConvertingCollection.this.wrapElement(element);
        }
      };
  }

  
  @Override
  public boolean remove(Object element) {
    if (!this.readOnly) {
      // The cast to OUT_T is unchecked at runtime, so a foreign element reaches unwrapElement as
      // it is.
      return this.backing.remove(unwrapNullable((OUT_T)element));
    }
    throw new UnsupportedOperationException(StringDecoder.decode(196, ""));
  }


  
  @Override
  public boolean removeAll(Collection elements) {
    if (!this.readOnly) {
      boolean deletions = false;
      // Each removal goes through remove, so every element is unwrapped first. The result is true
      // if at least one removal changed the backing collection.
      for (Iterator<OUT_T> iterator = elements.iterator(); iterator.hasNext();) {
        
        OUT_T t = iterator.next();
        if (remove(t)) {
          deletions = true;
        }
      } 
      return deletions;
    } 
    throw new UnsupportedOperationException(StringDecoder.decode("", 3));
  }


  
  @Override
  public boolean retainAll(Collection elements) {
    if (!this.readOnly) {
      boolean deletions = false;
      // Walks this collection's own wrapping iterator and removes through it. The argument is
      // therefore tested against wrapped OUT_T values, not the backing IN_T values.
      for (Iterator iterator = iterator(); iterator.hasNext(); ) {
        OUT_T item = (OUT_T)iterator.next();
        
        if (!elements.contains(item))
        {
          iterator.remove();
          deletions = true;
        }
      }
      
      return deletions;
    } 
    throw new UnsupportedOperationException(StringDecoder.decode("", 341));
  }


  
  @Override
  public int size() {
    return this.backing.size();
  }


  
  @Override
  public Object[] toArray() {
    // Delegates to the typed overload with an exactly sized Object[], so no trailing null is
    // written.
    return toArray(new Object[size()]);
  }


  
  @Override
  public <T> T[] toArray(T[] out) {
    // A too-small array is replaced by a new one of the same component type and exactly size()
    // long. For example, a length-0 String[] with three elements becomes a new String[3].
    if (out.length < size()) {
      out = (T[])Array.newInstance(out.getClass().getComponentType(), size());
    }
    
    Iterator<OUT_T> iterator = iterator();
    int target = 0;
    while (iterator.hasNext()) {
      out[target++] = (T)iterator.next();
    }
    // A larger array gets null right after the last element, which marks the end for the caller.
    // Slots beyond that keep their old contents.
    if (out.length > size()) {
      out[size()] = null;
    }
    return out;
  }
}
