package app.crypto;

import java.util.StringTokenizer;
import java.util.Vector;

/*
 * An element of the XML tree HtmlTokenizer builds while it tracks text (J2): its name (PathPattern),
 * its attributes (children: the QualifiedAttributes of its start tag) and namespace declarations
 * (attributes: NameValuePairs), its text, where it stands in the input (start: its '<'; position:
 * after its start tag; order: where its content ends; closePosition: after its end tag) and its
 * child elements. Paths are '/'-separated element names, each optionally with a 1-based [n] among
 * the children of that name, as PathNode2 reads them; "." is the node, ".." its parent.
 */
public class PathNode extends Record {
    public PathNode parent;
    public PathPattern pattern;
    public Vector children;
    public Vector attributes;
    public String text = "";
    public int start;
    public int position;
    public int order;
    public int closePosition;
    public Vector nodes = new Vector();
    public int childCount = 0;

    public PathNode(PathNode parent, PathPattern pattern, Vector children, Vector attributes, int start, int position) {
        this.parent = parent;
        this.pattern = pattern;
        this.children = children;
        this.attributes = attributes;
        this.start = start;
        this.position = position;
        // order and closePosition equal position until the content and end tag are read.
        this.order = position;
        this.closePosition = position;
    }

    public void addChild(PathNode child) {
        child.parent = this;
        this.nodes.add(child);
        // childCount mirrors nodes.size(), and the loops bound on it.
        this.childCount = this.nodes.size();
    }

    public PathNode childAt(int index) {
        return (PathNode) this.nodes.get(index);
    }

    public boolean matches(String name) {
        return name.equals("*") || this.pattern.matches(name);
    }

    public PathNode findChild(String name) {
        for (int i = 0; i < this.childCount; i++) {
            if (childAt(i).matches(name)) {
                return childAt(i);
            }
        }
        return null;
    }

    public String getText() {
        return this.text;
    }

    /* Drops the child elements and text, so what is read next fills the node anew. */
    public void clear() {
        // parent, pattern, attributes and positions stay as they are.
        this.nodes.clear();
        this.childCount = 0;
        this.text = "";
    }

    /* Follows the path steps left in st; with absolute set the first step names this node (the root). */
    public PathNode select(StringTokenizer st, boolean absolute) {
        String[] index = new String[] { "" };
        String name = PathNode2.parseName(st.nextToken(), index);
        PathNode node = null;
        if (absolute) {
            // With absolute set, the first step must name this node itself or be '*'.
            node = matches(name) ? this : null;
        } else if (name.equals(".")) {
            node = this;
        } else if (name.equals("..")) {
            // At the root parent is null, so .. there gives null.
            node = this.parent;
        } else {
            // No index, or a non-numeric one, selects the first match. Each matching child counts
            // wanted down, so item[3] picks the third child named item. An index on . or .. is
            // ignored.
            int wanted = index[0].length() > 0 && PathNode2.isNumeric(index[0]) ? PathNode2.parseIndex(index[0]) : 1;
            for (int i = 0; i < this.childCount && node == null; i++) {
                if (childAt(i).matches(name) && --wanted == 0) {
                    node = childAt(i);
                }
            }
        }
        // Recursion consumes st. Steps after a missing node are not read, and null comes back.
        if (node != null && st.hasMoreTokens()) {
            return node.select(st, false);
        }
        return node;
    }
}
