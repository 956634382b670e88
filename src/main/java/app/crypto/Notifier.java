/*
 * Callback for numeric values and text events, each tagged by an int kind.
 */
package app.crypto;

public interface Notifier {
    void onValue(long value, int kind);

    void onEvent(int kind, String text);
}
