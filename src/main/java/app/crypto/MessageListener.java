/*
 * Callback interface for text events such as log levels, records, coded messages, lists, key/value
 * pairs and start/stop notices. Implementers must supply every method because none has a default.
 */
package app.crypto;

public interface MessageListener {

	public void onInfo(String text);
	public void onDebug(String text);
	public void onRecord(String name, String value, String detail, boolean flag);
	public void onError(String text);
	public void onCode(int code, String text);
	public void onList(String name, String[] items);
	public void onWarn(String text);
	public void onStart(String text);
	public void onStop(String text);
	public void onPair(String key, String value);
	public void onEvent(String name, String value, String detail, boolean flag);
	public void onUpdate(String key, String value);
	
}
