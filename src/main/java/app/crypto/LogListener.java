/*
 * Callback for log events carrying an int code and strings.
 */
package app.crypto;

public interface LogListener {
    void delLong(int i, String s);

    void delint(int i, String s);

    void fireLog(int i, String s, String s2);
}
