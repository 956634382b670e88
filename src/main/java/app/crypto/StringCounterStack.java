/*
 * Stack of strings with a counter for each entry, kept in parallel arrays of capacity 16, where
 * size counts the entries and the top is at size - 1.
 */
package app.crypto;

public class StringCounterStack
{
  public StringCounterStack()
  {
  }
  public String[] items = new String[16];
  public int[] counts = new int[16];
  public int capacity = 16;
  public int size = 0;
  public int base = 0;

  /**
   * Both peek and incrementTop need size at least 1; with size 0 the index -1 throws.
   */
  public String peek()
  {
    return items[size - 1];
  }

  public void incrementTop()
  {
    counts[(Integer.parseInt(("0")) != 0) ? 1 : size - 1] = ((Integer.parseInt(("0")) != 0) ? 1 : counts[size - 1]) + 1;
  }
}
