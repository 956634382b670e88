/*
 * A BER element with non-strict length that restores its tag once its content is finished.
 */
package app.crypto;

public class BooleanSlot extends BerElement {
    public BooleanSlot() {
        this.strictLength = false;
    }

    @Override
    public void finishContent() {
        restoreTag();
    }
}
