package app.crypto;

import java.util.Vector;

/**
 * Stack of mode entries with a fallback state used when the stack is empty.
 */
public class HandshakeStack {
    public Vector stack = new Vector<>();
    public ModeConfig current = null;
    public int fallbackState = 0;

    /** Push a new mode entry onto the stack; only modes 0 and 1 are accepted. */
    public void push(int mode) {
        // Any other mode is dropped silently, leaving the stack and current unchanged.
        if (mode == 0 || mode == 1) {
            this.stack.add(new ModeConfig(mode));
            this.current = (ModeConfig) this.stack.get(this.stack.size() - 1);
        }
    }

    /** Pop the current mode and restore the previous one. */
    public void pop() {
        if (this.stack.size() > 0) {
            this.stack.removeElementAt(this.stack.size() - 1);
            // current always mirrors the top of the stack.
            this.current = this.stack.size() > 0 ? (ModeConfig) this.stack.get(this.stack.size() - 1) : null;
            if (this.current == null) {
                // Popping the last entry overwrites any fallback state set earlier with 4. Popping
                // an empty stack changes nothing.
                this.fallbackState = 4;
            }
        }
    }

    /** Increment the counter of the current entry. */
    public void closeItem() {
        // Requires a current entry, or this throws NullPointerException.
        this.current.mask++;
    }

    /** Return true if there is a current mode on the stack. */
    public boolean hasOpenItem() {
        return this.current != null;
    }

    /** Return the state of the current entry, or the fallback state. */
    public int getState() {
        // The imr field holds the state.
        return this.current == null ? this.fallbackState : this.current.imr;
    }

    /** Set the state of the current entry, or the fallback state. */
    public void setState(int mode) {
        if (this.current != null) {
            this.current.imr = mode;
        } else {
            this.fallbackState = mode;
        }
    }
}
