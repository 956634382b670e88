package app.crypto;

import java.util.regex.Matcher;

/* Walks the matches of a regular expression over a text: found and group(i) describe the current match. */
public class PatternCursor {
    public String source;
    public Matcher matcher;
    public boolean found;

    public PatternCursor(String source, Matcher matcher) {
        this.source = source;
        this.matcher = matcher;
        // find runs once here, so found already describes the first match.
        this.found = matcher.find();
    }

    public String group(int i) {
        // Valid only while found is true; otherwise Matcher throws IllegalStateException.
        return this.matcher.group(i);
    }

    /* Moves to the next match; false when there is none. */
    public boolean advance() {
        return this.found = this.matcher.find();
    }
}
