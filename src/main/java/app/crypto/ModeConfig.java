/*
 * Sets imr to 3 for mode 1 and leaves it at 1 otherwise; mask stays 0.
 */
package app.crypto;

public class ModeConfig {
    public int mask = 0;
    public int imr = 1;

    public ModeConfig(int mode) {
        if (mode == 1) {
            imr = 3;
        }
    }
}
