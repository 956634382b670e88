/*
 * Listener for SSL events that also takes log output as write calls for named, indexed, numeric,
 * flag and multi-field values, leaving format and destination to implementers.
 */
package app.crypto;

public abstract interface LogSink extends SslEventListener {

	void writeNamed(int code, String name);

	void writeAttribute(String name, int code, String value);

	void writeIndexed(int index, String value);

	void writeInt(int value);

	void writeField(String name, String value);

	void writeFlags(String name, boolean[] flags);

	void writeEntry(String first, String second, String third, String fourth, String fifth, boolean flag);

	void writeDefined(String name, int code, String value);

	void writeOpcode(int opcode);
}
