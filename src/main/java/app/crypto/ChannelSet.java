/*
 * Groups four Slot objects, each created by the constructor, so no field starts null.
 */
package app.crypto;

/**
 * Holds four slots.
 */
public class ChannelSet
{
	public Slot inbound, outbound;
	public Slot local, remote;

	public ChannelSet()
	{
		this.inbound = new Slot();
		this.outbound = new Slot();
		this.local = new Slot();
		this.remote = new Slot();
	}
}
