package app.crypto;

/* Common base of the value classes: each can be copied with clone(). */
public class Record implements Cloneable {
    /**
     * This is Object.clone, so the copy shares every array and object its fields point to.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
