/*
 * Groups four Accumulator2 fields, each created up front so none starts null.
 */
package app.crypto;

// Holds four Accumulator2 values.
public class PointSet
{
    public Accumulator2 basePoint = new Accumulator2();
    public Accumulator2 publicPoint = new Accumulator2();
    public Accumulator2 nonceRPoint = new Accumulator2();
    public Accumulator2 sharedPoint = new Accumulator2();
}
