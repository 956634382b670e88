/*
 * Receives numeric progress against a total, and coded status messages.
 */
package app.crypto;

public interface Callback {
  void advance(long progress, int total);
  void report(int code, String message);
}
