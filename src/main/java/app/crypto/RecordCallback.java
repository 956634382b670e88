/*
 * Listener that receives named records and entries; each call gets a boolean array named cancel
 * that the implementation can write back to.
 */
package app.crypto;

public interface RecordCallback extends SslEventListener {
  public void addRecord(String name, String value, String fmt_value, String security_data,String security_info, String headers, String body,boolean[] cancel);
  public void addEntry(String name,String value,String options,boolean cookies,boolean[] cancel);

}
