package common.util.math.bits;

/**
 * Integer helpers.
 */
public class IntOps
{
  /** The sum of the four values (wrapping as int addition does). */
  public static int sum(int a, int b, int c, int d)
  {
    return a + b + c + d;
  }
}
