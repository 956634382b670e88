/*
 * Tokenizes XML-like markup that arrives in chunks. appendText adds each chunk to a StringBuffer,
 * and tokenize runs a character-class state machine from position to the end of that buffer: state
 * 0 is plain text, and other numbers cover tags, attribute values, references, comments,
 * declarations, processing instructions and bracketed sections. When input runs out mid-token,
 * tokenize pauses and resumes on the next chunk. The emit and flush methods report each recognized
 * piece to the optional MessageListener and advance markStart and contentEnd, which lets
 * appendText trim the consumed prefix when autoFlush is off. In strict mode tags must nest and
 * prefixed names resolve against elementStack. With trackText on, elements also become PathNode
 * objects that findContext and selectContext navigate by slash-separated path.
 */
package app.crypto;

import base.util.text.helpers.BitOps;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;
import strings.StringDecoder;

/**
 * One instance follows one stream at a time, because every index, stack and tree field describes
 * the single buffered input; resetState begins a new stream.
 */
public class HtmlTokenizer extends ProtocolHandler {
    /**
     * Matcher for name/value pairs in a processing instruction body; emitProcessingInstruction
     * reads group 1 as the name and group 3 as the value of each match.
     */
    public static PatternMatcher attributePattern = new PatternMatcher(StringDecoder.decodeKeyed(148, ""), 0);
    // Character classes: bit 1 marks whitespace, bit 2 a name start character, bit 4 a name character.
    public static final byte[] charFlags = new byte[65536];
    /**
     * Points at the shared static table until the digits option replaces it with a private copy,
     * so bits changed for one instance never reach the others.
     */
    public byte[] localCharFlags = charFlags;
    /**
     * Current machine state; 0 is plain text, and tokenize resumes from this value when a chunk
     * ends mid-token.
     */
    public int state = 0;
    /**
     * Turns a slice of the input into the String used as a tag or attribute name; resetState
     * replaces it with a new pool.
     */
    public InternPool decoder = null;
    /**
     * Name of the start tag being parsed; an empty element's end event reuses it instead of
     * slicing the input again.
     */
    public String tagName = null;
    /**
     * Name of the attribute being parsed, set when the name ends and cleared by finishAttribute.
     */
    public String rawTag = null;
    /**
     * Buffered characters; every index field below is relative to its start, and offset counts
     * what appendText has cut from the front.
     */
    public StringBuffer input = null;
    /**
     * When set, tags must nest, names resolve through prefix bindings, and malformed markup throws
     * CodedException 204.
     */
    public boolean strict = false;
    /**
     * When set, each element becomes a PathNode, and reported text is appended to the current
     * node.
     */
    public boolean trackText = false;
    /**
     * True keeps the whole input so stored offsets stay absolute; false lets appendText trim
     * consumed text before each chunk.
     */
    public boolean autoFlush = true;
    /**
     * Together with strict, makes a '<' that does not begin markup raise error 204 in state 2.
     */
    public boolean checkNesting = true;
    public boolean commentsEnabled = false;
    /**
     * Stack of open start tag names in strict mode; emitEndTag compares the closing name with its
     * top.
     */
    public Vector openElements = null;
    /**
     * Prefix bindings; parseQName and parseIndex look prefixes up here, and emitEndTag leaves the
     * scope of each closed element.
     */
    public NamespaceContext elementStack;
    /**
     * Receives the NameValuePair of each binding while recordAttributes is set; after
     * selectContext it is the chosen node's own list.
     */
    public Vector attributes = null;
    public boolean recordAttributes = true;
    public String scratch;
    public boolean autoClose = true;
    /**
     * Attribute entries of the tag being parsed. Unless fragmentMode is set, state 0 gives every
     * '<' a fresh vector, so a vector already handed out is not refilled.
     */
    public Vector tagEntries = null;
    public PathNode rootContext = null;
    public PathNode currentContext = null;
    /**
     * Result of the last findContext call; it is reused only for an identical absolute path.
     */
    public PathNode cachedContext;
    public String lastPath;
    /**
     * Bit 1 is read by isStrict and bit 2 by isAllowEmpty; the default 3 sets both.
     */
    public int flags2 = 3;
    /**
     * When set, each newline in text reports the line so far through flushText(3).
     */
    public boolean newlineAware = true;
    /**
     * Set by emitStartTag for one tag name; while it holds, state 1 recognizes only end tags and
     * returns other markup to text.
     */
    public boolean rawTextMode = false;
    /**
     * Changes whitespace handling: whitespace after markup joins the following text, trailing
     * whitespace is not split off before '<', and whitespace-only element content is kept as node
     * text.
     */
    public boolean skipWhitespace = false;
    public boolean closeOnEnd = false;
    /**
     * Index of the next character tokenize reads.
     */
    public int position = 0;
    /**
     * Start of the raw source of the event being reported; when trimming, appendText keeps the
     * buffer from here on.
     */
    public int markStart;
    /**
     * Index just past the last recognized token; each emit copies it into markStart.
     */
    public int tokenStart;
    /**
     * Characters cut from the front of input so far; offset plus a buffer index gives the absolute
     * stream index.
     */
    public int offset;
    /**
     * Start of text not yet reported; getCurrentText spans contentEnd to valueEnd.
     */
    public int contentEnd;
    /**
     * End of the pending text, set just before flushText runs or just past a reference terminator.
     */
    public int valueEnd;
    /**
     * nameStart and nameEnd bound the name or value slice being scanned; a start past the end
     * means an empty slice.
     */
    public int nameStart;
    public int nameEnd;
    /**
     * attrStart and attrEnd bound a reference name between '&' and its terminator, as handed to
     * decodeEntity.
     */
    public int attrStart;
    public int attrEnd;
    /**
     * Builds an attribute value that contains references: each literal part and each replacement
     * is appended in order.
     */
    public StringBuffer entityBuffer = new StringBuffer();
    /**
     * Set once the current value holds a reference; getTextContent then returns entityBuffer
     * instead of a plain slice.
     */
    public boolean inEntity = false;
    /**
     * Index of the latest '<', recorded in state 2. A start tag stores it in its PathNode, and an
     * end tag uses it as the node's content end.
     */
    public int mark;
    public MessageListener listener = null;
    /**
     * When set, appendText calls flushPending after each chunk, so text is reported without
     * waiting for the next markup.
     */
    public boolean collapseSpace = true;
    public boolean digitsEnabled = false;
    /**
     * When set, '&' is an ordinary character in text and in quoted values.
     */
    public boolean noEntities = false;
    /**
     * When false, names that are not resolved in strict mode lose everything up to the first colon
     * before reaching the listener.
     */
    public boolean keepPrefix = true;
    /**
     * When false, resolveReference offers each reference to listener.onList, which may replace its
     * text.
     */
    public boolean entityResolution = false;
    /**
     * When set, attribute entries are neither recorded nor cleared, and tagEntries is not renewed
     * at each '<'.
     */
    public boolean fragmentMode = false;
    /**
     * Set by a command; the value 1 makes resolveReference decode references even without
     * trackText.
     */
    public int nestingLevel = 0;
    /**
     * One PathPattern per open start tag in strict mode, pushed by resolveName and popped by an
     * end tag whose name matches.
     */
    public Stack<PathPattern> namespaceStack = new Stack<>();

    static {
        // Bit 1, whitespace: space (32), tab (9), line feed (10), carriage return (13) and form
        // feed (12).
        charFlags[32] = (byte) (charFlags[32] | 1);
        charFlags[9] = (byte) (charFlags[9] | 1);
        charFlags[10] = (byte) (charFlags[10] | 1);
        charFlags[13] = (byte) (charFlags[13] | 1);
        charFlags[12] = (byte) (charFlags[12] | 1);
        // The value 6 sets bits 2 and 4, so ':' and '_' may both start and continue a name.
        charFlags[58] = (byte) (charFlags[58] | 6);
        charFlags[95] = (byte) (charFlags[95] | 6);
        // ASCII letters, followed by Unicode ranges up to U+FFFD; every bound is below 65536, so
        // the table covers each char value.
        for (int i = 65; i <= 90; i++) {
            byte[] bArr = charFlags;
            bArr[i] = (byte) (bArr[i] | 6);
        }
        for (int i2 = 97; i2 <= 122; i2++) {
            byte[] bArr2 = charFlags;
            bArr2[i2] = (byte) (bArr2[i2] | 6);
        }
        for (int i3 = 192; i3 <= 214; i3++) {
            byte[] bArr3 = charFlags;
            bArr3[i3] = (byte) (bArr3[i3] | 6);
        }
        for (int i4 = 216; i4 <= 246; i4++) {
            byte[] bArr4 = charFlags;
            bArr4[i4] = (byte) (bArr4[i4] | 6);
        }
        for (int i5 = 248; i5 <= 767; i5++) {
            byte[] bArr5 = charFlags;
            bArr5[i5] = (byte) (bArr5[i5] | 6);
        }
        for (int i6 = 880; i6 <= 893; i6++) {
            byte[] bArr6 = charFlags;
            bArr6[i6] = (byte) (bArr6[i6] | 6);
        }
        for (int i7 = 895; i7 <= 8191; i7++) {
            byte[] bArr7 = charFlags;
            bArr7[i7] = (byte) (bArr7[i7] | 6);
        }
        for (int i8 = 8204; i8 <= 8205; i8++) {
            byte[] bArr8 = charFlags;
            bArr8[i8] = (byte) (bArr8[i8] | 6);
        }
        for (int i9 = 8304; i9 <= 8591; i9++) {
            byte[] bArr9 = charFlags;
            bArr9[i9] = (byte) (bArr9[i9] | 6);
        }
        for (int i10 = 11264; i10 <= 12271; i10++) {
            byte[] bArr10 = charFlags;
            bArr10[i10] = (byte) (bArr10[i10] | 6);
        }
        for (int i11 = 12289; i11 <= 55295; i11++) {
            byte[] bArr11 = charFlags;
            bArr11[i11] = (byte) (bArr11[i11] | 6);
        }
        for (int i12 = 63744; i12 <= 64975; i12++) {
            byte[] bArr12 = charFlags;
            bArr12[i12] = (byte) (bArr12[i12] | 6);
        }
        for (int i13 = 65008; i13 <= 65533; i13++) {
            byte[] bArr13 = charFlags;
            bArr13[i13] = (byte) (bArr13[i13] | 6);
        }
        // '-', '.', U+00B7, digits, combining marks and the pair at 8255-8256 get bit 4 only: they
        // may continue a name but not start one, so "<5" or "<-" stays text in state 2.
        charFlags[45] = (byte) (charFlags[45] | 4);
        charFlags[46] = (byte) (charFlags[46] | 4);
        charFlags[183] = (byte) (charFlags[183] | 4);
        for (int i14 = 48; i14 <= 57; i14++) {
            byte[] bArr14 = charFlags;
            bArr14[i14] = (byte) (bArr14[i14] | 4);
        }
        for (int i15 = 768; i15 <= 879; i15++) {
            byte[] bArr15 = charFlags;
            bArr15[i15] = (byte) (bArr15[i15] | 4);
        }
        for (int i16 = 8255; i16 <= 8256; i16++) {
            byte[] bArr16 = charFlags;
            bArr16[i16] = (byte) (bArr16[i16] | 4);
        }
    }

    /**
     * Events are reported only when the first argument implements MessageListener; otherwise
     * listener stays null. The collections are created before resetState because it clears them.
     */
    public HtmlTokenizer(Object listener2, Object monitor) {
        super(monitor);
        if (listener2 instanceof MessageListener) {
            this.listener = (MessageListener) listener2;
        }
        Vector el = new Vector();
        this.openElements = el;
        this.elementStack = new NamespaceContext();
        Vector te2 = new Vector();
        this.tagEntries = te2;
        Vector att = new Vector();
        this.attributes = att;
        resetState();
    }

    @Override
    public void onStateChanged(boolean reset) {
        this.openElements = null;
        this.elementStack = null;
        this.tagEntries = null;
        this.attributes = null;
        this.decoder = null;
        this.rootContext = null;
        this.currentContext = null;
        this.input = null;
    }

    @Override
    public String handleCommand(Directive command) throws CodedException {
        String result = "";
        if (command.matches(StringDecoder.decode("", 4))) {
            if (command.valueless) {
                return result + ((this.flags2 & 1) != 0);
            }
            if (command.isAffirmative()) {
                this.flags2 |= 1;
            } else {
                // -2 has every bit but bit 1 set, so only bit 1 is cleared; the -3 below clears
                // only bit 2 in the same way.
                this.flags2 = -2 & this.flags2;
            }
        } else if (command.matches(StringDecoder.decode("", 74))) {
            if (command.valueless) {
                return result + ((this.flags2 & 2) != 0);
            }
            if (command.isAffirmative()) {
                this.flags2 |= 2;
            } else {
                this.flags2 = -3 & this.flags2;
            }
        } else if (command.matches(StringDecoder.decode("", 56))) {
            if (command.valueless) {
                return result + this.autoFlush;
            }
            this.autoFlush = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode("", 102))) {
            if (command.valueless) {
                return result + this.entityResolution;
            }
            this.entityResolution = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode("", 186))) {
            if (command.valueless) {
                return result + this.commentsEnabled;
            }
            this.commentsEnabled = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode("", 5))) {
            if (command.valueless) {
                return result + this.autoClose;
            }
            this.autoClose = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode("", 8))) {
            if (command.valueless) {
                return result;
            }
            // The argument must contain '=': the text before it is the key and the text after it
            // is the value, as in "p=v". Without '=' nothing changes. The pair holds the value
            // first, matching the pairs finishAttribute creates.
            String text = command.argument;
            int divider = text.indexOf("=");
            if (divider > -1) {
                String key = text.substring(0, divider);
                String str = text.substring(divider + 1);
                NameValuePair pasv = new NameValuePair(str, key);
                if (this.recordAttributes) {
                    this.attributes.add(pasv);
                }
                // While start tags are open, patterns whose label equals the key and whose prefix
                // is still empty take the value as prefix. With nothing open, the pair becomes a
                // binding in elementStack instead.
                int snum = this.namespaceStack.size();
                if (snum > 0) {
                    for (int i = 0; i < snum; i++) {
                        PathPattern pattern = this.namespaceStack.get(i);
                        if (pattern.label.equals(key) && pattern.prefix.equals("")) {
                            pattern.prefix = str;
                        }
                    }
                } else {
                    this.elementStack.add(pasv);
                }
            }
        } else if (command.matches(StringDecoder.decode("", 6))) {
            if (command.valueless) {
                return result + this.skipWhitespace;
            }
            this.skipWhitespace = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode("", 184))) {
            if (command.valueless) {
                return result + this.closeOnEnd;
            }
            this.closeOnEnd = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode("", 52)) && !command.valueless) {
            return result + matchesPath(command.argument);
        } else if (command.matches(StringDecoder.decode("", 5))) {
            if (command.valueless) {
                return result + this.collapseSpace;
            }
            this.collapseSpace = command.isAffirmative();
        } else if (command.matches(StringDecoder.decode("", 22))) {
            if (command.valueless) {
                return result + this.digitsEnabled;
            }
            boolean val = command.isAffirmative();
            if (val && this.localCharFlags == charFlags) {
                // copy the shared table before changing it for this instance
                this.localCharFlags = new byte[charFlags.length];
                System.arraycopy(charFlags, 0, this.localCharFlags, 0, charFlags.length);
            }
            if (val) {
                // Codes 48 to 57 are '0' to '9'; bit 2 lets a digit start a tag or attribute name.
                for (int i2 = 48; i2 < 58; i2++) {
                    byte[] bArr = this.localCharFlags;
                    bArr[i2] = (byte) (bArr[i2] | 2);
                }
            }
            this.digitsEnabled = val;
        } else if (command.matches(StringDecoder.decode("", 6)) && command.valueless) {
            // Raw source between the current node's position and its order, which emitEndTag sets
            // at the closing tag. Only offered with autoFlush on, because trimming would leave the
            // stored offsets pointing at the wrong characters.
            if (this.currentContext != null && this.autoFlush) {
                result = ByteUtils.substringBuffer(this.input, this.currentContext.position, this.currentContext.order);
            }
            return result;
        } else if (command.matches(StringDecoder.decode("", 2)) && command.valueless) {
            // During a listener callback, markStart still marks the start of the event being
            // reported and tokenStart lies just past it, so this gives its raw source, for example
            // "<a x='1'>" for a start tag.
            return this.input.substring(this.markStart, this.tokenStart);
        } else if (command.matches(StringDecoder.decode("", 2))) {
            if (command.valueless) {
                return result + this.nestingLevel;
            }
            this.nestingLevel = command.getIntArgument();
        } else if (command.matches(StringDecoder.decode("", 42)) && command.valueless) {
            if (!this.autoFlush) {
                // With trimming on, mark is relative to the trimmed buffer, so offset is added to
                // give the absolute index of the last '<'.
                return result + (this.offset + this.mark);
            }
            return result + this.mark;
        } else if (!command.matches(StringDecoder.decode("", 173))) {
            return super.handleCommand(command);
        } else {
            if (command.valueless) {
                return result + this.checkNesting;
            }
            this.checkNesting = command.isAffirmative();
        }
        return "";
    }

    public boolean isStrict() {
        // When bit 1 is set, parseIndex reports an unbound prefix through onError instead of
        // throwing.
        return (this.flags2 & 1) != 0;
    }

    public boolean isAllowEmpty() {
        // When bit 2 is set, parseQName reports an unbound prefix through onError instead of
        // throwing.
        return (this.flags2 & 2) != 0;
    }

    public String getCurrentText() {
        // An empty or inverted range yields "" without slicing.
        if (this.valueEnd <= this.contentEnd) {
            return "";
        }
        return ByteUtils.substringBuffer(this.input, this.contentEnd, this.valueEnd);
    }

    public String getNameText() {
        return ByteUtils.substringBuffer(this.input, this.nameStart, this.nameEnd);
    }

    public String getTextContent() {
        // Value of the attribute just scanned. After a reference, the literal tail
        // nameStart..nameEnd is appended to entityBuffer first. Example: the quoted value a&lt;b
        // with decoding on builds "a<" in states 12 and 17, and this call adds "b", giving "a<b".
        if (this.inEntity) {
            if (this.nameStart < this.nameEnd) {
                this.entityBuffer.append(ByteUtils.substringBuffer(this.input, this.nameStart, this.nameEnd));
            }
            return this.entityBuffer.toString();
        } else if (this.nameEnd <= this.nameStart) {
            return "";
        } else {
            return ByteUtils.substringBuffer(this.input, this.nameStart, this.nameEnd);
        }
    }

    public String sliceInput(int start, int end) {
        return ByteUtils.substringBuffer(this.input, start, end);
    }

    public Vector getPendingTags() {
        // While a node is current, its children vector is returned instead of tagEntries.
        if (this.currentContext != null) {
            return this.currentContext.children;
        }
        return this.tagEntries;
    }

    public void setTracking(boolean on) {
        // Tracking needs strict name resolution and an untrimmed buffer, because PathNode keeps
        // raw offsets. Turning tracking off only enables trimming and leaves strict as it was.
        this.trackText = on;
        if (on) {
            this.strict = true;
            this.autoFlush = true;
            return;
        }
        this.autoFlush = false;
    }

    public void appendText(String text) throws CodedException {
        // Clearing lastPath makes the next findContext compute afresh even for the same absolute
        // path, since new input may have changed the tree.
        this.lastPath = "";
        if (this.autoFlush) {
            this.input.append(text);
        } else {
            // Trimming happens only with autoFlush off. In text state, when unreported text begins
            // before markStart, everything before contentEnd is cut, and markStart takes that
            // length so the shift below subtracts it. Otherwise the prefix up to markStart is cut,
            // bounded by the buffer length.
            if (this.state == 0 && this.contentEnd < this.markStart) {
                this.input.delete(0, this.contentEnd);
                this.markStart = this.contentEnd;
                this.offset += this.contentEnd;
            } else if (this.markStart > 0) {
                StringBuffer stringBuffer = this.input;
                int min = this.markStart < this.input.length() ? this.markStart : this.input.length();
                stringBuffer.delete(0, min);
                this.offset += min;
            }
            // Every saved index moves left by the cut length, and an index that fell inside the
            // cut becomes 0. Example: with markStart 10, position 14 and nameStart 3, position
            // becomes 4 and nameStart 0.
            if (this.markStart > 0) {
                if (this.nameStart < this.markStart) {
                    this.nameStart = 0;
                } else {
                    this.nameStart -= this.markStart;
                }
                if (this.nameEnd < this.markStart) {
                    this.nameEnd = 0;
                } else {
                    this.nameEnd -= this.markStart;
                }
                if (this.contentEnd < this.markStart) {
                    this.contentEnd = 0;
                } else {
                    this.contentEnd -= this.markStart;
                }
                if (this.valueEnd < this.markStart) {
                    this.valueEnd = 0;
                } else {
                    this.valueEnd -= this.markStart;
                }
                if (this.tokenStart < this.markStart) {
                    this.tokenStart = 0;
                } else {
                    this.tokenStart -= this.markStart;
                }
                if (this.position < this.markStart) {
                    this.position = 0;
                } else {
                    this.position -= this.markStart;
                }
                if (this.mark < this.markStart) {
                    this.mark = 0;
                } else {
                    this.mark -= this.markStart;
                }
                if (this.attrStart < this.markStart) {
                    this.attrStart = 0;
                } else {
                    this.attrStart -= this.markStart;
                }
                if (this.attrEnd < this.markStart) {
                    this.attrEnd = 0;
                } else {
                    this.attrEnd -= this.markStart;
                }
                this.markStart = 0;
            }
            this.input.append(text);
        }
        // A completed tokenize leaves position at the old buffer end, so this limit is the new end
        // and the whole chunk gets scanned.
        tokenize(this.position + text.length());
        if (this.collapseSpace) {
            flushPending();
        }
    }

    /* Hands the text read so far to the listener without waiting for the next markup; trailing
       white space stays pending, as at a line end (tokenize, state 0). */
    public final void flushPending() {
        // Only in text state with characters read past contentEnd; moving tokenStart and valueEnd
        // to position lets mode 3 take everything read so far.
        if (this.state == 0 && this.position > this.contentEnd) {
            this.tokenStart = this.position;
            this.valueEnd = this.position;
            flushText(3);
        }
    }

    public String getContextText() {
        // Text gathered on the current node by flushText, emitEntityText and emitCdata while
        // trackText is on.
        if (this.currentContext == null) {
            return "";
        }
        return this.currentContext.text.toString();
    }

    public boolean matchesPath(String path) {
        // A null or empty path, or a missing tree, counts as no match instead of an error, unlike
        // selectContext.
        if (path == null || path.equals("") || path.equals("")) {
            return false;
        }
        return this.rootContext != null && findContext(path) != null;
    }

    public PathNode findContext(String path) {
        // Only absolute paths are served from the cache, because a relative result depends on
        // currentContext, which moves as tags open and close. A null result is cached too.
        if (path.equals(this.lastPath) && this.lastPath.startsWith("/")) {
            return this.cachedContext;
        }
        this.lastPath = path;
        PathNode next;
        boolean isAbsolute = false;
        // A leading '/' starts the walk at rootContext; otherwise it starts at currentContext, or
        // at the root when none is current. PathNode.select follows the remaining segments, so the
        // path "/" alone returns the root itself.
        if (path.startsWith("/")) {
            isAbsolute = true;
            path = path.substring(1);
        }
        if (isAbsolute || this.currentContext == null) {
            next = this.rootContext;
        } else {
            next = this.currentContext;
        }
        StringTokenizer st = new StringTokenizer(path, "/");
        if (st.hasMoreTokens() && next != null) {
            next = next.select(st, isAbsolute);
        }
        this.cachedContext = next;
        return next;
    }

    public void selectContext(String path) throws CodedException {
        // A null or empty path does nothing. A missing tree raises 210 and an unknown path 207. On
        // success, later tag entries and bindings go to the node's own lists, and with autoClose
        // node.clear() runs.
        if (path != null && !path.equals("") && !path.equals("")) {
            boolean valid = false;
            if (!path.equals("") && !path.equals("")) {
                if (this.rootContext == null) {
                    throw new CodedException(210, StringDecoder.decodeKeyed(969, ""));
                }
                PathNode node = findContext(path);
                if (node != null) {
                    this.currentContext = node;
                    this.tagEntries = this.currentContext.children;
                    this.attributes = this.currentContext.attributes;
                    if (this.autoClose) {
                        node.clear();
                    }
                }
                if (node != null) {
                    valid = true;
                }
            }
            if (!valid) {
                throw new CodedException(207, StringDecoder.decodeKeyed(3, ""));
            }
        }
    }

    public void notifyText(String text) {
        // Plain text reaches the listener through onStop.
        if (this.listener != null) {
            this.listener.onStop(text);
        }
    }

    @Override
    public void onError(int code, String message) {
        if (this.listener != null) {
            this.listener.onCode(code, message);
        }
    }

    public final void resetState() {
        // Zeroes every index, empties the stacks and the tree, and installs a new buffer and name
        // pool. The inherited processCommand runs last, so it sees the fresh state.
        this.state = 0;
        this.rawTextMode = false;
        this.tagName = null;
        this.rawTag = "";
        this.position = 0;
        this.mark = 0;
        this.markStart = 0;
        this.tokenStart = 0;
        this.offset = 0;
        this.contentEnd = 0;
        this.valueEnd = 0;
        this.nameStart = 0;
        this.nameEnd = 0;
        this.attrStart = 0;
        this.attrEnd = 0;
        this.openElements.clear();
        NamespaceContext scope = this.elementStack;
        scope.groups.clear();
        scope.current = null;
        scope.count = 0;
        this.rootContext = null;
        this.currentContext = null;
        this.tagEntries.clear();
        this.attributes.clear();
        this.decoder = new InternPool();
        this.input = new StringBuffer();
        processCommand(StringDecoder.decode("", 3));
    }

    public final void emitEntityText(String text) {
        // An empty replacement leaves the marks alone, so the reference stays in the pending text.
        // That happens only when listener.onList replaces the text with "".
        if (text.length() <= 0) {
            return;
        }
        if (this.listener != null) {
            this.listener.onStop(text);
        }
        if (this.trackText && this.currentContext != null) {
            this.currentContext.text = this.currentContext.text + text;
        }
        // Pending text restarts after the reference, because valueEnd was set just past its
        // terminator.
        this.markStart = this.tokenStart;
        this.contentEnd = this.valueEnd;
    }

    public final void flushText(int mode) {
        // Mode 0 reports pending text, 1 reports it through onWarn, 2 splits off trailing
        // whitespace, and 3 reports text but leaves trailing whitespace pending. With nothing
        // pending, contentEnd jumps to position, except in state 8 without skipWhitespace.
        int end = this.valueEnd;
        if (this.contentEnd >= end) {
            if (this.skipWhitespace || this.state != 8) {
                this.contentEnd = this.position;
            }
            return;
        }
        switch (mode) {
            case 0: {
                String s = getCurrentText();
                notifyText(s);
                if (this.trackText && this.currentContext != null) {
                    this.currentContext.text = BitOps.concat(new StringBuilder(), this.currentContext.text, s);
                }
                break;
            }
            case 1: {
                String s = getCurrentText();
                if (this.listener != null) {
                    this.listener.onWarn(s);
                }
                break;
            }
            case 2:
                if (!this.skipWhitespace) {
                    // exclude trailing whitespace from the text
                    while (end > this.contentEnd) {
                        if ((this.localCharFlags[this.input.charAt(end - 1)] & 1) == 0) {
                            break;
                        }
                        end--;
                    }
                }
                // Example: pending "ab  " before '<' sends "ab" to onStop and "  " to onWarn.
                if (end > this.contentEnd) {
                    String trimmed = ByteUtils.substringBuffer(this.input, this.contentEnd, end);
                    notifyText(trimmed);
                    if (this.trackText && this.currentContext != null) {
                        this.currentContext.text = BitOps.concat(new StringBuilder(), this.currentContext.text, trimmed);
                    }
                }
                if (end < this.valueEnd) {
                    String rest = ByteUtils.substringBuffer(this.input, end, this.valueEnd);
                    if (this.listener != null) {
                        this.listener.onWarn(rest);
                    }
                }
                break;
            case 3:
                // Unlike mode 2, trailing whitespace stays pending (contentEnd = end), and
                // markStart advances only when something was reported, so a line of only spaces
                // reports nothing yet.
                while (end > this.contentEnd) {
                    if ((this.localCharFlags[this.input.charAt(end - 1)] & 1) == 0) {
                        break;
                    }
                    end--;
                }
                if (end > this.contentEnd) {
                    String s2 = ByteUtils.substringBuffer(this.input, this.contentEnd, end);
                    notifyText(s2);
                    this.markStart = this.tokenStart;
                    if (this.trackText && this.currentContext != null) {
                        this.currentContext.text = BitOps.concat(new StringBuilder(), this.currentContext.text, s2);
                    }
                }
                this.contentEnd = end;
                return;
            default:
                break;
        }
        // Modes 0 to 2 consume the whole pending range, so the next text starts at valueEnd.
        this.markStart = this.tokenStart;
        this.contentEnd = this.valueEnd;
    }

    public final void decodeEntity(StringBuffer source, int start, int end, StringBuffer out) {
        // Only lt, gt, amp, apos, quot and the '#' forms are known. Anything else, or digits that
        // fail to parse, appends nothing, and resolveReference then keeps the reference as
        // written. Example: "#65" parses as decimal 65 and appends 'A'. After "#x" the rest goes
        // to ByteUtils.parseHexInt. The char cast keeps only the low 16 bits.
        int len = end - start;
        if (len == 2 && source.charAt(start) == 'l' && source.charAt(start + 1) == 't') {
            out.append('<');
        } else if (len == 2 && source.charAt(start) == 'g' && source.charAt(start + 1) == 't') {
            out.append('>');
        } else if (len == 3 && source.charAt(start) == 'a' && source.charAt(start + 1) == 'm' && source.charAt(start + 2) == 'p') {
            out.append('&');
        } else if (len == 4 && source.charAt(start) == 'a' && source.charAt(start + 1) == 'p' && source.charAt(start + 2) == 'o' && source.charAt(start + 3) == 's') {
            out.append('\'');
        } else if (len == 4 && source.charAt(start) == 'q' && source.charAt(start + 1) == 'u' && source.charAt(start + 2) == 'o' && source.charAt(start + 3) == 't') {
            out.append('\"');
        } else if (len > 0 && source.charAt(start) == '#') {
            try {
                boolean hex = source.charAt(start + 1) == 'x';
                if (hex) {
                    out.append((char) ((int) ByteUtils.parseHexInt(ByteUtils.substringBuffer(source, start + 2, end))));
                } else {
                    out.append((char) Integer.parseInt(ByteUtils.substringBuffer(source, start + 1, end)));
                }
            } catch (Exception ex) {
            }
        }
    }

    public final String resolveReference(char next) throws CodedException {
        // The name lies between attrStart and attrEnd, just after '&' and before the terminator
        // next. It is decoded only when trackText is on or nestingLevel is 1. Otherwise, or when
        // unknown, it is rebuilt as written, with ';' only if that ended it: "&foo;", or "&foo"
        // before a space.
        StringBuffer entity = new StringBuffer(16);
        if (this.trackText || this.nestingLevel == 1) {
            decodeEntity(this.input, this.attrStart, this.attrEnd, entity);
        }
        if (entity.length() == 0) {
            String entStr = sliceInput(this.attrStart, this.attrEnd);
            // In strict mode an empty name, such as '&' followed by a space, raises 204, and the
            // message quotes the '&' itself.
            if (this.strict && ByteUtils.isEmpty(entStr)) {
                throw new CodedException(204, StringDecoder.decodeKeyed(5, "") + this.input.charAt(this.attrStart - 1) + StringDecoder.decodeKeyed(1311, ""));
            }
            entity.append('&');
            entity.append(entStr);
            if (next == ';') {
                entity.append(next);
            }
        }
        // Without entityResolution the listener gets the raw name and a one-element array holding
        // the proposed text; whatever it leaves in the array is returned.
        if (!this.entityResolution) {
            String ref = sliceInput(this.attrStart, this.attrEnd);
            if (this.listener != null) {
                String[] str = new String[1];
                str[0] = entity.toString();
                this.listener.onList(ref, str);
                entity.setLength(0);
                entity.append(str[0]);
            }
        }
        return entity.toString();
    }

    public final void startElement() {
        // The name runs from just after '<' up to the character that ended it. In strict mode it
        // goes onto openElements so emitEndTag can check nesting.
        this.tagName = this.decoder.intern(this.input, this.nameStart, this.nameEnd);
        this.nameStart = this.position;
        this.rawTag = "";
        if (this.strict) {
            this.elementStack.clear();
            this.openElements.addElement(this.tagName);
        }
    }

    public final void finishSelfClosing() {
        // Called when an attribute name ends in state 4: stores that name in rawTag and moves
        // nameStart past it, so a valueless attribute reads as empty.
        this.rawTag = this.decoder.intern(this.input, this.nameStart, this.nameEnd);
        this.nameStart = this.position;
    }

    public final void finishAttribute() {
        // In strict mode, a name starting with one fixed marker string binds the prefix after its
        // colon (or the empty prefix) to the value. In fragmentMode the value is read and nothing
        // is recorded. Otherwise parseIndex splits the name and an entry with the value joins
        // tagEntries.
        if (this.strict && this.rawTag.startsWith(StringDecoder.decode("", 72))) {
            String ns = "";
            int eq = this.rawTag.indexOf(":");
            if (eq > 0) {
                ns = ByteUtils.substringFrom(this.rawTag, eq + 1);
            }
            String name = getNameText();
            NameValuePair pair = new NameValuePair(name, ns);
            if (this.recordAttributes) {
                this.attributes.add(pair);
            }
            this.elementStack.add(pair);
            // Entries already parsed in this tag with the same prefix take the value as
            // namespaceUri, so a binding written after the attributes that use it still applies to
            // them.
            for (int i = 0; i < this.tagEntries.size(); i++) {
                QualifiedAttribute entry = (QualifiedAttribute) this.tagEntries.get(i);
                if (entry != null && ns.equals(entry.prefix)) {
                    entry.namespaceUri = name;
                }
            }
            if (this.listener != null) {
                this.listener.onUpdate(ns, name);
            }
        } else if (this.fragmentMode) {
            getTextContent();
        } else {
            PathPattern cuid;
            // When parseIndex throws for an unbound prefix, an entry is still built, from the raw
            // name alone.
            try {
                cuid = parseIndex(this.rawTag);
            } catch (CodedException e) {
                cuid = new PathPattern(this.rawTag);
            }
            this.tagEntries.add(new QualifiedAttribute(cuid.name, cuid.prefix, cuid.label, getTextContent()));
        }
        // Resetting here readies the next attribute; a stale inEntity would make the next value
        // come from entityBuffer.
        this.rawTag = "";
        this.nameStart = this.position;
        this.inEntity = false;
    }

    public final void emitEmptyElement() throws CodedException {
        // A tag closed by "/>" gives a start event followed at once by an end event, both with
        // empty true; the end event reuses tagName.
        emitStartTag(true);
        emitEndTag(true);
    }

    public final void emitStartTag(boolean empty) throws CodedException {
        // A six-letter tag equal to one fixed name, ignoring case, switches rawTextMode on.
        if (this.tagName.length() == 6) {
            String specialTag = StringDecoder.decode("", 64);
            if (ByteUtils.equalsIgnoreCase(specialTag, this.tagName)) {
                this.rawTextMode = true;
            }
        }
        // Without tracking or strict mode no PathPattern is built, and the prefix is reported as
        // empty.
        if (!this.trackText && !this.strict) {
            String localName = this.keepPrefix ? this.tagName : stripPrefix(this.tagName);
            if (this.listener != null) {
                this.listener.onRecord("", localName, this.tagName, empty);
            }
        } else {
            PathPattern name = this.strict ? resolveName(this.tagName, true) : new PathPattern(this.keepPrefix ? this.tagName : stripPrefix(this.tagName));
            if (this.listener != null) {
                this.listener.onRecord(name.prefix, name.name, this.tagName, empty);
            }
            if (this.trackText) {
                // The new node records mark (the '<') and position (past '>') and becomes current;
                // the first node created becomes rootContext.
                this.currentContext = new PathNode(this.currentContext, name, this.tagEntries, this.attributes, this.mark, this.position);
                PathNode parent = this.currentContext.parent;
                if (parent == null) {
                    this.rootContext = this.currentContext;
                } else {
                    parent.addChild(this.currentContext);
                }
                // A cached failed lookup is forgotten, since the new node may now match it.
                if (this.cachedContext == null && this.lastPath != null && this.lastPath.length() > 0) {
                    this.lastPath = "";
                }
            }
        }
        this.markStart = this.tokenStart;
    }

    public final void emitEndTag(boolean empty) throws CodedException {
        // Text pending before the closing tag is reported first. An end tag's name comes from
        // nameStart..nameEnd; an empty element's comes from tagName.
        flushText(0);
        String name = empty ? this.tagName : this.decoder.intern(this.input, this.nameStart, this.nameEnd);
        if (this.rawTextMode && name.equalsIgnoreCase(StringDecoder.decode("", 102))) {
            this.rawTextMode = false;
        }
        if (!this.trackText && !this.strict) {
            String localName = this.keepPrefix ? name : stripPrefix(name);
            if (this.listener != null) {
                this.listener.onEvent("", localName, name, empty);
            }
        } else {
            PathPattern name2 = this.strict ? resolveName(name, false) : new PathPattern(this.keepPrefix ? name : stripPrefix(name));
            // order is where the node's content ends: the '<' of the closing tag, or the node's
            // own position for an empty element, which gives no content.
            if (this.trackText && this.currentContext != null) {
                this.currentContext.closePosition = this.position;
                if (empty) {
                    this.currentContext.order = this.currentContext.position;
                } else {
                    this.currentContext.order = this.mark;
                }
                if (this.skipWhitespace && this.currentContext.getText().length() == 0 && this.currentContext.order > this.currentContext.position) {
                    // keep whitespace-only content as the node text
                    boolean all = true;
                    for (int i = this.currentContext.position; all && i < this.currentContext.order; i++) {
                        if ((this.localCharFlags[this.input.charAt(i)] & 1) == 0) {
                            all = false;
                        }
                    }
                    String text = ByteUtils.substringBuffer(this.input, this.currentContext.position, this.currentContext.order);
                    if (all) {
                        this.currentContext.text = text;
                    }
                }
            }
            // The parent is taken before the listener runs. Closing the root leaves currentContext
            // on the root, because node is null then.
            PathNode node = null;
            if (this.currentContext != null) {
                node = this.currentContext.parent;
            }
            if (this.listener != null) {
                this.listener.onEvent(name2.prefix, name2.name, name, empty);
            }
            if (this.trackText && node != null) {
                this.currentContext = node;
            }
            // A closing name that differs from the last opened one, or that arrives with nothing
            // open, raises 201. For example, <a><b></a> fails at </a>.
            if (this.strict) {
                if (this.openElements.isEmpty() || !name.equals(this.openElements.lastElement())) {
                    throw new CodedException(201, StringDecoder.decode("", 78) + name);
                }
                this.openElements.removeElementAt(this.openElements.size() - 1);
                // Each binding of the scope being left is reported through onError with the pair's
                // name.
                List current = this.elementStack.current;
                if (current != null) {
                    for (int i2 = 0; i2 < current.size(); i2++) {
                        NameValuePair pair = (NameValuePair) current.get(i2);
                        if (this.listener != null) {
                            this.listener.onError(pair.name);
                        }
                    }
                }
                NamespaceContext scope = this.elementStack;
                boolean popScope = true;
                boolean removeGroup = true;
                // With count above 1 it is only decremented. With count 1 it drops to 0 and
                // current points at the last group without removing it. With count 0 the last
                // group is removed and the one before becomes current, so groups [g1, g2] leave
                // [g1] with current g1.
                if (scope.count > 0) {
                    scope.count--;
                    if (scope.count != 0) {
                        popScope = false;
                    } else {
                        removeGroup = false;
                    }
                }
                if (popScope) {
                    int gnum = scope.groups.size();
                    if (removeGroup && gnum > 0) {
                        gnum--;
                        scope.groups.remove(gnum);
                    }
                    scope.current = gnum > 0 ? scope.groups.get(gnum - 1) : null;
                }
            }
        }
        // Moving both marks past the closing tag keeps its source out of the next text.
        this.nameStart = this.position;
        this.markStart = this.tokenStart;
    }

    public final void emitComment() {
        // Text before the comment is reported first; the body runs from just after "<!--" to just
        // before the final "--".
        flushText(0);
        String text = getNameText();
        if (this.listener != null) {
            this.listener.onDebug(text);
        }
        this.markStart = this.tokenStart;
    }

    public final void emitProcessingInstruction() {
        // The text runs from just after "<?" to before "?>", and the body is whatever follows its
        // first space. Each pattern match in the body becomes an entry in tagEntries, which is
        // filled while onInfo runs and cleared afterwards unless fragmentMode is set.
        flushText(0);
        String text = this.nameStart < this.nameEnd ? sliceInput(this.nameStart, this.nameEnd) : "";
        int divider = text.indexOf(" ");
        if (divider > -1) {
            String body = text.substring(divider + 1);
            PatternCursor match = attributePattern.matcher(body);
            if (match.found) {
                do {
                    String attrName = match.group(1);
                    String attrValue = match.group(3);
                    attrName.equalsIgnoreCase(StringDecoder.decode("", -2));
                    if (!this.fragmentMode) {
                        this.tagEntries.add(new QualifiedAttribute(attrName, "", "", attrValue));
                    }
                } while (match.advance());
            }
        }
        if (this.listener != null) {
            this.listener.onInfo(text);
        }
        if (!this.fragmentMode) {
            this.tagEntries.clear();
        }
        this.markStart = this.tokenStart;
        this.nameStart = this.position;
    }

    public final void emitDeclaration() {
        // The text runs from just after "<!" to before the closing '>', with bracketed and quoted
        // parts included.
        flushText(0);
        String text = getNameText();
        if (this.listener != null) {
            this.listener.onStart(text);
        }
        this.markStart = this.tokenStart;
    }

    public final void emitCdata() {
        // For "<![name[content]]>" the name is the part between the two '[', trimmed, and the text
        // runs up to "]]>". Text is appended to the tracked node only when the untrimmed name
        // equals one fixed string.
        String cdata = getNameText();
        String text = "";
        if (this.valueEnd > this.contentEnd) {
            text = getCurrentText();
        }
        String cdata2 = cdata.trim();
        if (this.listener != null) {
            this.listener.onPair(cdata2, text);
        }
        if (this.trackText && cdata.equals(StringDecoder.decodeKeyed(1517, "")) && this.currentContext != null) {
            this.currentContext.text = BitOps.concat(new StringBuilder(), this.currentContext.text, text);
        }
        this.markStart = this.tokenStart;
        // Text after the section starts fresh at position.
        this.contentEnd = this.position;
        this.nameStart = this.position;
    }

    public final PathPattern resolveName(String fullName, boolean isTag) throws CodedException {
        // A start tag pushes its parsed name. An end tag whose name equals the top entry's alias
        // pops it; otherwise the name is parsed again and the stack is left alone. An end tag on
        // an empty stack raises 201.
        PathPattern qname;
        if (isTag) {
            qname = parseQName(fullName);
            this.namespaceStack.push(qname);
        } else {
            try {
                qname = this.namespaceStack.peek();
            } catch (Exception e) {
                throw new CodedException(201, StringDecoder.decode("", 4) + fullName);
            }
            if (qname.alias.equals(fullName)) {
                this.namespaceStack.pop();
            } else {
                qname = parseQName(fullName);
            }
        }
        return qname;
    }

    public final PathPattern parseQName(String name) throws CodedException {
        // The prefix is the text before the first colon, unless that colon is the first character.
        // A name without a prefix looks up the empty prefix, so it too needs a binding. A missing
        // binding raises 202 unless isAllowEmpty, which reports through onError and leaves the
        // namespace text empty. For example, "p:item" splits into "p" and "item".
        String prefix = "";
        String localName = name;
        int colon = name.indexOf(58);
        if (colon > 0) {
            localName = name.substring(colon + 1);
            prefix = name.substring(0, colon);
        }
        String full;
        NameValuePair item = this.elementStack.find(prefix);
        if (item == null) {
            String error = StringDecoder.decode("", 31);
            if (!isAllowEmpty()) {
                throw new CodedException(202, error);
            }
            onError(202, error);
            full = "";
        } else {
            full = item.name;
        }
        return new PathPattern(prefix, localName, full, name);
    }

    public final String stripPrefix(String name) {
        // A colon at index 0 is kept: ":a" stays ":a", while "p:a" becomes "a".
        int colon = name.indexOf(58);
        if (colon > 0) {
            return name.substring(colon + 1);
        }
        return name;
    }

    public final PathPattern parseIndex(String name) throws CodedException {
        // Unlike parseQName, an unprefixed name needs no binding and gets empty namespace text. An
        // unbound prefix throws 203 when bit 1 of flags2 is clear; otherwise it is reported
        // through onError and the name is still built.
        String prefix = "";
        String localName = name;
        int colon = name.indexOf(58);
        if (colon > 0) {
            prefix = name.substring(0, colon);
            if (prefix.equals(StringDecoder.decode("", 148))) {
                StringDecoder.decode("", 214);
            }
            localName = name.substring(colon + 1);
        }
        String full = "";
        if (!(prefix == null || prefix.length() == 0)) {
            NameValuePair item = this.elementStack.find(prefix);
            if (item == null) {
                String error = StringDecoder.decodeKeyed(-3, "");
                if (!isStrict()) {
                    throw new CodedException(203, error);
                }
                onError(203, error);
            } else {
                full = item.name;
            }
        }
        return new PathPattern(prefix, localName, full, name);
    }

    // Runs the markup state machine over the buffered input up to the given position.
    public final void tokenize(int limit) throws CodedException {
        // Each step reads one char and advances position. Scanning states loop internally and
        // return when position reaches limit, leaving state and indices so the next call resumes
        // mid-token. A state that steps position back by one makes the next step re-read that char
        // under the new state.
        while (this.position != limit) {
            char ch = this.input.charAt(this.position);
            this.position = this.position + 1;
            switch (this.state) {
                // Text: the char read here is handled by the loop after the switch.
                case 0:
                    break;
                case 2:
                    // mark is the index of the '<', two before position. Markup starts only with a
                    // name-start character, '/', '?' or '!', so in "a < b" the space after '<'
                    // keeps "< b" as text.
                    this.mark = this.position - 2;
                    if ((this.localCharFlags[ch] & 2) == 0 && ch != '/' && ch != '?' && ch != '!') {
                        // '<' does not start markup, so it stays text
                        this.contentEnd = this.position - 2;
                        this.state = 0;
                        this.position = this.position - 1;
                        // In strict mode with checkNesting set, such a '<' raises 204.
                        if (this.strict && this.checkNesting && this.input.charAt(this.position - 1) == '<') {
                            throw new CodedException(204, StringDecoder.decode("", 575));
                        }
                        continue;
                    }
                    this.state = 1;
                    // falls through
                case 1:
                    // Scans the tag name; when input runs out, state stays 1 and the name
                    // continues with the next chunk.
                    while (this.state == 1) {
                        if ((this.localCharFlags[ch] & 4) != 0) {
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                            continue;
                        }
                        this.tokenStart = this.position;
                        // On '!' or '?', pending text is reported first, and the declaration,
                        // comment or section (22) or the processing instruction (21) starts after
                        // that char.
                        if (ch == '!') {
                            this.nameStart = this.position;
                            flushText(0);
                            this.state = 22;
                        } else if (ch == '?') {
                            this.nameStart = this.position;
                            flushText(0);
                            this.state = 21;
                        } else if (ch == '/' && this.input.charAt(this.position - 2) == '<') {
                            this.state = 13;
                            this.nameStart = this.position;
                        } else if (this.rawTextMode) {
                            this.contentEnd = this.contentEnd - 1;
                            this.state = 0;
                            this.position = this.position - 1;
                        } else {
                            this.nameEnd = this.position - 1;
                            startElement();
                            // A '>' right after the name ends the tag at once; contentEnd past '>'
                            // makes the following text start there, and state 8 then deals with
                            // the whitespace after it.
                            if (ch == '>') {
                                this.contentEnd = this.position;
                                if (this.input.charAt(this.position - 2) == '/') {
                                    emitEmptyElement();
                                } else {
                                    emitStartTag(false);
                                }
                                this.state = 8;
                            } else {
                                this.state = 3;
                            }
                        }
                    }
                    continue;
                case 3:
                    while (this.state == 3) {
                        // Between attributes, whitespace and '/' are skipped, and contentEnd
                        // follows along; a '/' just before '>' makes the element empty.
                        if ((this.localCharFlags[ch] & 1) != 0 || ch == '/') {
                            this.contentEnd = this.position;
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                        } else if (ch == '>') {
                            this.tokenStart = this.position;
                            this.contentEnd = this.position;
                            if (this.input.charAt(this.position - 2) == '/') {
                                emitEmptyElement();
                            } else {
                                emitStartTag(false);
                            }
                            this.state = 8;
                        } else {
                            // Strict mode requires a name-start character to begin an attribute
                            // name.
                            if (this.strict && (this.localCharFlags[ch] & 2) == 0) {
                                throw new CodedException(204, BitOps.format("", 140, new StringBuilder().append(StringDecoder.decode("", 42)).append(ch)));
                            }
                            this.nameStart = this.position - 1;
                            this.state = 4;
                        }
                    }
                    continue;
                case 4:
                    while (this.state == 4) {
                        // The attribute name ends at whitespace, '>', '=' or '/'; strict mode
                        // rejects any other char lacking bit 4.
                        boolean space = (this.localCharFlags[ch] & 1) != 0;
                        boolean gt = ch == '>';
                        boolean eq = ch == '=';
                        boolean slash = ch == '/';
                        if (!space && !gt && !eq && !slash) {
                            if (this.strict && (this.localCharFlags[ch] & 4) == 0) {
                                throw new CodedException(204, BitOps.format("", 93, new StringBuilder().append(StringDecoder.decode("", 6)).append(ch)));
                            }
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                            continue;
                        }
                        this.nameEnd = this.position - 1;
                        finishSelfClosing();
                        if (space) {
                            this.state = 5;
                            this.nameStart = this.position;
                            continue;
                        }
                        // A name ended by '>' or '/' has no value: finishAttribute records it with
                        // an empty value, because nameStart now lies past nameEnd.
                        if (eq) {
                            this.state = 6;
                            continue;
                        }
                        this.nameEnd = this.position - 1;
                        finishAttribute();
                        if (gt) {
                            this.contentEnd = this.position;
                            if (this.input.charAt(this.position - 2) == '/') {
                                emitEmptyElement();
                            } else {
                                emitStartTag(false);
                            }
                            this.state = 8;
                            continue;
                        }
                        this.state = 5;
                    }
                    continue;
                case 5:
                    // After a name and whitespace, '=' starts a value and '>' ends the tag. Any
                    // other char records the name without a value and starts a new name at that
                    // char.
                    while ((this.localCharFlags[ch] & 1) != 0) {
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    this.nameStart = this.position - 1;
                    if (ch == '=') {
                        this.state = 6;
                    } else if (ch == '>') {
                        this.tokenStart = this.position;
                        this.nameEnd = this.position - 1;
                        finishAttribute();
                        if (this.input.charAt(this.position - 2) == '/') {
                            emitEmptyElement();
                        } else {
                            emitStartTag(false);
                        }
                        this.state = 8;
                    } else {
                        this.nameEnd = this.position - 1;
                        finishAttribute();
                        this.nameStart = this.position - 1;
                        this.state = 4;
                    }
                    continue;
                case 6:
                    // After '=', the quote used picks state 11 or 12. '&' starts an unquoted value
                    // with a reference, and '>' gives an empty value, which is error 204 in strict
                    // mode.
                    while ((this.localCharFlags[ch] & 1) != 0) {
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    if (ch == '\"') {
                        this.state = 12;
                        this.nameStart = this.position;
                    } else if (ch == '\'') {
                        this.state = 11;
                        this.nameStart = this.position;
                    } else if (ch == '&') {
                        this.state = 15;
                        this.attrStart = this.position;
                        this.inEntity = true;
                        this.entityBuffer.setLength(0);
                    } else if (ch == '>') {
                        if (this.strict) {
                            throw new CodedException(204, StringDecoder.decode("", -35));
                        }
                        this.tokenStart = this.position;
                        this.nameEnd = this.position - 1;
                        finishAttribute();
                        if (this.input.charAt(this.position - 2) == '/') {
                            emitEmptyElement();
                        } else {
                            emitStartTag(false);
                        }
                        this.state = 8;
                    } else {
                        this.nameStart = this.position - 1;
                        this.state = 7;
                    }
                    continue;
                case 7:
                    // An unquoted value ends at whitespace or '>'. Before "/>" the '/' is left
                    // out, so a=b/> gives "b", while a=b/c keeps the slash.
                    while (this.state == 7) {
                        boolean gt = ch == '>';
                        if (ch == '&') {
                            if (!this.inEntity) {
                                this.inEntity = true;
                                this.entityBuffer.setLength(0);
                            }
                            this.nameEnd = this.position - 1;
                            this.state = 15;
                            this.attrStart = this.position;
                            continue;
                        }
                        if ((this.localCharFlags[ch] & 1) == 0 && !gt) {
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                            continue;
                        }
                        this.nameEnd = this.position - 1;
                        boolean slash = this.input.charAt(this.position - 2) == '/';
                        if (gt && slash) {
                            this.nameEnd = this.position - 2;
                        }
                        this.tokenStart = this.position;
                        finishAttribute();
                        if (gt) {
                            this.contentEnd = this.position;
                            if (slash) {
                                emitEmptyElement();
                            } else {
                                emitStartTag(false);
                            }
                            this.state = 8;
                            continue;
                        }
                        this.state = 3;
                    }
                    continue;
                case 8:
                    // Whitespace after markup is skipped. It is reported through flushText(1) when
                    // '<' follows or skipWhitespace is off; otherwise it stays pending and joins
                    // the following text.
                    while ((this.localCharFlags[ch] & 1) != 0) {
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    if (ch == '<' || !this.skipWhitespace) {
                        this.tokenStart = this.position - 1;
                        this.valueEnd = this.position - 1;
                        this.nameStart = this.position - 1;
                        flushText(1);
                    }
                    this.state = 0;
                    // The break passes ch, already read, to the text loop below.
                    break;
                case 11:
                    // Single-quoted value: the closing quote records it and returns to state 3.
                    // Unless noEntities is set, '&' closes the literal part at nameEnd and scans a
                    // reference in state 16.
                    while (this.state == 11) {
                        if (ch == '\'') {
                            this.nameEnd = this.position - 1;
                            finishAttribute();
                            this.state = 3;
                        } else if (ch != '&' || this.noEntities) {
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                        } else {
                            if (!this.inEntity) {
                                this.inEntity = true;
                                this.entityBuffer.setLength(0);
                            }
                            this.nameEnd = this.position - 1;
                            this.attrStart = this.position;
                            this.state = 16;
                        }
                    }
                    continue;
                case 12:
                    // Double-quoted counterpart of state 11, using state 17 for references.
                    while (this.state == 12) {
                        if (ch == '\"') {
                            this.nameEnd = this.position - 1;
                            finishAttribute();
                            this.state = 3;
                        } else if (ch != '&' || this.noEntities) {
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                        } else {
                            if (!this.inEntity) {
                                this.inEntity = true;
                                this.entityBuffer.setLength(0);
                            }
                            this.nameEnd = this.position - 1;
                            this.attrStart = this.position;
                            this.state = 17;
                        }
                    }
                    continue;
                case 13:
                    // In an end tag, a char after "</" that cannot start a name returns the state
                    // to text, where that char is read again.
                    if (this.input.charAt(this.position - 2) == '/' && (this.localCharFlags[ch] & 2) == 0) {
                        this.contentEnd = this.contentEnd - 1;
                        this.state = 0;
                        this.position = this.position - 1;
                        continue;
                    }
                    while ((this.localCharFlags[ch] & 4) != 0) {
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    // State 29 skips whitespace after the name. The first other char emits the end
                    // tag, and anything but '>' sends the rest of the tag to state 18.
                    this.state = 29;
                    this.nameEnd = this.position - 1;
                    // falls through
                case 29:
                    if ((this.localCharFlags[ch] & 1) == 0) {
                        this.tokenStart = this.position;
                        emitEndTag(false);
                        if (ch != '>') {
                            this.state = 18;
                        } else {
                            this.state = 8;
                        }
                    }
                    continue;
                case 14:
                    // Reference in text: name chars and '#' are collected until another char ends
                    // it. Text before the '&' is reported, then the replacement. A terminator
                    // other than ';' is given back and re-read as text, so "&amp x" resumes at the
                    // space.
                    while (this.state == 14) {
                        if ((this.localCharFlags[ch] & 4) == 0 && ch != '#') {
                            this.tokenStart = this.position;
                            this.attrEnd = this.position - 1;
                            flushText(0);
                            String ent = resolveReference(ch);
                            this.valueEnd = this.position;
                            emitEntityText(ent);
                            this.state = 0;
                            if (ch != ';') {
                                this.contentEnd = this.contentEnd - 1;
                                this.position = this.position - 1;
                                break;
                            }
                        } else {
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                        }
                    }
                    continue;
                case 15:
                    // Reference in an unquoted value: the literal part before it and the
                    // replacement go into entityBuffer, then state 7 continues. A ';' is consumed
                    // and the next literal part starts after it; any other terminator is re-read
                    // in state 7.
                    while (this.state == 15) {
                        if ((this.localCharFlags[ch] & 4) == 0 && ch != '#') {
                            this.tokenStart = this.position;
                            this.attrEnd = this.position - 1;
                            String ent2 = resolveReference(ch);
                            // When a value starts with '&' (state 6), nameEnd still lies before
                            // nameStart, so there is no literal part to add.
                            if (this.nameEnd > this.nameStart) {
                                this.entityBuffer.append(sliceInput(this.nameStart, this.nameEnd));
                            }
                            this.entityBuffer.append(ent2);
                            this.state = 7;
                            if (ch != ';') {
                                this.position--;
                                break;
                            }
                            this.nameStart = this.position;
                        } else {
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                        }
                    }
                    continue;
                case 16:
                    // Reference in a single-quoted value. Afterwards nameStart and nameEnd sit at
                    // the terminator, so a closing quote right after the reference adds an empty
                    // tail; a ';' instead moves nameStart past itself.
                    while (this.state == 16) {
                        if ((this.localCharFlags[ch] & 4) != 0 || ch == '#') {
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                        } else {
                            this.tokenStart = this.position;
                            this.attrEnd = this.position - 1;
                            String ent3 = resolveReference(ch);
                            this.entityBuffer.append(sliceInput(this.nameStart, this.nameEnd));
                            this.entityBuffer.append(ent3);
                            this.nameEnd = this.attrEnd;
                            this.nameStart = this.attrEnd;
                            this.state = 11;
                            if (ch != ';') {
                                this.position--;
                                break;
                            }
                            this.nameStart = this.position;
                        }
                    }
                    continue;
                case 17:
                    // Same as state 16 for double-quoted values, returning to state 12.
                    while (this.state == 17) {
                        if ((this.localCharFlags[ch] & 4) != 0 || ch == '#') {
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                        } else {
                            this.tokenStart = this.position;
                            this.attrEnd = this.position - 1;
                            String ent4 = resolveReference(ch);
                            this.entityBuffer.append(sliceInput(this.nameStart, this.nameEnd));
                            this.entityBuffer.append(ent4);
                            this.nameEnd = this.attrEnd;
                            this.nameStart = this.attrEnd;
                            this.state = 12;
                            if (ch != ';') {
                                this.position--;
                                break;
                            }
                            this.nameStart = this.position;
                        }
                    }
                    continue;
                case 18:
                    // Outside strict mode, junk after an end tag name is skipped up to '>'.
                    if (this.strict) {
                        throw new CodedException(204, StringDecoder.decode("", 141));
                    }
                    if (ch == '>') {
                        this.state = 0;
                    }
                    continue;
                case 19:
                    // After "<!-", a second '-' opens a comment whose text starts after it;
                    // anything else is read as a declaration.
                    if (ch == '-') {
                        this.nameStart = this.position;
                        this.state = 20;
                    } else {
                        this.state = 23;
                    }
                    continue;
                case 20:
                    // Comment body up to the next '-'; state 30 checks whether a second '-'
                    // follows.
                    while (this.state == 20) {
                        if (ch == '-') {
                            this.state = 30;
                            break;
                        }
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    continue;
                case 21:
                    // A processing instruction ends only at "?>", and its text excludes the '?'.
                    while (this.state == 21) {
                        if (ch == '>' && this.input.charAt(this.position - 2) == '?') {
                            this.tokenStart = this.position;
                            this.nameEnd = this.position - 2;
                            emitProcessingInstruction();
                            this.state = 8;
                            break;
                        }
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    continue;
                case 22:
                    // After "<!": '-' may open a comment, "<!>" is skipped, '[' opens a bracketed
                    // section, and anything else starts a declaration.
                    if (ch == '-') {
                        this.state = 19;
                    } else if (ch == '>') {
                        this.contentEnd = this.position;
                        this.state = 8;
                    } else if (ch == '[') {
                        this.nameStart = this.position;
                        this.state = 25;
                    } else {
                        this.state = 23;
                    }
                    continue;
                case 23:
                    // Quoted strings and [...] parts of a declaration are skipped in states 27, 26
                    // and 28, so a '>' inside them does not end it.
                    while (this.state == 23) {
                        if (ch == '\"') {
                            this.state = 27;
                        } else if (ch == '\'') {
                            this.state = 26;
                        } else if (ch == '>') {
                            this.tokenStart = this.position;
                            this.nameEnd = this.position - 1;
                            emitDeclaration();
                            this.state = 8;
                        } else if (ch == '[') {
                            this.state = 28;
                        } else {
                            if (this.position == limit) {
                                return;
                            }
                            ch = this.input.charAt(this.position++);
                        }
                    }
                    continue;
                case 24:
                    // Section content ends only at "]]>", and valueEnd stops before the brackets.
                    while (this.state == 24) {
                        if (ch == '>' && this.input.charAt(this.position - 2) == ']' && this.input.charAt(this.position - 3) == ']') {
                            this.tokenStart = this.position;
                            this.valueEnd = this.position - 3;
                            emitCdata();
                            this.state = 0;
                            break;
                        }
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    continue;
                case 25:
                    // The section name after "<![" runs to the next '['; a "]>" met first ends the
                    // section with only a name.
                    while (this.state == 25) {
                        if (ch == '[') {
                            this.state = 24;
                            this.contentEnd = this.position;
                            this.nameEnd = this.position - 1;
                            break;
                        }
                        if (ch == '>' && this.input.charAt(this.position - 2) == ']') {
                            this.tokenStart = this.position;
                            this.nameEnd = this.position - 2;
                            emitCdata();
                            this.state = 0;
                            break;
                        }
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    continue;
                case 26:
                    while (this.state == 26) {
                        if (ch == '\'') {
                            this.state = 23;
                            continue;
                        }
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    continue;
                case 27:
                    while (this.state == 27) {
                        if (ch == '\"') {
                            this.state = 23;
                            continue;
                        }
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    continue;
                case 28:
                    while (this.state == 28) {
                        if (ch == ']') {
                            this.state = 23;
                            continue;
                        }
                        if (this.position == limit) {
                            return;
                        }
                        ch = this.input.charAt(this.position++);
                    }
                    continue;
                case 30:
                    // A '-' after '-' completes "--"; a single '-' is part of the comment text.
                    if (ch == '-') {
                        this.state = 31;
                    } else {
                        this.state = 20;
                    }
                    continue;
                case 31:
                    // With commentsEnabled, a further '-' goes back through state 19, and
                    // whitespace after "--" emits the comment text up to the dashes while staying
                    // in this state.
                    if (this.commentsEnabled) {
                        if (ch == '-') {
                            this.state = 19;
                            continue;
                        }
                        if (Character.isWhitespace(ch)) {
                            if (this.input.charAt(this.position - 3) == '-' && this.input.charAt(this.position - 2) == '-') {
                                this.tokenStart = this.position;
                                this.nameEnd = this.position - 3;
                                emitComment();
                            }
                            continue;
                        }
                    }
                    // '>' after "--" ends the comment; any other char here raises 204.
                    if (ch == '>') {
                        this.tokenStart = this.position;
                        this.nameEnd = this.position - 3;
                        emitComment();
                        this.contentEnd = this.position;
                        this.state = 8;
                        continue;
                    }
                    throw new CodedException(204, StringDecoder.decode("", 2065));
                default:
                    continue;
            }
            // plain text between markup
            while (this.state == 0) {
                // With newlineAware on, a newline reports the line's text and keeps trailing
                // whitespace pending (mode 3).
                if (ch == '\n') {
                    if (this.newlineAware) {
                        this.tokenStart = this.position;
                        this.valueEnd = this.position;
                        flushText(3);
                    }
                } else if (ch == '&') {
                    // Unless noEntities is set, '&' ends the pending text at its own index and
                    // starts a reference in state 14.
                    if (!this.noEntities) {
                        this.valueEnd = this.position - 1;
                        this.attrStart = this.position;
                        this.state = 14;
                        continue;
                    }
                } else if (ch == '<') {
                    // '<' closes the pending text through mode 2 and starts markup in state 2; the
                    // new tagEntries vector leaves the previous tag's entries untouched.
                    this.tokenStart = this.position - 1;
                    this.valueEnd = this.position - 1;
                    this.nameStart = this.position;
                    flushText(2);
                    this.state = 2;
                    if (!this.fragmentMode) {
                        this.tagEntries = new Vector<>();
                    }
                    continue;
                }
                if (this.position == limit) {
                    return;
                }
                ch = this.input.charAt(this.position++);
            }
        }
    }
}
