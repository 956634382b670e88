/*
 * Keeps a tree of named text nodes in doubly linked child lists and resolves path steps against
 * it. addChild and insertAfter keep firstChild, lastChild, the sibling links and childCount in
 * step. find takes one StringTokenizer token per level, and findByParser takes one PathParser
 * token per level. Each picks a child by name, by position among name matches, or by counting back
 * from the last child, then recurses into that child while tokens remain. A matched node's index
 * is recorded there, and getPath and getSelector print it for unnamed steps.
 */
package app.crypto;

import app.strings.StringDecoder;

import java.util.StringTokenizer;
import java.util.Vector;

public class PathNode2 extends Record {
     
  public int level = 0;

  public int matchCount = 0;
  /**
   * Keeps the position given at construction, while position itself stays a public field.
   */
  public int initialPosition = 0;
  public boolean selected = false;

  public PathNode2 firstChild = null;
  public PathNode2 lastChild = null;
  public PathNode2 nextSibling = null;
  public PathNode2 prevSibling = null;
  public PathNode2 parent = null;

  public int position = 0;

  public int childCount = 0;
  public String name = "";
  public StringBuffer text = new StringBuffer();

  /**
   * Set only when a positional selector picks this node; unnamed nodes show it in getPath and
   * getSelector.
   */
  public int index = 0;

  public PathNode2() {
		super();
	}

  public PathNode2(PathNode2 parent, int position) {
    this(parent, "", position);
  }

  public PathNode2(PathNode2 parent, String name, int position) {
    super();

    this.name = name;
    this.parent = parent;
    this.position = position;
    this.initialPosition = position;
  }

  /**
   * Returns the bare name and puts the bracketed selector text into statement[0]; with no closing
   * bracket after '[', the name is returned unchanged and statement[0] is left alone.
   */
  public static String parseName(String name, String[] statement) {
    // array-style selector
    if (name.contains("\\") == true) {
      StringBuffer nameBuffer = new StringBuffer();

      // With backslashes present, \[, \] and \\ become literal characters, so "a\[b[2]" yields
      // name "a[b" and statement "2"; text after the closing bracket is dropped.
      for (int i = 0; i < name.length(); i++) {
        char ch = name.charAt(i);
        int delimitStart = -1;

        // check for escape characters
        if (ch == '\\' && ((i + 1) < name.length())) {
          char ch0 = name.charAt(i + 1);
          if (ch0 == '[' || ch0 == ']' || ch0 == '\\') {
            nameBuffer.append(name.charAt(++i));
            continue;
          }
        }

        // check for statement delimiter
        if (ch == '[' && (delimitStart = name.indexOf("]", i)) > i) {
          statement[0] = name.substring(i + 1, delimitStart);
          break;
        }

        nameBuffer.append(ch);
      }

      name = nameBuffer.toString();
    }
    else if (name.contains("[") == true) {
      int delimitStart = name.indexOf("[");
      int delimitIndex = name.indexOf("]", delimitStart);
      if (delimitIndex > delimitStart) {
        statement[0] =
            name.substring(delimitStart + 1, delimitIndex);
        name = name.substring(0, delimitStart);
      }
    }

    return name;
  }

  /**
   * An empty string counts as numeric, so an empty selector parses to index 0.
   */
  public static boolean isNumeric(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (Character.isDigit(s.charAt(i)) == false)
        return false;
    }

    return true;
  }

  /**
   * Accumulates decimal digits, so "42" gives 4*10+2; callers check isNumeric first.
   */
  public static int parseIndex(String s) {
    int result = 0;

    for (int i = 0; i < s.length(); i++) {
      result *= 10;
      result += s.charAt(i) - '0';
    }

    return result;
  }

  public String getName() {
    return name;
  }

  /**
   * Builds the path from the root down, for example "/doc/[2]" for an unnamed child of "doc" whose
   * index is 2.
   */
  public String getPath() {
    String path = (parent != null) ? parent.getPath() : "";

    return path
        .concat("/").concat((name.length() > 0) ? name
        : "["
        .concat(String.valueOf(index))
        .concat("]"));
  }

  public String getSelector() {
    String selector = (parent != null) ? parent.getSelector() : "";
    String step;

    if (name.length() > 0) {
      // A name equal to this decoded literal becomes "$"; other names are wrapped between two
      // decoded literals.
      if (name.equals(StringDecoder.decode(4, "nvii"))) {
        step = "$";
      }
      else {
        step = StringDecoder.decode(86, "\rp")
            .concat(name)
            .concat(StringDecoder.decode(3, "$Y"));
      }
    }
    else {
      step = "[".concat(String.valueOf(index)).concat("]");
    }

    return selector.concat(step);
  }

  /**
   * Returns detached copies that hold only name, position and text, with no parent or sibling
   * links, so changing them leaves this tree untouched.
   */
  public Vector getChildren() {
    Vector children = new Vector(childCount);
    for (PathNode2 node = firstChild; node != null; node = node.nextSibling) {
      PathNode2 child =
            new PathNode2(null, node.name, node.position);

      child.text.setLength(0);
      child.text.append(node.getText());

      children.add(child);
    }

    return children;
  }

  /**
   * head marks the node where the path starts: name search among children is skipped, and the node
   * itself is taken if it matches the step. seek moves every numeric selector one match further.
   * The same head and seek flags are not both passed down: recursion uses head false and keeps
   * seek.
   */
  public PathNode2 find(StringTokenizer st, boolean head, boolean seek) {
    // get all children matching path element
    String statement = st.nextToken();
    PathNode2 node = null;

    if (statement.equals(".")) {
      node = this;
    }
    else if (statement.equals(StringDecoder.decode(943, "!>"))) {
      node = parent;
    }
    else {
      // get selector conditional
      String[] condition = new String[1];
      condition[0] = "";
      statement = parseName(statement, condition);

      String searchBy = condition[0];

      if (searchBy.length() > 0 && firstChild != null) {
        // numeric selector
        if (isNumeric(searchBy)) {
          // The 1-based selector "item[2]" returns the second child named item, or the third when
          // seek is set. The range check uses childCount, which counts every child; with fewer
          // matches the loop ends and node stays null.
          int searchIndex = parseIndex(searchBy);

          // seek implies next child
          if (seek == true) {
            searchIndex++;
          }

          if (searchIndex >= 1 && searchIndex <= childCount) {
            // first-searchIndex child selector
            if (head == false) {
              for (PathNode2 child = firstChild; child != null; child =
                child.nextSibling) {
                if (child.matches(statement)) {
                  searchIndex--;
                }

                if (searchIndex == 0) {
                  node = child;
                  break;
                }
              }

              // record the matched index
              if (node != null) node.index = parseIndex(searchBy);
            }
            else if (searchIndex != 1) {
              return null;
            }
          }
          else
            return null;
        }
        else if (searchBy.startsWith(StringDecoder.decode(4, "hdus  "))) {
          // counts matching children backwards from the last child
          int searchIndex = 0;
          PathNode2 child = null;

          int delimitIndex = searchBy.indexOf('-');

          if (delimitIndex > -1) {
            String delimitY = searchBy.substring(delimitIndex + 1).trim();
            if (!isNumeric(delimitY)) {
              return null;
            }

            searchIndex = parseIndex(delimitY);
          }

          // result is derived from childCount, not from the matches counted, and relies on
          // lastChild.parent being this node, as addChild sets.
          int result = lastChild.parent.childCount - searchIndex;

          for (child = lastChild; child != null; child = child.prevSibling)
            if (child.matches(statement)) {
              if (searchIndex == 0)
                break;
              else
                searchIndex--;
            }

          if (child != null) child.index = result;
          node = child;
        }
        else {
          // Any other non-numeric selector fails the whole lookup.
          return null;
        }
      }
      // search-by-name selector
      else if (head == false) {
        for (PathNode2 child = firstChild; child != null; child =
          child.nextSibling) {
          if (child.matches(statement)) {
            node = child;
            break;
          }
        }
      }
    }

    // return immediate match (including root)
    if (head == true && matches(statement)) {
      node = this;
    }

    // if there are more descendant statements, recurse
    if (st.hasMoreTokens() && node != null) {
      return node.find(st, false, seek);
    }

    return node;
  }

  /**
   * Reads tokens from parser.tokens, advancing parser.index by one per level. Unlike find,
   * ordinals start at 0 and there is no head or seek handling.
   */
  public PathNode2 findByParser(PathParser parser) {
    PathNode2 node = this;

    String statement = ((parser.tokens == null) || !parser.hasNext()) ? null :
        (String) parser.tokens.get(parser.index++);

    if (statement.equals("@")) {
      // stays on this node
    }
    else if (statement.equals("$")) {
      // stays on this node
    }
    else if (statement.equals(StringDecoder.decodeText("ur", -5))) {
      return null;
    }
    else {
      // get selector conditional
      String[] condition = new String[1];
      condition[0] = "";
      statement = parseName(statement, condition);

      String searchBy = condition[0];

      if (searchBy.length() > 0 && firstChild != null) {
        // ordinal selector
        if (isNumeric(searchBy)) {
          // Ordinal 0 selects the first matching child: each match decrements the count, and the
          // loop stops once it drops below zero. For example, ordinal 1 stops on the second match.
          int ordinal = parseIndex(searchBy);

          if (ordinal >= 0 && ordinal < childCount) {
            // Nth ordinal child selector (counting from first)
            node = null;
            for (PathNode2 child = firstChild; child != null; child =
              child.nextSibling) {
              if (child.matches(statement)) {
                ordinal--;
              }

              if (ordinal < 0) {
                node = child;
                break;
              }
            }

            // record the matched index
            if (node != null) node.index = parseIndex(searchBy);
          }
          else {
            return null;
          }
        }
        // counts matching children backwards from the last child
        else if (searchBy.startsWith(StringDecoder.decodeText("jf{}\"\"", 6))) {
          int ordinal2 = 0;
          PathNode2 child = null;

          // off-set by ordinal to count from the end
          int altIndex = searchBy.indexOf("-");

          if (altIndex > -1) {
            String y0 = searchBy.substring(altIndex + 1).trim();

            if (!isNumeric(y0)) {
              return null;
            }

            ordinal2 = parseIndex(y0);
          }

          // The backward step works as in find: "-N" skips N matches from the end, and index is
          // set to childCount minus N.
          child = lastChild;
          int result = child.parent.childCount - ordinal2;

          for (; child != null; child = child.prevSibling)
            if (child.matches(statement)) {
              if (ordinal2 == 0)
                break;
              else
                ordinal2--;
            }

          if (child != null) child.index = result;
          node = child;
        }
        else {
          return null;
        }
      }
      // first child element with matching name
      else {
        node = null;
        for (PathNode2 child = firstChild; child != null; child =
          child.nextSibling) {
          if (child.matches(statement)) {
            node = child;
            break;
          }
        }
      }
    }

    // if there are more descendant statements, recurse
    if (parser.hasNext() && node != null) {
      return node.findByParser(parser);
    }

    return node;
  }

  /**
   * An empty step or "*" matches any node; otherwise names are compared ignoring case.
   */
  public boolean matches(String s) {
    return (s.length() == 0 || s.equals("*")) ? true : name
        .equalsIgnoreCase(s);
  }

  /**
   * Sets the parent, which the backward selectors read through lastChild, then appends at the end.
   */
  public void addChild(PathNode2 child) {
    child.parent = this;
    insertAfter(lastChild, child);
  }

  public String getText() {
    return text.toString();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * childCount is raised before the list is changed. A non-null prev in a non-empty list splices
	 * the node after prev and moves lastChild when prev was last. An empty list makes the node the
	 * only child. A null prev in a non-empty list puts the node first. The node's parent is not
	 * set here.
	 */
	public final void insertAfter(PathNode2 prev, PathNode2 node) {
    childCount = childCount + 1;

    if (firstChild != null && lastChild != null && prev != null) {
      PathNode2 next = prev.nextSibling;
      prev.nextSibling = node;
      node.prevSibling = prev;
      node.nextSibling = next;

      if (next == null) {
        lastChild = node;
      }
    }
    else if (firstChild == null) {
      lastChild = node;
      firstChild = node;
      node.nextSibling = null;
      node.prevSibling = null;
    }
    else {
      node.nextSibling = firstChild;
      firstChild.prevSibling = node;
      firstChild = node;
    }
  }
}
