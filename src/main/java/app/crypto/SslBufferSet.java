/*
 * Gathers up to eight key components in text buffers and copies the non-empty ones into a
 * CurveParams, which is then passed to RsaCodec.fillKeyFieldsCrt. pendingBuffer and finishedBuffer
 * are cleared along with the rest, but they are never copied and isEmpty never checks them.
 * Callers fill the buffers, may test isEmpty, then call transferTo; reset empties every buffer so
 * the set can be reused.
 */
package app.crypto;

/**
 * Set of buffers whose non-empty contents are copied into CurveParams.
 */
public class SslBufferSet extends Record {
    public TextBuffer plainBuffer = new TextBuffer();
    public TextBuffer cipherBuffer = new TextBuffer();
    public TextBuffer certBuffer = new TextBuffer();
    public TextBuffer keyBuffer = new TextBuffer();
    public TextBuffer macBuffer = new TextBuffer();
    public TextBuffer ivBuffer = new TextBuffer();
    public TextBuffer sessionBuffer = new TextBuffer();
    public TextBuffer appBuffer = new TextBuffer();
    public TextBuffer pendingBuffer = new TextBuffer();
    public TextBuffer finishedBuffer = new TextBuffer();
    public int flags;

    /**
     * The buffers already start new from their field initialisers; reset clears them again, and
     * flags starts at zero.
     */
    public SslBufferSet() {
        reset();
        flags = 0;
    }

    /** Copy non-empty buffers into the given parameters (all eight only when full is set), then complete them. */
    public void transferTo(CurveParams params, boolean full) {
        // An empty buffer leaves the matching params field unchanged, so values already in params
        // survive. For example, if only plainBuffer holds data, only modulus is replaced.
        if (plainBuffer.length() > 0)
            params.modulus = plainBuffer.value();
        if (cipherBuffer.length() > 0)
            params.publicExponent = cipherBuffer.value();
        // Without full, only modulus and publicExponent can change; the six private and CRT fields
        // are skipped.
        if (full) {
            if (appBuffer.length() > 0)
                params.privateExponent = appBuffer.value();
            if (certBuffer.length() > 0)
                params.prime1 = certBuffer.value();
            if (keyBuffer.length() > 0)
                params.prime2 = keyBuffer.value();
            if (macBuffer.length() > 0)
                params.exponent1 = macBuffer.value();
            if (ivBuffer.length() > 0)
                params.exponent2 = ivBuffer.value();
            if (sessionBuffer.length() > 0)
                params.crtCoefficient = sessionBuffer.value();
        }
        // Runs even when no buffer was copied, so params is always passed on.
        RsaCodec.fillKeyFieldsCrt(params);
    }

    /** Reset all buffers. */
    public void reset() {
        plainBuffer.clear();
        cipherBuffer.clear();
        certBuffer.clear();
        keyBuffer.clear();
        macBuffer.clear();
        ivBuffer.clear();
        sessionBuffer.clear();
        appBuffer.clear();
        pendingBuffer.clear();
        finishedBuffer.clear();
    }

    /** Return true when all buffers except the pending and finished ones are empty. */
    public boolean isEmpty() {
        // pendingBuffer and finishedBuffer are left out, so a set whose only content is in those
        // two still counts as empty.
        return cipherBuffer.length() <= 0 && plainBuffer.length() <= 0
                && certBuffer.length() <= 0 && keyBuffer.length() <= 0
                && macBuffer.length() <= 0 && ivBuffer.length() <= 0
                && sessionBuffer.length() <= 0 && appBuffer.length() <= 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
