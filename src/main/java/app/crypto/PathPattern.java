package app.crypto;

/**
 * Holds a name, a label, a path prefix and an alias, and matches paths
 * against them.
 *
 */
public class PathPattern {
    public String name = "";
    public String label = "";
    public String prefix = "";
    public String alias = "";

    /**
     * Class constructor with all values empty.
     */
    public PathPattern() {
        name = "";
        label = "";
        prefix = "";
        alias = "";
    }

    /**
     * Class constructor wrapping name.
     *
     * @param value name of path
     */
    public PathPattern(String value) {
        name = value;
        label = "";
        prefix = "";
        alias = value;
    }

    /**
     * Class constructor.
     *
     * @param title label
     * @param guid unique path name
     * @param prefix path prefix
     * @param alias alternative name
     */
    public PathPattern(String title, String guid, String prefix, String alias) {
        this.name = guid;
        this.label = title;
        this.prefix = prefix;
        this.alias = alias;
    }

    /**
     * Returns true if this matches the given supplied pattern
     *
     * @param path pattern to match
     * @return true if the given pattern matches
     */
    public boolean matches(String path) {
        if (this.alias.equalsIgnoreCase(path) || this.name.equalsIgnoreCase(path))
            return true;
        String pathName = name;
        if ((prefix.length() > 0) && !prefix.endsWith("/"))
            pathName = "/" + pathName;
        if (path.equalsIgnoreCase(prefix + pathName))
            return true;
        return false;
    }
}
