/*
 * Groups four Slot objects, each created along with the Workspace.
 */
package app.crypto;

public class Workspace
{
	public Slot first = new Slot();
	public Slot second = new Slot();
	public Slot third = new Slot();
	public Slot fourth = new Slot();
}
