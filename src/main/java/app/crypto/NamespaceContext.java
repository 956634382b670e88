package app.crypto;

import java.util.List;
import java.util.Vector;

/*
 * The namespace bindings in scope while the XML tokenizer reads (HtmlTokenizer.elementStack). Each
 * element that declares prefixes owns one group of NameValuePairs (URI, prefix); current is the
 * group of the innermost element, or null inside an element that declares none. count is the
 * number of open elements above the top group that declare none; HtmlTokenizer.emitEndTag pops.
 */
public class NamespaceContext {
    public Vector<List> groups = new Vector<>();
    public List current = null;
    public int count = 0;

    /* A new element starts: it has no bindings of its own yet. */
    public void clear() {
        this.count++;
        this.current = null;
    }

    /* A binding declared by the current element (the first one opens the element's group). */
    public void add(NameValuePair pair) {
        // clear counted the current element, which takes the new group itself. For example, clear,
        // clear, add leaves one empty group for the outer element, then the new group.
        if (this.current == null) {
            if (this.count > 0) {
                this.count--;
            }
            /* Open elements below this one that declare none get an empty group each. */
            for (; this.count > 0; this.count--) {
                this.groups.add(new Vector());
            }
            this.current = new Vector();
            this.groups.add(this.current);
        }
        this.current.add(pair);
    }

    /* The innermost binding of the prefix; an undeclared empty prefix is the empty namespace. */
    public NameValuePair find(String prefix) {
        // Innermost group and latest binding are checked first, so a redeclared prefix shadows
        // outer ones.
        for (int g = this.groups.size() - 1; g >= 0; g--) {
            List group = this.groups.get(g);
            for (int i = group.size() - 1; i >= 0; i--) {
                NameValuePair pair = (NameValuePair) group.get(i);
                if (pair.value.equals(prefix)) {
                    return pair;
                }
            }
        }
        // Each call returns a new pair. Any other undeclared prefix gives null.
        return prefix.length() == 0 ? new NameValuePair("", "") : null;
    }
}
