package app.crypto;

public class HashedPair extends Record {
  public TextBuffer leftDigest = new TextBuffer();
  public TextBuffer rightDigest = new TextBuffer();
  public int width = 2;

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public boolean equals(Object other) {
    // Equal when both digests match and widths agree; any other type falls back to Record
    // equality.
    if ((other instanceof HashedPair)) {
      HashedPair pair = (HashedPair)other;
      return (pair.leftDigest.equalsText(this.leftDigest.getString())) && (pair.rightDigest.equalsText(this.rightDigest.getString())) && (pair.width == this.width);
    }

    return super.equals(other);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
