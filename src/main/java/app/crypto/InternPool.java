/*
 * Interns ranges of a StringBuffer in a chained hash table, so equal character ranges return the
 * same String instance. intern hashes the range with a per-instance seed taken from the clock. It
 * then scans the bucket, comparing the stored hash, the length and the characters, and stores a
 * new substring only on a miss.
 */
package app.crypto;

public class InternPool {
  public PoolEntry[] buckets;
  public int count;
  /**
   * mask is the bucket count minus one and always has the form 2^n-1; it starts at 31, giving 32
   * buckets.
   */
  public int mask = (1 << 5) - 1;
  public int hashSeed;

  public InternPool() {
    this.buckets = new PoolEntry[this.mask + 1];
    this.hashSeed = (int) System.currentTimeMillis();
  }

  public String intern(StringBuffer buf, int start, int end) {
    int len = end - start;
    // An empty or reversed range returns "" and stores nothing.
    if (len <= 0) {
      return "";
   }
    int h = this.hashSeed + len;
    h += buf.charAt(start) ^ (h << 7);
    int i = start + 1;
    while (i < end) {
      h += buf.charAt(i) ^ (h << 7);
      i++;
  }
  // final avalanche mixing of the hash
  h -= h >> 17;
  h -= h >> 11;
  h -= h >> 5;
  InternPool.PoolEntry bucket = this.buckets[h & this.mask];
  while (bucket != null) {
     boolean match;
      if (bucket.hash == h) {
     match = len == bucket.text.length();
          if (match) {
      int j = 0;
        while (j < len) {
             if (bucket.text.charAt(j) != buf.charAt(start + j)) {
                match = false;
            break;
         }
         j++;
     }
     }
      if (match) {
        return bucket.text;
     }
    }
      bucket = bucket.next;
 }
  String value = buf.substring(start, end);
 int bucketIndex = h & this.mask;
    InternPool.PoolEntry entry = new InternPool.PoolEntry(value, h, this.buckets[bucketIndex]);
   this.buckets[bucketIndex] = entry;
   this.count++;
  // grow once the count before this insert had reached the mask
  if (this.count == this.mask + 1) {
    int newMask = (this.mask << 1) + 1;
    PoolEntry[] newBuckets = new PoolEntry[newMask + 1];
   for (int j = 0; j < this.buckets.length; j++) {
        InternPool.PoolEntry next = this.buckets[j];
          while (next != null) {
          int k = next.hash & newMask;
          InternPool.PoolEntry after = next.next;
            next.next = newBuckets[k];
           newBuckets[k] = next;
         next = after;
          }
      }
      this.buckets = newBuckets;
     this.mask = newMask;
      }
  return value;
}

public class PoolEntry {
  public String text;
  public int hash;
  public InternPool.PoolEntry next;

 public PoolEntry(String text, int hash, InternPool.PoolEntry next) {
  this.text = text;
       this.hash = hash;
      this.next = next;
     }
    }

}
