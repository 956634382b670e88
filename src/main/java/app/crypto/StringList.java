/*
 * Wraps a Vector of strings with index-safe reads. getString yields an empty string for an
 * out-of-range index or a null entry, and getInt yields 0 when that text is not an integer.
 */
package app.crypto;

import java.util.Vector;

public class StringList {
    public Vector items = new Vector();

    public String getString(int i) {
        String obj;
        if (i < 0 || i >= this.items.size()) {
            return "";
        }
        if (this.items.elementAt(i) == null) {
            obj = "";
        } else {
            obj = this.items.elementAt(i).toString();
        }
        return obj;
    }

    public int addString(String str) {
        this.items.addElement(str);
        return 0;
    }

    /**
     * Shrinks or pads the vector to i entries; padded entries are null and read back as empty
     * strings.
     */
    public int truncate(int i) {
        this.items.setSize(i);
        return 0;
    }

    public int setString(int i, String str) {
        this.items.setElementAt(str, i);
        return 0;
    }

    public int count() {
        return this.items.size();
    }

    public void clear() {
        this.items.setSize(0);
    }

    public int getInt(int i) {
        try {
            return Integer.parseInt(getString(i));
        } catch (Exception unused) {
            return 0;
        }
    }

    @Override
    public String toString() {
        // Builds a bracketed comma list such as [a,b], with null entries shown as empty text.
        StringBuilder sb = new StringBuilder("[");
        if (this.items.size() > 0) {
            sb.append(getString(0));
            for (int i = 1; i < this.items.size(); i++) {
                sb.append(",");
                sb.append(getString(i));
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
