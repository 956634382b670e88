/*
 * Holds a name/value string pair; appendValue joins a space onto a non-empty value and then the
 * new text, both through BitOps.join.
 */
package app.crypto;

import app.util.BitOps;

public class NameValue extends Record {

  public String name = "";
  public String value = "";

  public NameValue() {
    this("", "");
  }

  public NameValue(String name, String value) {
    super();

    this.name = name;
    this.value = value;
  }

  public String getKey() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public void appendValue(String value) {
    if (this.value.length() > 0)
      this.value = BitOps.join(new StringBuilder(), this.value, " ");

    this.value = BitOps.join(new StringBuilder(), this.value, value);
  }
}
