/*
 * Holds a name and a value, both starting empty, and a record reference starting null.
 */
package app.crypto;

public class NameValuePair3 {
    public String name = "";
    public String value = "";
    public RecordEncoder record = null;
}
