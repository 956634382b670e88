package app.crypto;

import java.util.StringTokenizer;

/*
 * The JSON component of the JOSE classes: parses source (RFC 8259) into a tree of PathNode2 nodes,
 * selects a node by path ("/root/name/[2]": absolute from the root, else relative to the selected
 * node) and writes one JSON object (clear, emitWithPrefix, endGroup, getOutput). Value types are
 * Connection.emit's codes: 0 object, 1 array, 2 string, 3 number, 4 boolean, 5 null.
 */
public class ScriptSession {
    /* A parsed value: its type and where its text ends in the source (position is where it starts). */
    public static class ValueNode extends PathNode2 {
        /**
         * type holds one of the value codes listed above; end is the offset just past the value's
         * text.
         */
        public int type;
        public int end;

        public ValueNode(PathNode2 parent, String name, int position) {
            super(parent, name, position);
        }
    }

    public String source = "";
    public ErrorListener listener = null;
    public boolean lenient = false;
    public int depth = 0;
    public boolean trim = false;
    public boolean quiet = false;
    public String pattern = "";
    public ValueNode root = null;
    public ValueNode current = null;
    public int index;
    public StringBuilder output = new StringBuilder();
    public int members = 0;

    /**
     * listener is kept only when it is an ErrorListener; otherwise errors are only thrown.
     */
    public ScriptSession(Object listener, Object lock) {
        if (listener instanceof ErrorListener) {
            this.listener = (ErrorListener) listener;
        }
    }

    /* Lenient parsing ignores what follows the first value. */
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    /* Nodes are built down to this many levels below the root (0: all levels). */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /* String values are read with surrounding white space removed. */
    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    /* Parse errors are only thrown, not reported to the listener first. */
    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    /* A path that marks an error document: if it is present after loading, its text is thrown. */
    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Parses the whole source. root and current are set only after a full parse, so a failed load
     * leaves nothing selected.
     */
    public void loadInput() throws CodedException {
        this.root = null;
        this.current = null;
        this.index = 0;
        try {
            skipSpace();
            ValueNode top = new ValueNode(null, app.strings.StringDecoder.decode(4, "nvii"), this.index);
            parseValue(top, 0);
            skipSpace();
            // Lenient mode ignores trailing text; otherwise the error gives the offset where that
            // text starts.
            if (!this.lenient && this.index < this.source.length()) {
                fail("text after the JSON value");
            }
            this.root = top;
            this.current = top;
        } catch (CodedException e) {
            if (!this.quiet && this.listener != null) {
                this.listener.onError(e.errorCode, e.getMessage());
            }
            // The error goes to the listener first unless quiet, and is thrown in both cases.
            throw e;
        }
        // hasOption also selects the error node, so getText returns its value. The code is 0.
        if (this.pattern.length() > 0 && hasOption(this.pattern)) {
            throw new CodedException(0, getText());
        }
    }

    /* Selects the node at path when there is one. */
    public boolean hasOption(String path) {
        PathNode2 node = find(path);
        if (node == null) {
            return false;
        }
        // A failed lookup keeps the previous selection; a successful one moves it.
        this.current = (ValueNode) node;
        return true;
    }

    /* Selects the node at path; a missing one is an error. */
    public void appendText(String path) throws CodedException {
        if (!hasOption(path)) {
            throw new CodedException(201, "no element at " + path);
        }
    }

    public PathNode2 find(String path) {
        // With nothing loaded, a null path or an empty path, no node is found.
        if (this.root == null || path == null || path.length() == 0) {
            return null;
        }
        StringTokenizer tokens = new StringTokenizer(path, "/");
        // A path made only of slashes has no names, for example "/".
        if (!tokens.hasMoreTokens()) {
            return null;
        }
        // A leading '/' searches from the root; any other path searches from the selected node.
        return path.startsWith("/") ? this.root.find(tokens, true, false) : this.current.find(tokens, false, false);
    }

    /* The name of the selected node. */
    public String getLastError() {
        return this.current == null ? "" : this.current.name;
    }

    /* The path of the selected node, in the form hasOption takes. */
    public String getFilePath() {
        return this.current == null ? "" : this.current.getPath();
    }

    /* The value of the selected node: a string unescaped, any other value as its JSON text. */
    public String getText() {
        if (this.current == null) {
            return "";
        }
        String text = this.current.getText();
        // Only string values are trimmed; containers and literals keep their text.
        return this.trim && this.current.type == 2 ? text.trim() : text;
    }

    public int getValueType() {
        // -1 means no node is selected.
        return this.current == null ? -1 : this.current.type;
    }

    // writer

    /* Starts a new object. */
    public void clear() {
        this.output.setLength(0);
        this.output.append('{');
        this.members = 0;
    }

    public void emitWithPrefix(String name, String value, int type) {
        // The comma goes before every member except the first. clear() must come first to open the
        // brace and reset the count.
        if (this.members++ > 0) {
            this.output.append(',');
        }
        writeString(name);
        this.output.append(':');
        switch (type) {
        case 2:
            writeString(value);
            break;
        case 4:
            // Booleans are written in lower case and trimmed, so " TRUE" becomes true.
            this.output.append(value.toLowerCase().trim());
            break;
        case 5:
            this.output.append("null");
            break;
        default:
            // Numbers and any other type are written exactly as given, so value must already be
            // valid JSON text.
            this.output.append(value);
            break;
        }
    }

    public void endGroup() {
        // Closes the object; call it once, after the last member.
        this.output.append('}');
    }

    public String getOutput() {
        return this.output.toString();
    }

    public final void writeString(String text) {
        this.output.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '"':
                this.output.append("\\\"");
                break;
            case '\\':
                this.output.append("\\\\");
                break;
            case '\n':
                this.output.append("\\n");
                break;
            case '\r':
                this.output.append("\\r");
                break;
            case '\t':
                this.output.append("\\t");
                break;
            case '\b':
                this.output.append("\\b");
                break;
            case '\f':
                this.output.append("\\f");
                break;
            default:
                if (c < 0x20) {
                    this.output.append(String.format("\\u%04x", (int) c));
                } else {
                    this.output.append(c);
                }
            }
        }
        this.output.append('"');
    }

    // parser

    public final void fail(String message) {
        // Always throws, so nothing after a call to fail runs. The code is 201.
        throw new CodedException(201, message + " at offset " + this.index);
    }

    public final void skipSpace() {
        while (this.index < this.source.length()) {
            char c = this.source.charAt(this.index);
            // Only the four JSON white-space characters are skipped.
            if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
                break;
            }
            this.index++;
        }
    }

    public final char next() {
        // Running out of text is reported as a parse error with its offset, not as an index
        // exception.
        if (this.index >= this.source.length()) {
            fail("unexpected end");
        }
        return this.source.charAt(this.index++);
    }

    /* Reads one value into node; its members or items become children while level < depth. */
    public final void parseValue(ValueNode node, int level) {
        // Set again here because the caller's start may come before skipped space.
        node.position = this.index;
        char c = next();
        // A depth of zero or less keeps every level. With depth 1, the root keeps its children but
        // they keep none of theirs. Children that are not kept are still parsed, so the syntax is
        // checked in full.
        boolean keep = this.depth <= 0 || level < this.depth;
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            node.type = object ? 0 : 1;
            skipSpace();
            // Only an empty container closes at once. After a comma a value is required, so "[1,]"
            // fails with "value expected".
            if (this.index < this.source.length() && this.source.charAt(this.index) == (object ? '}' : ']')) {
                this.index++;
            } else {
                while (true) {
                    skipSpace();
                    String name = "";
                    if (object) {
                        if (next() != '"') {
                            fail("member name expected");
                        }
                        name = readString();
                        skipSpace();
                        if (next() != ':') {
                            fail("':' expected");
                        }
                        skipSpace();
                    }
                    ValueNode child = new ValueNode(node, name, this.index);
                    parseValue(child, level + 1);
                    if (keep) {
                        // The 1-based position among the kept children: the third kept item gets
                        // 3.
                        child.index = node.childCount + 1;
                        node.addChild(child);
                    }
                    skipSpace();
                    char separator = next();
                    if (separator == (object ? '}' : ']')) {
                        break;
                    }
                    if (separator != ',') {
                        fail("',' expected");
                    }
                }
            }
            node.end = this.index;
            // Containers keep their source text as written, including inner white space.
            node.text.append(this.source, node.position, node.end);
            return;
        }
        if (c == '"') {
            node.type = 2;
            // Strings are stored unescaped and without quotes; end falls just past the closing
            // quote.
            node.text.append(readString());
            node.end = this.index;
            return;
        }
        // A bare token runs up to a delimiter or white space. It must then be true, false, null or
        // a JSON number, so "01", "+1", "1." and ".5" are rejected.
        while (this.index < this.source.length() && ",:]} \t\r\n".indexOf(this.source.charAt(this.index)) < 0) {
            this.index++;
        }
        String literal = this.source.substring(node.position, this.index);
        if (literal.equals("true") || literal.equals("false")) {
            node.type = 4;
        } else if (literal.equals("null")) {
            node.type = 5;
        } else if (literal.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
            node.type = 3;
        } else {
            // Moves back to the token's start, so the error offset points at the bad token.
            this.index = node.position;
            fail("value expected");
        }
        node.end = this.index;
        node.text.append(literal);
    }

    /* Reads the rest of a string whose opening quote has been read, undoing its escapes. */
    public final String readString() {
        StringBuilder text = new StringBuilder();
        while (true) {
            char c = next();
            if (c == '"') {
                return text.toString();
            }
            if (c != '\\') {
                text.append(c);
                continue;
            }
            char e = next();
            switch (e) {
            case 'b':
                text.append('\b');
                break;
            case 'f':
                text.append('\f');
                break;
            case 'n':
                text.append('\n');
                break;
            case 'r':
                text.append('\r');
                break;
            case 't':
                text.append('\t');
                break;
            case 'u':
                if (this.index + 4 > this.source.length()) {
                    fail("bad \\u escape");
                }
                try {
                    text.append((char) Integer.parseInt(this.source.substring(this.index, this.index + 4), 16));
                } catch (NumberFormatException ex) {
                    fail("bad \\u escape");
                }
                this.index += 4;
                break;
            case '"':
            case '\\':
            case '/':
                text.append(e);
                break;
            default:
                // Any escape outside the JSON set is an error.
                fail("bad escape");
            }
        }
    }
}
