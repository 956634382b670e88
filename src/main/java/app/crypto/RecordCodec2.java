/*
 * Encodes and decodes a BER SEQUENCE (tag 48). A header comes first, and its value picks the next
 * element: 1 selects leftStage and 3 selects midStage. Then come tailStage, an optional [0]
 * element (tag 160), prefixStage, suffixStage and an optional [1] element (tag 161). While
 * decoding, the presence of each optional element is decided by peeking at the next tag byte. The
 * decision is cached in the Ready flags, and lengthEnabled doubles as the presence flag.
 */
package app.crypto;

import app.text.StringDecoder;

public class RecordCodec2 extends BerElement {
    public LegacySettings headerStage = new LegacySettings();
    public CompositeStage leftStage = new CompositeStage();
    public Key128Spec midStage = new Key128Spec();
    public DefaultCipherParams tailStage = new DefaultCipherParams();
    public SequenceValue optionalA = new SequenceValue();
    public BufferedFilter prefixStage = new DefaultCipherParams();
    public EmptyRecord suffixStage = new EmptyRecord();
    public BooleanSlot optionalB = new BooleanSlot();
    /**
     * Once set, these keep the presence decision for later decodeContent calls. Nothing in this
     * class clears them.
     */
    public boolean optionalAReady = false;
    public boolean optionalBReady = false;

    public RecordCodec2() {
        this.tag = 48;
        // Both optional elements start absent, so writeTo omits them until decoding or a caller
        // enables them.
        this.optionalA.lengthEnabled = false;
        this.optionalB.lengthEnabled = false;
        // 160 and 161 are the BER context-specific constructed tags [0] and [1].
        this.optionalA.tag = 160;
        this.optionalB.tag = 161;
    }

    @Override
    public void writeTo(BufferWriter seq) throws CodedException {
        RecordCodec2 self;
        RecordCodec2 owner;
        BufferWriter content = new BufferWriter();
        if (Integer.parseInt("0") != 0) {
            self = null;
        } else {
            this.headerStage.writeTo(content);
            self = this;
        }
        // A header of 1 writes leftStage, and 3 writes midStage retagged as 128. Any other value
        // writes neither element and raises no error.
        if (self.headerStage.value == 1) {
            this.leftStage.writeTo(content);
        } else if (this.headerStage.value == 3) {
            this.midStage.tag = 128;
            this.midStage.writeTo(content);
        }
        this.tailStage.writeTo(content);
        if (this.optionalA.lengthEnabled) {
            this.optionalA.tag = 160;
            this.optionalA.writeTo(content);
        }
        if (!(Integer.parseInt("0") != 0)) {
            this.prefixStage.writeTo(content);
            owner = this;
        } else {
            owner = null;
        }
        // suffixStage is written from its raw content and tag rather than through its own writeTo.
        content.writeTagged(owner.suffixStage.content, owner.suffixStage.tag);
        if (this.optionalB.lengthEnabled) {
            BerElement slot = this.optionalB;
            slot.tag = 161;
            content.writeTagged(slot.content, slot.tag);
        }
        content.outerTag = this.tag;
        seq.writeBytes(content.encode());
    }

    @Override
    public int decodeContent(byte[] x, int o) {
        int o2 = Integer.parseInt("0") != 0 ? 1 : this.headerStage.decodeAt(x, o);
        if (!this.headerStage.complete) {
            return o2;
        }
        if (this.headerStage.value == 1) {
            int o3 = Integer.parseInt("0") != 0 ? 1 : this.leftStage.decodeAt(x, o2);
            if (!this.leftStage.complete) {
                return o3;
            }
            o2 = o3;
        } else if (this.headerStage.value == 3) {
            int o4 = Integer.parseInt("0") != 0 ? 1 : this.midStage.decodeAt(x, o2);
            if (!this.midStage.complete) {
                return o4;
            }
            o2 = o4;
        } else {
            // Unlike writeTo, decoding rejects any header value other than 1 and 3 with code 446.
            throw new CodedException(446, StringDecoder.decode("", 6));
        }
        int o5 = Integer.parseInt("0") != 0 ? 1 : this.tailStage.decodeAt(x, o2);
        if (!this.tailStage.complete) {
            return o5;
        }
        if (!this.optionalAReady) {
            // If the input ends right after tailStage, the presence of optionalA stays undecided.
            if (o5 >= x.length) {
                return o5;
            }
            // Only an exact 160 byte marks optionalA as present. A 161 byte here leaves it absent.
            if ((x[o5] & 255) == 160) {
                this.optionalA.lengthEnabled = true;
            } else {
                this.optionalA.lengthEnabled = false;
            }
            this.optionalAReady = true;
        }
        if (this.optionalA.lengthEnabled) {
            o5 = this.optionalA.decodeAt(x, o5);
            if (!this.optionalA.complete) {
                return o5;
            }
        }
        int o6 = Integer.parseInt("0") != 0 ? 1 : this.prefixStage.decodeAt(x, o5);
        if (!this.prefixStage.complete) {
            return o6;
        }
        int o7 = Integer.parseInt("0") != 0 ? 1 : this.suffixStage.decodeAt(x, o6);
        if (!this.suffixStage.complete) {
            return o7;
        }
        // optionalB is considered only when bytes remain after suffixStage.
        if (o7 < x.length) {
            if (!this.optionalBReady) {
                // This is a mask test, not an equality test. Any byte with bits 0x80 and 0x20 set
                // passes, so 160, 161 and 0xE3 all mark optionalB as present.
                if ((x[o7] & 255 & 160) == 160) {
                    this.optionalB.lengthEnabled = true;
                } else {
                    this.optionalB.lengthEnabled = false;
                }
                this.optionalBReady = true;
            }
            if (this.optionalB.lengthEnabled) {
                o7 = this.optionalB.decodeAt(x, o7);
                if (!this.optionalB.complete) {
                    return o7;
                }
            }
        }
        return decodeEoc(x, o7);
    }
}
