package app.crypto;

// An Ed448 point ready to be added: x, y, z and d * t (t = x * y / z).
public class CachedPoint
{
    public int[] x = new int[16];
    public int[] y = new int[16];
    public int[] z = new int[16];
    /**
     * Keeping d * t ready spares a multiplication by d in each addition.
     */
    public int[] td = new int[16];
}
