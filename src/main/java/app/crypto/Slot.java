package app.crypto;

/* One field element of GF(2^255 - 19) (Accumulator2) under the name the four-element point holders Workspace and
 * ChannelSet use, as PointSet holds four Accumulator2. */
public class Slot extends Accumulator2 {
}
