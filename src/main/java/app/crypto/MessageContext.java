/*
 * Holds a list of ConnectionState entries plus parse results, with index choosing which entry the
 * accessors read. currentEntry falls back to the first entry when index is out of range, and
 * hasBody and getSource go through it, while getItems scans the whole list. parseBody fills count
 * and, on success, label from the external parser; reset clears the list and the text fields but
 * leaves count.
 */
package app.crypto;

import java.util.Vector;

public class MessageContext {

    public Vector entries;
    public String name;
    public byte[] data;
    public String label;
    public TextBuffer state;
    public int index;
    public int count;

    /**
     * index and count start at -1, so currentEntry begins by returning the first entry, or null if
     * the list is empty.
     */
    public MessageContext() { this.entries = new Vector(); byte[] emptyBytes = ProtocolHandler.EMPTY_BYTES; this.label = ""; this.state = new TextBuffer(); this.index = -1; this.count = -1; }

    public boolean hasBody() {
        return currentEntry() != null && currentEntry().keyState != null;
    }

    /**
     * Returns the first non-null source in fixed order: suite, then keyState, macState, pending,
     * randomState; an entry with none of them gives null.
     */
    public KeyExchangeState getSource() {
        if (currentEntry() != null && currentEntry().suite != null) {
            return currentEntry().suite;
        }
        if (currentEntry() != null && currentEntry().keyState != null) {
            return currentEntry().keyState.keyStore;
        }
        if (currentEntry() != null && currentEntry().macState != null) {
            return currentEntry().macState.signature.buffer;
        }
        if (currentEntry() != null && currentEntry().pending != null) {
            return currentEntry().pending.buffer;
        }
        if (currentEntry() != null && currentEntry().randomState != null) {
            return currentEntry().randomState.store;
        }
        return null;
    }

    public void reset() {
        this.entries.clear();
        this.name = "";
        this.data = ProtocolHandler.EMPTY_BYTES;
        this.label = "";
        this.state.clear();

        this.index = -1;
    }

    public void parseBody(byte[] source, String password) {
        int[] indexHold = new int[1];
        indexHold[0] = 0;

        // Single-element arrays serve as out-parameters that parseData fills with the success flag
        // and the index.
        boolean[] parseResult = new boolean[1];
        parseResult[0] = false;

        CryptoUtils.parseData(this, source, password, this.state, parseResult, indexHold);
        this.count = indexHold[0];
        if (parseResult[0]) {
            this.label = Base64Codec.decodeTrimmed(source);
            CryptoUtils.setLabel(this.label);
        }
    }

    public void addEntry(ConnectionState entry) {
        this.entries.add(entry);
    }

    public void addNode(KeyExchangeState state) {
        ConnectionState entry = new ConnectionState();
        entry.suite = state;
        this.entries.add(entry);
    }

    public Vector getItems() {
        Vector vector = new Vector();
        // Only the first non-null branch counts per entry, so an entry with both keyState and
        // macState contributes only certificates.
        for (int i = 0; i < this.entries.size(); i++) {
            ConnectionState entry = (ConnectionState) this.entries.get(i);
            if (entry.keyState != null) {
                for (int i2 = 0; i2 < entry.keyState.certificates.size(); i2++) {
                    vector.add(new MessageCodec2((ChoiceElement) entry.keyState.certificates.get(i2)));
                }
            } else if (entry.macState != null) {
                for (int i2 = 0; i2 < entry.macState.items.size(); i2++) {
                    vector.add(new MessageCodec2((ChoiceElement) entry.macState.items.get(i2)));
                }
            } else if (entry.pending != null) {
                vector.add(entry.pending);
            } else if (entry.randomState != null && entry.randomState.session != null) {
                vector.add(entry.randomState.session);
            }
        }
        return vector;
    }

    public final ConnectionState currentEntry() {
        // Example: with three entries, index 1 gives entry 1, while index -1 or 5 both give entry
        // 0.
        if (this.index >= 0 && this.index < this.entries.size()) {
            return (ConnectionState) this.entries.get(this.index);
        }
        return this.entries.size() > 0 ? (ConnectionState) this.entries.get(0) : null;
    }
}
