/*
 * Holds a named byte payload with a boolean flag. It starts from an empty name, an empty array and
 * false, and clone is left to the superclass.
 */
package app.crypto;

public class ExtensionSpec extends Record {
    public String name;
    public byte[] data;
    public boolean flag;

    public ExtensionSpec() {
        this.name = "";
        this.data = new byte[0];
        this.flag = false;
    }

    /**
     * The arguments replace the defaults as given, so a null name or null data is stored
     * unchanged.
     */
    public ExtensionSpec(String name, byte[] data, boolean flag) {
        this.name = "";
        this.data = new byte[0];
        this.flag = false;
        this.name = name;
        this.data = data;
        this.flag = flag;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
