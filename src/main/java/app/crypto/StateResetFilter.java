/*
 * Sets pending to 2 when created and clears it to 0 on every flush.
 */
package app.crypto;

public class StateResetFilter extends ByteChunker {

    public StateResetFilter() {
        super.pending = 2;
    }

    @Override
    public void flush(byte[] out, int outPos, int capacity) {
        super.pending = 0;
    }

}
