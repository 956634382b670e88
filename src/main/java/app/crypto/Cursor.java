/*
 * Parsing is lazy: text collected by appendChars or loadSource is parsed by flushAll at the first
 * find or readText after a change. A recursive descent over the shared position field builds Nodes
 * whose text keeps the exact source slice. Lookups walk the tree from the root or from current,
 * and select keeps current and the step stack in step with each other. A parse failure raises
 * errorCount, keeps its message in storedError and rethrows.
 */
package app.crypto;

import java.util.Vector;

/*
 * The reader side of the JSON component (Connection): collects the input text, parses it (RFC 8259) into a tree of
 * elements and selects one element by path, whose name, child count, type and text the component reports. A path
 * is absolute from the document root when it starts with "/", else relative to the selected element; its steps
 * are member names, "[n]" for the n-th child (from 1) and ".." for the parent. stack holds the steps from the root
 * to the selected element. escape and formatLiteral serve the writer side.
 */
public class Cursor extends BaseCodec {

    /** One element: type 0 object, 1 array, 2 string, 3 number, 4 true/false, 5 null. */
    public static class Node {
        /**
         * Member name in the parent object; it is empty for the root and for array elements, which
         * are reached by "[n]" steps instead.
         */
        public String name = "";
        public int type;
        /**
         * value holds a string's decoded content or a scalar's literal, while text holds the raw
         * source slice, such as {"a": 1} for an object, whitespace inside included.
         */
        public String value = "";
        public String text = "";
        public Node parent;
        public Vector children = new Vector();
        /**
         * Set from children.size() once a container's members are parsed, and left at 0 for
         * scalars.
         */
        public int childCount = 0;
    }

    public Connection owner;
    /**
     * Holds the whole document text; each append clears parsed, so the next flushAll reparses from
     * the start rather than picking up where it left off.
     */
    public StringBuilder input = new StringBuilder();
    public boolean parsed = false;
    public Node root = null;
    public Node current = null;
    /**
     * Kept by select, with one step per level below the root; the root itself has no step.
     */
    public StringCounterStack stack = new StringCounterStack();
    public String filePath = "";
    public int mode = 0;
    public int errorCount = 0;
    public boolean silent = false;
    public boolean quiet = false;
    public boolean useStoredError = false;
    public String storedError = "";
    public boolean prefix = false;
    public boolean suffix = false;
    public boolean separator = false;
    public boolean terminator = false;
    public boolean header = false;
    public boolean footer = false;
    public int escapeFlag = 0;
    public String attribute = "";
    public String attributeB = "";
    /**
     * Offset of the next unread character, shared by all the parse methods; flushAll resets it to
     * 0 before each parse.
     */
    public int position;

    public Cursor(Connection owner, Object lock) {
        super(lock);
        this.owner = owner;
    }

    /**
     * errorCount and the settings are left as they are, and the stack arrays are kept and only
     * emptied.
     */
    public void resetAll() {
        input.setLength(0);
        parsed = false;
        root = null;
        current = null;
        stack.size = 0;
        storedError = "";
    }

    /**
     * Parses at once, so bad text fails here rather than at the first lookup.
     */
    public void loadSource(String text) throws CodedException {
        resetAll();
        input.append(text);
        flushAll();
    }

    public void appendChars(char[] chars, int offset, int length) {
        input.append(chars, offset, length);
        parsed = false;
    }

    /** Parses the text collected so far; the root becomes the selected element. */
    public void flushAll() throws CodedException {
        // An empty input leaves root null, and find then returns null for every path.
        if (parsed || input.length() == 0) {
            return;
        }
        String text = input.toString();
        position = 0;
        try {
            Node node = parseValue(text, null, "");
            // Only whitespace may follow the single top-level value, so "1 2" fails at offset 2.
            skipSpace(text);
            if (position != text.length()) {
                throw syntaxError(text);
            }
            // root and parsed change only after a full success, so a failed parse keeps the
            // previous tree and is tried again, and counted again, on the next call.
            root = node;
            parsed = true;
            select(root);
        } catch (CodedException e) {
            errorCount++;
            storedError = e.getMessage();
            throw e;
        }
    }

    public int getStatus() {
        // Returns -1 when nothing is selected, which is the case before the first successful
        // parse.
        return current == null ? -1 : current.type;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setErrorCount(int count) {
        this.errorCount = count;
    }

    /** Whether the path names an element. */
    public boolean hasOption(String path) {
        try {
            // Parse errors and bad index steps are swallowed too, so false can also mean invalid
            // text; errorCount has still been raised by flushAll.
            return find(path) != null;
        } catch (CodedException e) {
            return false;
        }
    }

    public boolean defineKey(String path) {
        return hasOption(path);
    }

    /** Selects the element the path names. */
    public void setText(String path) throws CodedException {
        Node node = find(path);
        if (node == null) {
            throw new CodedException(10232, "Path not found: " + path);
        }
        select(node);
    }

    /** Text of the selected element: a string's value, else its JSON text. */
    public String readText() {
        flushAll();
        return current == null ? "" : current.type == 2 ? current.value : current.text;
    }

    public Node find(String path) throws CodedException {
        flushAll();
        if (root == null) {
            return null;
        }
        // A path without a leading "/" starts at the selected element, and empty or "." steps
        // leave the node unchanged.
        Node node = path.startsWith("/") ? root : current;
        String[] steps = path.split("/");
        // The walk stops as soon as a step fails, so a missing element anywhere in the path yields
        // null.
        for (int i = 0; i < steps.length && node != null; i++) {
            String step = steps[i];
            if (step.length() == 0 || step.equals(".")) {
                continue;
            }
            if (step.equals("..")) {
                // ".." at the root gives null.
                node = node.parent;
            } else if (step.startsWith("[") && step.endsWith("]")) {
                int index;
                try {
                    index = Integer.parseInt(step.substring(1, step.length() - 1).trim());
                } catch (NumberFormatException e) {
                    throw new CodedException(10232, "Invalid path step: " + step);
                }
                // Indexes count from 1 and apply to object members too, in source order; [0] or
                // one past the end gives null, while a non-number throws.
                node = index >= 1 && index <= node.children.size() ? (Node) node.children.get(index - 1) : null;
            } else {
                Node found = null;
                // Name steps match only inside objects, and with duplicate member names the last
                // one wins because the loop keeps overwriting found.
                for (int j = 0; j < node.children.size() && node.type == 0; j++) {
                    Node child = (Node) node.children.get(j);
                    if (child.name.equals(step)) {
                        found = child;
                    }
                }
                node = found;
            }
        }
        return node;
    }

    /** Makes node the selected element and rebuilds the stack of steps leading to it. */
    public void select(Node node) {
        current = node;
        Vector path = new Vector();
        // Collects the ancestors from just below the root down to node, so the root contributes no
        // step.
        for (Node n = node; n != null && n.parent != null; n = n.parent) {
            path.add(0, n);
        }
        // The arrays are replaced only when too short and never shrunk; size marks the part in
        // use.
        if (stack.items.length < path.size()) {
            stack.capacity = path.size();
            stack.items = new String[stack.capacity];
            stack.counts = new int[stack.capacity];
        }
        stack.size = path.size();
        for (int i = 0; i < path.size(); i++) {
            Node n = (Node) path.get(i);
            // indexOf compares with equals, which Node does not override, so this finds the node
            // itself. For {"a":[1,{"b":2}]}, selecting b gives the items a, [2], b and the counts
            // 1, 2, 1.
            int index = n.parent.children.indexOf(n) + 1;
            stack.items[i] = n.parent.type == 0 ? n.name : "[" + index + "]";
            stack.counts[i] = index;
        }
    }

    /**
     * Reads one value starting at position and leaves position just past it; containers recurse
     * for each member and pass themselves as the parent.
     */
    public final Node parseValue(String text, Node parent, String name) throws CodedException {
        skipSpace(text);
        if (position >= text.length()) {
            throw syntaxError(text);
        }
        Node node = new Node();
        node.parent = parent;
        node.name = name;
        int start = position;
        char c = text.charAt(position);
        if (c == '{' || c == '[') {
            node.type = c == '{' ? 0 : 1;
            char close = c == '{' ? '}' : ']';
            position++;
            skipSpace(text);
            // Empty {} and [] are handled before the loop, which expects at least one member.
            if (position < text.length() && text.charAt(position) == close) {
                position++;
            } else {
                while (true) {
                    String member = "";
                    if (node.type == 0) {
                        skipSpace(text);
                        if (position >= text.length() || text.charAt(position) != '"') {
                            throw syntaxError(text);
                        }
                        member = parseString(text);
                        skipSpace(text);
                        expect(text, ':');
                    }
                    // A missing value, as in [1,], reaches the scalar branch with an empty
                    // literal, which formatLiteral refuses with code 10232 rather than a syntax
                    // error.
                    node.children.add(parseValue(text, node, member));
                    skipSpace(text);
                    if (position < text.length() && text.charAt(position) == ',') {
                        position++;
                        continue;
                    }
                    expect(text, close);
                    break;
                }
            }
            node.childCount = node.children.size();
        } else if (c == '"') {
            node.type = 2;
            node.value = parseString(text);
        } else {
            // A scalar runs up to the next structural character, quote or whitespace, so "tru" or
            // "1x" become numbers and are then refused by formatLiteral.
            while (position < text.length() && "{}[],: \t\r\n\"".indexOf(text.charAt(position)) < 0) {
                position++;
            }
            node.value = text.substring(start, position);
            if (node.value.equals("true") || node.value.equals("false")) {
                node.type = 4;
            } else if (node.value.equals("null")) {
                node.type = 5;
            } else {
                node.type = 3;
                // Called only to validate: value keeps the literal as written, and the returned
                // trimmed text is not kept.
                formatLiteral(node.value);
            }
        }
        node.text = text.substring(start, position);
        return node;
    }

    /**
     * Entered with position on the opening quote; returns the decoded content with position just
     * after the closing quote.
     */
    public final String parseString(String text) throws CodedException {
        StringBuilder out = new StringBuilder();
        position++;
        while (true) {
            if (position >= text.length()) {
                throw syntaxError(text);
            }
            char c = text.charAt(position++);
            if (c == '"') {
                return out.toString();
            }
            // JSON requires raw control characters below 0x20 to be escaped, so they are refused
            // here.
            if (c < 0x20) {
                throw syntaxError(text);
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            if (position >= text.length()) {
                throw syntaxError(text);
            }
            char e = text.charAt(position++);
            int at = "\"\\/bfnrt".indexOf(e);
            if (at >= 0) {
                out.append("\"\\/\b\f\n\r\t".charAt(at));
            } else if (e == 'u' && position + 4 <= text.length()) {
                try {
                    out.append((char) Integer.parseInt(text.substring(position, position + 4), 16));
                } catch (NumberFormatException ex) {
                    throw syntaxError(text);
                }
                position += 4;
            } else {
                throw syntaxError(text);
            }
        }
    }

    /**
     * Only the four JSON whitespace characters count.
     */
    public final void skipSpace(String text) {
        while (position < text.length() && " \t\r\n".indexOf(text.charAt(position)) >= 0) {
            position++;
        }
    }

    public final void expect(String text, char c) throws CodedException {
        if (position >= text.length() || text.charAt(position) != c) {
            throw syntaxError(text);
        }
        position++;
    }

    /**
     * Returns rather than throws, so callers write throw syntaxError(text); the offset is where
     * parsing stood at the failure.
     */
    public final CodedException syntaxError(String text) {
        return new CodedException(10231, "Invalid JSON at offset " + position);
    }

    /**
     * A JSON string literal (RFC 8259 7): quoted, with quote, backslash and control characters escaped; the solidus
     * too when escapeSlash is set, and characters beyond ASCII as \\uXXXX when escapeNonAscii is set.
     */
    public static String escape(String text, boolean escapeSlash, boolean escapeNonAscii) {
        StringBuilder out = new StringBuilder("\"");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int at = "\"\\\b\f\n\r\t".indexOf(c);
            if (at >= 0) {
                out.append('\\').append("\"\\bfnrt".charAt(at));
            } else if (c == '/' && escapeSlash) {
                out.append("\\/");
            } else if (c < 0x20 || c > 0x7e && escapeNonAscii) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** A JSON number literal (RFC 8259 6), trimmed; anything else is refused. */
    public static String formatLiteral(String text) throws CodedException {
        // Leading zeros, a bare ".5", "1." and "+1" are refused, while "-0.5e+3" passes.
        String number = text.trim();
        if (!number.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?")) {
            throw new CodedException(10232, "Invalid number: " + text);
        }
        return number;
    }
}
