package app.crypto;

public class HashedPair extends Record {
  public DigestValue leftDigest = new DigestValue();
  public DigestValue rightDigest = new DigestValue();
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
      return (pair.leftDigest.matches(this.leftDigest.getValue())) && (pair.rightDigest.matches(this.rightDigest.getValue())) && (pair.width == this.width);
    }

    return super.equals(other);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
